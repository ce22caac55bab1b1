// Stand-in for the host platform's SDK (not the real SDK): only what the connectors call.
package com.icc.util;

public class RequestStatus {

	private String statusMessage;

	public RequestStatus() {
	}

	public RequestStatus(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getStatusMessage() {
		return statusMessage;
	}
}
