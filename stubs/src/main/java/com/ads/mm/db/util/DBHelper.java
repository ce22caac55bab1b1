// Stand-in for the host platform's SDK (not the real SDK): only what the connectors call.
package com.ads.mm.db.util;

public class DBHelper {

	private boolean skipEmptyCells;
	private String importViewType;

	public boolean isSkipEmptyCells() {
		return skipEmptyCells;
	}

	public void setSkipEmptyCells(boolean skipEmptyCells) {
		this.skipEmptyCells = skipEmptyCells;
	}

	public void setImportViewType(String importViewType) {
		this.importViewType = importViewType;
	}
}
