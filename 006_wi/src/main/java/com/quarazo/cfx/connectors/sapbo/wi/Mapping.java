package com.quarazo.cfx.connectors.sapbo.wi;

/**
 * One column-level edge of a universe's lineage, from a source table column to a business layer
 * column.
 */
public class Mapping {
	String sourceTable;
	String sourceColumn;
	String targetTable;
	String targetColumn;
	String targetDataType;

	public void setSourceTable(String sourceTable) {
		this.sourceTable = sourceTable;
	}

	public void setSourceColumn(String sourceColumn) {
		this.sourceColumn = sourceColumn;
	}

	public void setTargetTable(String targetTable) {
		this.targetTable = targetTable;
	}

	public void setTargetColumn(String targetColumn) {
		this.targetColumn = targetColumn;
	}

	public void setTargetDataType(String targetDataType) {
		this.targetDataType = targetDataType;
	}

	/**
	 * "sourceTable~sourceColumn~targetTable~targetColumn~targetDataType", the form that
	 * SAPWi_mapv2 splits.
	 */
	@Override
	public String toString() {
		return sourceTable + "~" + sourceColumn + "~" + targetTable + "~" + targetColumn + "~" + targetDataType;
	}
}
