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

	public void setCreatedBy(String createdBy) {
		set("createdBy", createdBy);
	}

	public void setCreatedDateTime(Calendar createdDateTime) {
		set("createdDateTime", createdDateTime);
	}

	public void setLastModifiedBy(String lastModifiedBy) {
		set("lastModifiedBy", lastModifiedBy);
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

	public void setUserDefined1(String userDefined1) {
		set("userDefined1", userDefined1);
	}

	public void setUserDefined2(String userDefined2) {
		set("userDefined2", userDefined2);
	}

	public void setUserDefined3(String userDefined3) {
		set("userDefined3", userDefined3);
	}

	public void setUserDefined4(String userDefined4) {
		set("userDefined4", userDefined4);
	}

	public void setUserDefined5(String userDefined5) {
		set("userDefined5", userDefined5);
	}

	public void setUserDefined6(String userDefined6) {
		set("userDefined6", userDefined6);
	}

	public void setUserDefined7(String userDefined7) {
		set("userDefined7", userDefined7);
	}

	public void setUserDefined8(String userDefined8) {
		set("userDefined8", userDefined8);
	}

	public void setUserDefined9(String userDefined9) {
		set("userDefined9", userDefined9);
	}

	public void setUserDefined10(String userDefined10) {
		set("userDefined10", userDefined10);
	}

	public void setUsedInGapAnalysis(String usedInGapAnalysis) {
		set("usedInGapAnalysis", usedInGapAnalysis);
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
