// Stand-in for the host platform's SDK (not the real SDK): only what the connectors call.
package com.ads.api.beans.sm;

import java.util.LinkedHashMap;
import java.util.Map;

public class SMTable {

	public enum SMTableType {
		TABLE, VIEW, SYNONYM, COMPONENT
	}

	private int tableId;
	private int environmentId;
	private String tableName;
	private SMTableType tableType;
	private String tableClass;
	private String tableComments;
	private boolean valid = true;
	/** Further table attributes, as a data dictionary upload gives them. */
	private Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public void setEnvironmentId(int environmentId) {
		this.environmentId = environmentId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setTableType(SMTableType tableType) {
		this.tableType = tableType;
	}

	public void setTableClass(String tableClass) {
		this.tableClass = tableClass;
	}

	public String getTableComments() {
		return tableComments;
	}

	public void setTableComments(String tableComments) {
		this.tableComments = tableComments;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public int getTableId() {
		return tableId;
	}

	public void setTableId(int tableId) {
		this.tableId = tableId;
	}

	public int getEnvironmentId() {
		return environmentId;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}
}
