// Stand-in for the host platform's SDK (not the real SDK): only what the connectors call.
package com.ads.api.beans.common;

import java.sql.Timestamp;

public class AuditHistory {

	private Timestamp lastModifiedDate;

	public Timestamp getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(Timestamp lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}
}
