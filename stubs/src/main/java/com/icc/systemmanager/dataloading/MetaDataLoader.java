// Stand-in for the host platform's metadata loader (not the real SDK): it saves a loaded
// environment, its tables and columns with their attributes, into the shared in-memory Repository,
// and refreshes the datatypes of mapping rows that use the environment's columns.
package com.icc.systemmanager.dataloading;

import com.ads.api.beans.mm.Mapping;
import com.ads.api.beans.mm.MappingSpecificationRow;
import com.ads.api.beans.sm.SMColumn;
import com.ads.api.beans.sm.SMEnvironment;
import com.ads.api.beans.sm.SMSystem;
import com.ads.api.beans.sm.SMTable;
import com.ads.api.util.Repository;
import com.ads.mm.db.dao.DBColumn;
import com.ads.mm.db.dao.DBEnvironment;
import com.ads.mm.db.dao.DBObject;
import com.ads.mm.db.dao.DBOperationHelper;
import com.ads.mm.db.dao.DBTable;
import com.ads.mm.db.util.DBHelper;

import java.util.Map;
import java.util.Objects;

public class MetaDataLoader {

	public static synchronized DBOperationHelper saveEnvironment(boolean freshUpload, boolean updateUpload, boolean doInserts,
			DBEnvironment dbEnvironment, boolean deleteMissing, boolean updateExistingMode, DBHelper dbHelper, boolean validate) {
		Repository repository = Repository.current();
		int environmentId = dbEnvironment.getEnvironmentId();
		if (environmentId <= 0) {
			SMEnvironment environment = new SMEnvironment();
			environment.setSystemId(dbEnvironment.getSystem().getSystemId());
			environment.setSystemEnvironmentName(dbEnvironment.getEnvironmentName());
			environment.setDatabaseType(Objects.toString(dbEnvironment.getEnvironmentType(), null));
			environmentId = Repository.add(repository.environments, environment, SMEnvironment::setEnvironmentId).getEnvironmentId();
			dbEnvironment.setEnvironmentId(environmentId);
		}
		for (Map<String, DBTable> schemaTables : dbEnvironment.getSchemas().values()) {
			for (DBTable dbTable : schemaTables.values()) {
				int envId = environmentId;
				SMTable table = repository.tables.stream()
						.filter(t -> t.getEnvironmentId() == envId && t.getTableName().equals(dbTable.getName())).findFirst()
						.orElse(null);
				if (table == null) {
					table = new SMTable();
					table.setEnvironmentId(environmentId);
					table.setTableName(dbTable.getName());
					table = Repository.add(repository.tables, table, SMTable::setTableId);
				}
				table.setTableType(SMTable.SMTableType.valueOf(dbTable.getTableType().name()));
				copyAttributes(dbTable, table.getProperties(), dbHelper);
				for (DBColumn dbColumn : dbTable.getColumns().values()) {
					int tableId = table.getTableId();
					SMColumn column = repository.columns.stream()
							.filter(c -> c.getTableId() == tableId && c.getColumnName().equals(dbColumn.getName())).findFirst()
							.orElse(null);
					if (column == null) {
						column = new SMColumn();
						column.setTableId(tableId);
						column.setColumnName(dbColumn.getName());
						column = Repository.add(repository.columns, column, SMColumn::setColumnId);
					}
					copyAttributes(dbColumn, column.getProperties(), dbHelper);
				}
			}
		}
		return new DBOperationHelper(true);
	}

	private static void copyAttributes(DBObject source, Map<String, Object> target, DBHelper dbHelper) {
		source.getAttributes().forEach((name, value) -> {
			if (!(dbHelper.isSkipEmptyCells() && "".equals(value))) {
				target.put(name, value);
			}
		});
	}

	/** Mapping rows whose source is a column of the environment take that column's datatype. */
	public static void autoUpdateSourceMetadata(String systemId, String environmentId) {
		updateDatatypes(systemId, environmentId, true);
	}

	/** Mapping rows whose target is a column of the environment take that column's datatype. */
	public static void autoUpdateTargetMetadata(String systemId, String environmentId) {
		updateDatatypes(systemId, environmentId, false);
	}

	private static synchronized void updateDatatypes(String systemId, String environmentId, boolean source) {
		Repository repository = Repository.current();
		int envId = Integer.parseInt(environmentId);
		int sysId = Integer.parseInt(systemId);
		String systemName = repository.systems.stream().filter(s -> s.getSystemId() == sysId)
				.map(SMSystem::getSystemName).findFirst().orElse(null);
		String environmentName = repository.environments.stream().filter(e -> e.getEnvironmentId() == envId)
				.map(SMEnvironment::getSystemEnvironmentName).findFirst().orElse(null);
		for (Mapping mapping : repository.mappings) {
			for (MappingSpecificationRow row : mapping.getMappingSpecifications()) {
				if (source && Objects.equals(systemName, row.getSourceSystemName())
						&& Objects.equals(environmentName, row.getSourceSystemEnvironmentName())) {
					String datatype = datatype(repository, envId, row.getSourceTableName(), row.getSourceColumnName());
					row.setSourceColumnDatatype(datatype != null ? datatype : row.getSourceColumnDatatype());
				} else if (!source && Objects.equals(systemName, row.getTargetSystemName())
						&& Objects.equals(environmentName, row.getTargetSystemEnvironmentName())) {
					String datatype = datatype(repository, envId, row.getTargetTableName(), row.getTargetColumnName());
					row.setTargetColumnDatatype(datatype != null ? datatype : row.getTargetColumnDatatype());
				}
			}
		}
	}

	private static String datatype(Repository repository, int environmentId, String tableName, String columnName) {
		return repository.tables.stream().filter(t -> t.getEnvironmentId() == environmentId && t.getTableName().equals(tableName))
				.flatMap(t -> repository.columns.stream().filter(c -> c.getTableId() == t.getTableId()))
				.filter(c -> c.getColumnName().equals(columnName)).map(c -> (String) c.getProperties().get("datatype"))
				.findFirst().orElse(null);
	}
}
