// Stand-in for the host platform's SDK (not the real SDK): only what the connectors call.
package com.ads.mm.db.dao;

import java.util.LinkedHashMap;
import java.util.Map;

public class DBEnvironment {

	public enum DatabaseType {
		Excel, ETL
	}

	private final String environmentName;
	/** Tables by schema name, then by table name. */
	private final Map<String, Map<String, DBTable>> schemas = new LinkedHashMap<String, Map<String, DBTable>>();
	private int environmentId;
	private DatabaseType environmentType;
	private String refreshedBy;
	private DBSystem system;

	public DBEnvironment(String environmentName) {
		this.environmentName = environmentName;
	}

	public String getEnvironmentName() {
		return environmentName;
	}

	public int getEnvironmentId() {
		return environmentId;
	}

	public void setEnvironmentId(int environmentId) {
		this.environmentId = environmentId;
	}

	public DatabaseType getEnvironmentType() {
		return environmentType;
	}

	public void setEnvironmentType(DatabaseType environmentType) {
		this.environmentType = environmentType;
	}

	public void setRefreshedBy(String refreshedBy) {
		this.refreshedBy = refreshedBy;
	}

	public DBSystem getSystem() {
		return system;
	}

	void setSystem(DBSystem system) {
		this.system = system;
	}

	public Map<String, Map<String, DBTable>> getSchemas() {
		return schemas;
	}

	public void addSchema(String schemaName, DBTable table) {
		schemas.computeIfAbsent(schemaName, s -> new LinkedHashMap<String, DBTable>()).put(table.getName(), table);
	}

	public DBTable getTable(String tableName) {
		return schemas.values().stream().map(tables -> tables.get(tableName)).filter(t -> t != null).findFirst().orElse(null);
	}
}
