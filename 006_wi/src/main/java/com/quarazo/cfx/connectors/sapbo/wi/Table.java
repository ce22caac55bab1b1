/*
 * Holds one table of the lineage graph: its columns keyed by column name, each pointing to a
 * Mapping, and the tables linked to it through mappings, keyed by table name.
 */
package com.quarazo.cfx.connectors.sapbo.wi;

import java.util.HashMap;
import java.util.Map;

public class Table {
	String name;
	Map<String, Mapping> columns;
	/**
	 * A source table's keys here are target table names, and a target table's keys are source
	 * table names, as filled by Universe.addMapping.
	 */
	Map<String, Table> participatingTables;
	
	public Table(String name) {
		this.name = name;
		columns = new HashMap<>();
		participatingTables = new HashMap<>();
		
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Map<String, Mapping> getColumns() {
		return columns;
	}
	public void setColumns(Map<String, Mapping> columns) {
		this.columns = columns;
	}
	public Map<String, Table> getParticipatingTables() {
		return participatingTables;
	}
	public void setParticipatingTables(Map<String, Table> participatingTables) {
		this.participatingTables = participatingTables;
	}

}
