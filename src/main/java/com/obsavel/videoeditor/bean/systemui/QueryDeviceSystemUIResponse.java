package com.obsavel.videoeditor.bean.systemui;

/**
 * The backend's answer to the system-UI query: switchFlag 0 means this device should use the
 * system UI.
 */
public class QueryDeviceSystemUIResponse {

    private int retCode;
    private String retMsg;
    private int switchFlag;

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public int getSwitchFlag() {
        return switchFlag;
    }
}
