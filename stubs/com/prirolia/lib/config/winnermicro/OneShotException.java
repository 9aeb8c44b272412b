// Stands in for the WinnerMicro one-shot SDK part: an error with its id (101 Wi-Fi off, 102 no connection, 104 timeout).
package com.prirolia.lib.config.winnermicro;

public class OneShotException extends RuntimeException {
    private final int errorID;

    public OneShotException(int errorID) {
        super("one-shot error " + errorID);
        this.errorID = errorID;
    }

    public int getErrorID() {
        return errorID;
    }
}
