// Stand-in for the host platform's SDK (not the real SDK): only what the connectors call, over the
// shared in-memory Repository. Lookups that find nothing answer -1 or null.
package com.ads.api.util;

import com.ads.api.beans.sm.SMColumn;
import com.ads.api.beans.sm.SMEnvironment;
import com.ads.api.beans.sm.SMSystem;
import com.ads.api.beans.sm.SMTable;
import com.icc.util.RequestStatus;

import java.util.ArrayList;

public class SystemManagerUtil {

	public SystemManagerUtil(String authToken) {
	}

	private static Repository repo() {
		return Repository.current;
	}

	public ArrayList<SMSystem> getSystems() {
		return Repository.copies(repo().systems.stream());
	}

	public SMSystem getSystem(String systemName) {
		return Repository.copy(repo().systems.stream().filter(s -> s.getSystemName().equals(systemName)).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("Invalid System Name " + systemName)));
	}

	public int getSystemId(String systemName) {
		return Repository.idOrMissing(repo().systems.stream().filter(s -> s.getSystemName().equals(systemName))
				.mapToInt(SMSystem::getSystemId));
	}

	public RequestStatus createSystem(SMSystem system) {
		Repository.add(repo().systems, system, SMSystem::setSystemId);
		return new RequestStatus("System created successfully");
	}

	public ArrayList<SMEnvironment> getEnvironments(int systemId) {
		return Repository.copies(repo().environments.stream().filter(e -> e.getSystemId() == systemId));
	}

	public int getEnvironmentId(int systemId, String environmentName) {
		return Repository.idOrMissing(repo().environments.stream()
				.filter(e -> e.getSystemId() == systemId && e.getSystemEnvironmentName().equals(environmentName))
				.mapToInt(SMEnvironment::getEnvironmentId));
	}

	public int getEnvironmentId(String systemName, String environmentName) {
		return getEnvironmentId(getSystemId(systemName), environmentName);
	}

	public RequestStatus createEnvironment(SMEnvironment environment) {
		Repository.add(repo().environments, environment, SMEnvironment::setEnvironmentId);
		return new RequestStatus("Environment created successfully");
	}

	public ArrayList<SMTable> getEnvironmentTables(int environmentId) {
		return Repository.copies(repo().tables.stream().filter(t -> t.getEnvironmentId() == environmentId));
	}

	public int getTableId(int environmentId, String tableName) {
		return Repository.idOrMissing(repo().tables.stream()
				.filter(t -> t.getEnvironmentId() == environmentId && t.getTableName().equals(tableName))
				.mapToInt(SMTable::getTableId));
	}

	public int getTableId(String systemName, String environmentName, String tableName) {
		return getTableId(getEnvironmentId(systemName, environmentName), tableName);
	}

	public SMTable getTable(int tableId) {
		return Repository.copy(repo().tables.stream().filter(t -> t.getTableId() == tableId).findFirst().orElse(null));
	}

	public RequestStatus createTable(SMTable table) {
		Repository.add(repo().tables, table, SMTable::setTableId);
		return new RequestStatus("Table created successfully");
	}

	public RequestStatus updateTable(SMTable table, boolean updateColumns) {
		repo().tables.replaceAll(t -> t.getTableId() == table.getTableId() ? Repository.copy(table) : t);
		return new RequestStatus("Table updated successfully");
	}

	public SMColumn getColumn(int columnId) {
		return Repository.copy(repo().columns.stream().filter(c -> c.getColumnId() == columnId).findFirst().orElse(null));
	}

	public RequestStatus createColumn(SMColumn column) {
		Repository.add(repo().columns, column, SMColumn::setColumnId);
		return new RequestStatus("Column created successfully");
	}

	public RequestStatus updateColumn(SMColumn column, boolean updateReferences) {
		repo().columns.replaceAll(c -> c.getColumnId() == column.getColumnId() ? Repository.copy(column) : c);
		return new RequestStatus("Column updated successfully");
	}
}
