/*
 * Turns one SQL SELECT into mapping specification rows, plus a side map of the query's details.
 * getDBVendor sets the dialect that the next parse uses. getMappingSpecList then maps each table
 * and alias in the FROM clause and joins to a table name, and emits one row per column reference
 * in each selected expression, from the resolved source table to the report. The details map is
 * replaced on every call and read afterwards through getKeyValuesDeailsMap, so it only ever
 * reflects the latest query.
 */
package com.quarazo.cfx.connectors.sqlparser.cms.sapbo;

import com.ads.api.beans.mm.MappingSpecificationRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectItem;

/**
 * Reads a report's SQL query into mapping specification rows, one per source column of each
 * selected expression, and collects the query's tables, join conditions and filters as key-value
 * details.
 */
public class MappingCreator {

    /**
     * Stays "" until getDBVendor is called, and with "" queries are parsed without bracket
     * quoting.
     */
    private String dbVendor = "";
    /**
     * Kept as a field so the getter can return it after getMappingSpecList; it holds one query's
     * details at a time.
     */
    private LinkedHashMap<String, HashSet<String>> keyValuesDetailsMap = new LinkedHashMap<String, HashSet<String>>();

    /**
     * Sets the SQL dialect of the queries that follow; "mssql" reads [bracketed] names.
     */
    public String getDBVendor(String dbName) {
        // A null name becomes "", and " MSSQL " becomes "mssql", which turns on bracket quoting.
        dbVendor = dbName == null ? "" : dbName.trim().toLowerCase();
        return dbVendor;
    }

    /**
     * sysEnvDetails holds source system, source environment, target system and target environment;
     * the target table is the report. A selected expression keeps its text as the business rule.
     */
    public ArrayList<MappingSpecificationRow> getMappingSpecList(String query, String[] sysEnvDetails, String reportName)
            throws JSQLParserException {
        // A fresh map is assigned on each call, so a map returned earlier by the getter keeps the
        // previous query's details.
        keyValuesDetailsMap = new LinkedHashMap<String, HashSet<String>>();
        HashSet<String> tables = new HashSet<String>();
        HashSet<String> joins = new HashSet<String>();
        HashSet<String> conditions = new HashSet<String>();
        ArrayList<MappingSpecificationRow> mapSpecList = new ArrayList<MappingSpecificationRow>();

        // The cast means any statement that is not a SELECT ends in a ClassCastException.
        PlainSelect select = ((Select) CCJSqlParserUtil.parse(query,
                parser -> parser.withSquareBracketQuotation("mssql".equals(dbVendor)))).getPlainSelect();
        Map<String, String> aliasTableMap = new HashMap<String, String>();
        List<FromItem> fromItems = new ArrayList<FromItem>();
        fromItems.add(select.getFromItem());
        if (select.getJoins() != null) {
            for (Join join : select.getJoins()) {
                fromItems.add(join.getFromItem());
                for (Expression onExpression : join.getOnExpressions()) {
                    joins.add(onExpression.toString());
                }
            }
        }
        // Only plain tables are recorded, so a subquery in FROM adds no table and no alias.
        for (FromItem fromItem : fromItems) {
            if (fromItem instanceof Table) {
                String tableName = ((Table) fromItem).getFullyQualifiedName();
                tables.add(tableName);
                // Keys are upper-cased so that qualifiers match in any case: "FROM dbo.CUSTOMER c"
                // maps both "DBO.CUSTOMER" and "C" to "dbo.CUSTOMER".
                aliasTableMap.put(tableName.toUpperCase(), tableName);
                if (fromItem.getAlias() != null) {
                    aliasTableMap.put(fromItem.getAlias().getName().toUpperCase(), tableName);
                }
            }
        }
        if (select.getWhere() != null) {
            // The whole WHERE clause is kept as one string, not split into its parts.
            conditions.add(select.getWhere().toString());
        }

        for (SelectItem<?> selectItem : select.getSelectItems()) {
            Expression expression = selectItem.getExpression();
            List<Column> columns = new ArrayList<Column>();
            // Collects every column inside the expression; "a.X + b.Y AS TOTAL" yields two
            // columns, while a constant or SYSDATE yields none and so produces no row.
            expression.accept(new ExpressionVisitorAdapter<Void>() {
                @Override
                public <S> Void visit(Column column, S context) {
                    columns.add(column);
                    return null;
                }
            }, null);
            for (Column column : columns) {
                String qualifier = column.getTable() == null ? null : column.getTable().getFullyQualifiedName();
                // An unqualified column belongs to the only table when there is exactly one, and
                // is left as "" when there are several. A qualifier that maps to nothing is kept
                // as written.
                String sourceTable = qualifier == null ? (tables.size() == 1 ? tables.iterator().next() : "")
                        : aliasTableMap.getOrDefault(qualifier.toUpperCase(), qualifier);
                MappingSpecificationRow mapSpecRow = new MappingSpecificationRow();
                mapSpecRow.setSourceSystemName(sysEnvDetails[0]);
                mapSpecRow.setSourceSystemEnvironmentName(sysEnvDetails[1]);
                mapSpecRow.setSourceTableName(sourceTable);
                mapSpecRow.setSourceColumnName(column.getColumnName());
                mapSpecRow.setTargetSystemName(sysEnvDetails[2]);
                mapSpecRow.setTargetSystemEnvironmentName(sysEnvDetails[3]);
                mapSpecRow.setTargetTableName(reportName);
                // With an alias, every column of the expression targets it: both rows for "a.X +
                // b.Y AS TOTAL" target TOTAL.
                mapSpecRow.setTargetColumnName(selectItem.getAlias() != null ? selectItem.getAlias().getName()
                        : column.getColumnName());
                // A bare column has no business rule; any other expression stores its full text,
                // such as "a.X + b.Y".
                if (!(expression instanceof Column)) {
                    mapSpecRow.setBusinessRule(expression.toString());
                }
                mapSpecList.add(mapSpecRow);
            }
        }
        // The key order Tables, Joins, Conditions is kept, but the values are sets, so duplicates
        // collapse and their order is not fixed.
        keyValuesDetailsMap.put("Tables", tables);
        keyValuesDetailsMap.put("Joins", joins);
        keyValuesDetailsMap.put("Conditions", conditions);
        return mapSpecList;
    }

    /**
     * The details of the last query read: "Tables", "Joins" and "Conditions".
     */
    public LinkedHashMap<String, HashSet<String>> getKeyValuesDeailsMap() {
        return keyValuesDetailsMap;
    }
}
