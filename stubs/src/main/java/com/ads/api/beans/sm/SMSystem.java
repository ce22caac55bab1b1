// Stand-in for the host platform's SDK (not the real SDK): only what the connectors call.
package com.ads.api.beans.sm;

public class SMSystem {

	private int systemId;
	private String systemName;

	public int getSystemId() {
		return systemId;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public void setSystemId(int systemId) {
		this.systemId = systemId;
	}
}
