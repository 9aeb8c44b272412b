package com.prirolia.om.fangzhizun.bean;

/**
 * The AppLogin answer; code 0 means the CO, user and password match.
 */
public class LoginResultBean extends CodeBean {
}
