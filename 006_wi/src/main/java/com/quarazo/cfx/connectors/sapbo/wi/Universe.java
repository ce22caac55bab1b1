/*
 * Collects the column lineage of one universe as a graph of Table objects. Each addMapping call
 * records a Mapping, finds or creates the source and target Table by name, and links the two
 * tables to each other. sourceTables and targetTables are keyed by table name, and mappings holds
 * each recorded Mapping.
 */
package com.quarazo.cfx.connectors.sapbo.wi;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Universe {
	String name;
	Map<String, Table> sourceTables, targetTables;
	Set<Mapping> mappings;
		
	public Universe(String name) {
		this.name = name;
		sourceTables = new HashMap<>();
		targetTables = new HashMap<>();
		mappings = new HashSet<>();
		
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<String, Table> getSourceTables() {
		return sourceTables;
	}

	public void setSourceTables(Map<String, Table> sourceTables) {
		this.sourceTables = sourceTables;
	}

	public Map<String, Table> getTargetTables() {
		return targetTables;
	}

	public void setTargetTables(Map<String, Table> targetTables) {
		this.targetTables = targetTables;
	}

	public Set<Mapping> getMappings() {
		return mappings;
	}

	public void setMappings(Set<Mapping> mappings) {
		this.mappings = mappings;
	}
	
	public void addMapping(String sourceTable, String sourceColumn, String targetTable, String targetColumn, String targetDataType) {
		Mapping column = new Mapping();
		column.setSourceTable(sourceTable);
		column.setSourceColumn(sourceColumn);
		column.setTargetTable(targetTable);
		column.setTargetColumn(targetColumn);
		column.setTargetDataType(targetDataType);
		
		Table srcTable, tgtTable;
		// Reusing the stored Table keeps all columns of one table in a single object; a newly
		// created Table is only stored by the puts at the end.
		if (sourceTables.containsKey(sourceTable)) {
			srcTable = sourceTables.get(sourceTable);
		} else {
			srcTable = new Table(sourceTable);
		}
		if (targetTables.containsKey(targetTable)) {
			tgtTable = targetTables.get(targetTable);
		} else {
			tgtTable = new Table(targetTable);
		}
		// Both tables share the same Mapping object; a later mapping to a column name already used
		// on the same table replaces that column's entry.
		srcTable.getColumns().put(sourceColumn, column);
		tgtTable.getColumns().put(targetColumn, column);
		srcTable.getParticipatingTables().put(targetTable, tgtTable);
		tgtTable.getParticipatingTables().put(sourceTable, srcTable);
		
		// Putting a table that came from the map back under its own key changes nothing, so these
		// puts only add tables seen for the first time.
		sourceTables.put(sourceTable, srcTable);
		targetTables.put(targetTable, tgtTable);
		mappings.add(column);

	}

}
