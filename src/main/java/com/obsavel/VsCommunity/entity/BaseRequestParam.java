/*
 * Holds the fields shared by request parameters as plain getters and setters. appVersion starts
 * preset, so a new instance already carries a version string. The other String fields start null,
 * and param_type starts at zero until a setter runs.
 */
package com.obsavel.VsCommunity.entity;

public class BaseRequestParam {
	private String appVersion = "3.2.0.0";// app应用版本信息
	private String requestId;
	private String actionId;// 操作名字
	private int param_type;
	private String external;

	public String getActionId() {
		return actionId;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getExternal() {
		return external;
	}

	public int getParam_type() {
		return param_type;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setExternal(String external) {
		this.external = external;
	}

	public void setParam_type(int param_type) {
		this.param_type = param_type;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
}
