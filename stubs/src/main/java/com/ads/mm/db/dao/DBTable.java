// Stand-in for the host platform's SDK (not the real SDK): only what the connectors call.
package com.ads.mm.db.dao;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

public class DBTable extends DBObject {

	public enum TableType {
		TABLE, VIEW, SYNONYM, COMPONENT
	}

	public enum EntityBaseType {
		ENTITY_ELEMENT, FIELD
	}

	private final Map<String, DBColumn> columns = new LinkedHashMap<String, DBColumn>();
	private TableType tableType;
	private String schemaName;

	public DBTable(String tableName) {
		super(tableName);
	}

	public Map<String, DBColumn> getColumns() {
		return columns;
	}

	public void addColumn(DBColumn column) {
		columns.put(column.getName(), column);
	}

	public DBColumn getColumn(String columnName) {
		return columns.get(columnName);
	}

	public String getSchemaName() {
		return schemaName;
	}

	public TableType getTableType() {
		return tableType;
	}

	public void setTableType(TableType tableType) {
		this.tableType = tableType;
	}

	public void setCreatedDateTime(Calendar createdDateTime) {
		set("createdDateTime", createdDateTime);
	}

	public void setLastModifiedDateTime(Calendar lastModifiedDateTime) {
		set("lastModifiedDateTime", lastModifiedDateTime);
	}

	public void setExistence(String existence) {
		set("existence", existence);
	}

	public void setLogicalTableName(String logicalTableName) {
		set("logicalTableName", logicalTableName);
	}

	public void setTableDefinition(String tableDefinition) {
		set("tableDefinition", tableDefinition);
	}

	public void setTableComments(String tableComments) {
		set("tableComments", tableComments);
	}

	public void setFileType(String fileType) {
		set("fileType", fileType);
	}

	public void setTableClass(String tableClass) {
		set("tableClass", tableClass);
	}

	public void setTableAlias(String tableAlias) {
		set("tableAlias", tableAlias);
	}
}
