// Stand-in for the host platform's SDK (not the real SDK): only what the connectors call.
package com.ads.mm.db.dao;

public class DBOperationHelper {

	private final boolean successful;

	public DBOperationHelper(boolean successful) {
		this.successful = successful;
	}

	public boolean isSuccessful() {
		return successful;
	}
}
