// Stand-in for the host platform's SDK (not the real SDK): only what the connectors call.
package com.ads.mm.db.dao;

import java.util.Calendar;

public class DBColumn extends DBObject {

	public DBColumn(String columnName) {
		super(columnName);
	}

	public void setCreatedDatetime(Calendar createdDatetime) {
		set("createdDatetime", createdDatetime);
	}

	public void setLastModifiedDatetime(Calendar lastModifiedDatetime) {
		set("lastModifiedDatetime", lastModifiedDatetime);
	}

	public void setUserData(Object userData) {
		set("userData", userData);
	}

	public void setColumnComments(String columnComments) {
		set("columnComments", columnComments);
	}

	public void setDataDomain(String dataDomain) {
		set("dataDomain", dataDomain);
	}

	public void setDatatype(String datatype) {
		set("datatype", datatype);
	}

	public void setDBDefaultValue(String dbDefaultValue) {
		set("dbDefaultValue", dbDefaultValue);
	}

	public void setDefinition(String definition) {
		set("definition", definition);
	}

	public void setETLDefaultValue(String etlDefaultValue) {
		set("etlDefaultValue", etlDefaultValue);
	}

	public void setForeignKeyColumnName(String foreignKeyColumnName) {
		set("foreignKeyColumnName", foreignKeyColumnName);
	}

	public void setForeignKeyFlag(boolean foreignKeyFlag) {
		set("foreignKeyFlag", foreignKeyFlag);
	}

	public void setForeignKeyName(String foreignKeyName) {
		set("foreignKeyName", foreignKeyName);
	}

	public void setForeignKeyTableName(String foreignKeyTableName) {
		set("foreignKeyTableName", foreignKeyTableName);
	}

	public void setIdentityFlag(boolean identityFlag) {
		set("identityFlag", identityFlag);
	}

	public void setLength(String length) {
		set("length", length);
	}

	public void setLogicalColumnName(String logicalColumnName) {
		set("logicalColumnName", logicalColumnName);
	}

	public void setMaximumValue(String maximumValue) {
		set("maximumValue", maximumValue);
	}

	public void setMinimumValue(String minimumValue) {
		set("minimumValue", minimumValue);
	}

	public void setNaturalKeyFlag(boolean naturalKeyFlag) {
		set("naturalKeyFlag", naturalKeyFlag);
	}

	public void setNullableFlag(boolean nullableFlag) {
		set("nullableFlag", nullableFlag);
	}

	public void setPercentNullValue(String percentNullValue) {
		set("percentNullValue", percentNullValue);
	}

	public void setPrecision(String precision) {
		set("precision", precision);
	}

	public void setPrimaryKeyFlag(boolean primaryKeyFlag) {
		set("primaryKeyFlag", primaryKeyFlag);
	}

	public void setPrimaryKeyName(String primaryKeyName) {
		set("primaryKeyName", primaryKeyName);
	}

	public void setScale(String scale) {
		set("scale", scale);
	}

	public void setFileStartingPosition(String fileStartingPosition) {
		set("fileStartingPosition", fileStartingPosition);
	}

	public void setColumnClass(String columnClass) {
		set("columnClass", columnClass);
	}

	public void setColumnAlias(String columnAlias) {
		set("columnAlias", columnAlias);
	}

	public void setBusinessKeyFlag(String businessKeyFlag) {
		set("businessKeyFlag", businessKeyFlag);
	}

	public void setInsertOrder(int insertOrder) {
		set("insertOrder", insertOrder);
	}

	public void setEntityBaseType(DBTable.EntityBaseType entityBaseType) {
		set("entityBaseType", entityBaseType);
	}
}
