// Stand-in for the host platform's SDK (not the real SDK): only what the connectors call.
package com.ads.api.beans.sm;

import java.util.LinkedHashMap;
import java.util.Map;

public class SMColumn {

	public enum SMColumnType {
		ENTITY_ELEMENT, FIELD
	}

	private int columnId;
	private int tableId;
	private String columnName;
	private SMColumnType columnType;
	private boolean valid = true;
	/** Further column attributes (datatype, length, flags, ...), as a data dictionary upload gives them. */
	private Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public void setTableId(int tableId) {
		this.tableId = tableId;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public void setColumnType(SMColumnType columnType) {
		this.columnType = columnType;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public int getColumnId() {
		return columnId;
	}

	public void setColumnId(int columnId) {
		this.columnId = columnId;
	}

	public int getTableId() {
		return tableId;
	}

	public String getColumnName() {
		return columnName;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}
}
