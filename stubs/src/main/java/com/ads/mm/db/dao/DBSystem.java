// Stand-in for the host platform's SDK (not the real SDK): only what the connectors call.
package com.ads.mm.db.dao;

public class DBSystem {

	private final int systemId;
	private String systemName;

	public DBSystem(int systemId) {
		this.systemId = systemId;
	}

	public int getSystemId() {
		return systemId;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public void addEnvironment(DBEnvironment environment) {
		environment.setSystem(this);
	}
}
