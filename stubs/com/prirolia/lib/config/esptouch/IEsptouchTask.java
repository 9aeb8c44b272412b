// Stands in for the ESPTouch SDK part: a run that sends the Wi-Fi details and collects device answers.
package com.prirolia.lib.config.esptouch;

import java.util.List;

public interface IEsptouchTask {
    void setPackageBroadcast(boolean broadcast);

    void setEsptouchListener(IEsptouchListener listener);

    List<IEsptouchResult> executeForResults(int expectCount);

    void interrupt();
}
