/*
 * Rewrites the table, system and environment names in a mapping's JSON to match what the system
 * manager knows, and collects every table it could not match. getAllEnvironments builds a lookup
 * from bare table name to "environment#system", with "#schema" added when the name had one; the
 * caller passes this lookup to preExecution. preExecution empties the shared unsynced set, parses
 * the JSON and hands each specification row's source and target names to sourceNamesSet and
 * targetNameSet. For newline-separated lists, those two use getSourceSystem and getSourceEnv, and
 * preExecution returns the rewritten JSON. The unmatched entries stay in the static set until the
 * next preExecution call, and writeUnsyncTableDataToFile turns such entries into a pipe-separated
 * report.
 */
package com.quarazo.cfx.connectors.metadata.cms;

import com.ads.api.beans.mm.Mapping;
import com.ads.api.beans.mm.MappingSpecificationRow;
import com.ads.api.beans.sm.SMEnvironment;
import com.ads.api.beans.sm.SMSystem;
import com.ads.api.beans.sm.SMTable;
import com.ads.api.util.SystemManagerUtil;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class MetaDataSyncup {
	
	/**
	 * Entries have the form project!erwin!folder!erwin!map!erwin!table, and because this is a set,
	 * the same table seen twice in one run is stored once. It is static, so all callers share it,
	 * and each preExecution call empties it first.
	 */
	public static LinkedHashSet<String> unsyncTablesAndMapList = new LinkedHashSet<String>();
	/*
	 * maps every table of every system environment to "environment#system[#schema]"
	 */

	public static LinkedHashMap<String, String> getAllEnvironments(SystemManagerUtil systemManagerUtil) {
		// Keys are table names without their schema, so a table of the same name in a later system
		// or environment overwrites the earlier value, while the key keeps its first insertion
		// position. For "sales.ORDERS" in environment DEV of system CRM, the entry is ORDERS ->
		// DEV#CRM#sales. Readers of the value take index 0 as the environment and index 1 as the
		// system.
		LinkedHashMap<String,String> envMap =  new LinkedHashMap<String,String>();
		try {
			ArrayList<SMSystem> listOfSystems = systemManagerUtil.getSystems();
			for (int m = 0; m < listOfSystems.size(); m++) {
				SMSystem smSytems = listOfSystems.get(m);
				int systemId = smSytems.getSystemId();
				String systemName = smSytems.getSystemName();
				ArrayList<SMEnvironment> listofEnvironments = systemManagerUtil.getEnvironments(systemId);
				for (int n = 0; n < listofEnvironments.size(); n++) {
					SMEnvironment environmentsObject = listofEnvironments.get(n);
					int environmentId = environmentsObject.getEnvironmentId();
					String environmentName = environmentsObject.getSystemEnvironmentName();
					ArrayList<SMTable> tablesEnvlist = systemManagerUtil.getEnvironmentTables(environmentId);
					for (int i = 0; i < tablesEnvlist.size(); i++) {
						SMTable tableobj = tablesEnvlist.get(i);
						String tableName = tableobj.getTableName();
						if (tableName.contains(".")){
							String tablewithoutdot = "";
							String schemaName = "";
							try {
								// Only the first two dot-separated parts are used, so "a.b.c"
								// gives schema a and key b.
								tablewithoutdot = tableName.split("\\.")[1];
								  schemaName = tableName.split("\\.")[0];
							}catch(Exception e) {
								e.printStackTrace();
							}
							envMap.put(tablewithoutdot, environmentName+"#"+systemName+"#"+schemaName);
						}else {
							envMap.put(tableName, environmentName+"#"+systemName);
						}
						
                   }
				 }
			   }

		} catch (Exception e) {
			e.printStackTrace();
		}
		return envMap;
	}
	/**
	 * Called at the start of preExecution, so each mapping starts with an empty unsynced set.
	 */
	public static void clearStaticVaraible() {
		unsyncTablesAndMapList.clear();
	}
	public static String preExecution(SystemManagerUtil systemManagerUtil, 
			String json, 
			String folderName,
			LinkedHashMap<String, String> envMap,String projectName) {
		clearStaticVaraible();
		List<Mapping> mapObj = null;
		ObjectMapper mapper = new ObjectMapper();
		String mapjson = "";
		
		try {
			// Drops empty childNodes arrays from the text before Jackson binds it to the Mapping
			// list.
			json = json.replace(",\"childNodes\":[]", "");
			// Only the first mapping in the parsed list is inspected, but the whole list is
			// written back at the end.
			mapObj = mapper.readValue(json, new TypeReference<List<Mapping>>() {});
			ArrayList<MappingSpecificationRow> mappingSpecificationRowsList = mapObj.get(0)
					.getMappingSpecifications();
			String mapName = mapObj.get(0).getMappingName();
			String storproc = mapName;
			// Digits are stripped, and when the name has a dot, the part from the last dot onward
			// is dropped first: "load12.sql" becomes "load12" and then "load".
			String storeProcedureName = storproc.replaceAll("[0-9]","");
			if (mapName.contains(".")){
				storproc = mapName.substring(0,mapName.lastIndexOf("."));
				storeProcedureName = storproc.replaceAll("[0-9]","");
			}
		
			// For each row, the source is handled before the target. The source helpers fall back
			// to the row's target system and environment, so at that point they see the values as
			// parsed, not as rewritten by targetNameSet. A null table name throws on trim, and the
			// method then returns the empty string.
			for (MappingSpecificationRow mappingSpecificationRow : mappingSpecificationRowsList) {
				String sourceTablename = mappingSpecificationRow.getSourceTableName();
				sourceNamesSet(sourceTablename.trim(), envMap, mappingSpecificationRow, mapName, storeProcedureName,folderName,projectName);

				String targetTableName = mappingSpecificationRow.getTargetTableName();
				targetNameSet(targetTableName.trim(), envMap, mappingSpecificationRow, mapName, storeProcedureName,folderName,projectName);
				}
			// On any exception, the method returns the initial empty string rather than partial
			// JSON.
			mapjson = mapper.writeValueAsString(mapObj);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mapjson;
	}


	/**
	 * Rewrites one row's source table, system and environment. A value with several lines is
	 * treated as a list whose lines are resolved one by one, keeping the system, environment and
	 * table lists in the same order. An out-of-range split, such as on a name ending in a dot, is
	 * swallowed and leaves the row with whatever was set before it.
	 */
	public static  void sourceNamesSet(String Sourcetablename, 
			Map<String, String> envMap, 
			MappingSpecificationRow mapSPecs, 
			String mapName, 
			String storprocName,
			String folderName,String projectName) {
		try {

			if (Sourcetablename.split("\n").length > 1) {
				String[] sourcetablecolumn = Sourcetablename.split("\n");
				List<String> sourcesystem = getSourceSystem(sourcetablecolumn, mapName, envMap, mapSPecs, storprocName,folderName,projectName);
				List<String> sourceenv = getSourceEnv(sourcetablecolumn, mapName, envMap, mapSPecs, storprocName,folderName,projectName);
				String sourceSystem = StringUtils.join(sourcesystem, "\n");
				String sourceEnv = StringUtils.join(sourceenv, "\n");
				List<String> apendSourceTableList = new ArrayList<String>();
				// With folder F and map M, "dbo.ORDERS\nRESULT_OF_x" becomes
				// "ORDERS\nRESULT_OF_x_F_M". Names containing RESULT_OF_, INSERT-SELECT or
				// UPDATE-SELECT get the folder and map suffix, which ties them to this folder and
				// mapping.
				for (String srcTable : sourcetablecolumn) {
					if (srcTable.toUpperCase().contains("RESULT_OF_")
							|| srcTable.toUpperCase().contains("INSERT-SELECT")
							|| srcTable.toUpperCase().contains("UPDATE-SELECT")) {
						srcTable = srcTable + "_" + folderName + "_" + mapName;
						apendSourceTableList.add(srcTable);
					}else if(!srcTable.contains(".")){
						apendSourceTableList.add(srcTable);
					}else {
						apendSourceTableList.add(srcTable.split("\\.")[1]);
					}							
				}
				String appendSourceTableString = StringUtils.join(apendSourceTableList, "\n");

				mapSPecs.setSourceTableName(appendSourceTableString);
				mapSPecs.setSourceSystemEnvironmentName(sourceEnv);
				mapSPecs.setSourceSystemName(sourceSystem);

			} else {

				// For a single name, an exact key match keeps the table name as it is and only
				// sets the system and environment. A dotted name is retried without its schema and
				// stored without it. Names that still don't match are recorded in the unsynced
				// set.
				if(envMap.containsKey(Sourcetablename)) {
					String sourceenvSys = envMap.get(Sourcetablename);
					String SystemName = sourceenvSys.split("#")[1];
					String environmentName = sourceenvSys.split("#")[0];
					mapSPecs.setSourceSystemName(SystemName);
					mapSPecs.setSourceSystemEnvironmentName(environmentName);
					
				}else if(Sourcetablename.contains(".")){
					if(envMap.containsKey(Sourcetablename.split("\\.")[1])) {
						String sourceenvSys = envMap.get(Sourcetablename.split("\\.")[1]);
						String SystemName = sourceenvSys.split("#")[1];
						String environmentName = sourceenvSys.split("#")[0];
						mapSPecs.setSourceSystemName(SystemName);
						mapSPecs.setSourceSystemEnvironmentName(environmentName);
						mapSPecs.setSourceTableName(Sourcetablename.split("\\.")[1]);						
					}else {
						mapSPecs.setSourceTableName(Sourcetablename.split("\\.")[1]);
						// The unsynced entry keeps the schema; the report writer strips it later.
						MetaDataSyncup.unsyncTablesAndMapList.add(projectName+"!erwin!"+folderName+"!erwin!"+mapName+"!erwin!"+Sourcetablename); 
					}
				}else if (Sourcetablename.toUpperCase().contains("RESULT_OF_")
						|| Sourcetablename.toUpperCase().contains("INSERT-SELECT")
						|| Sourcetablename.toUpperCase().contains("UPDATE-SELECT")) {
					mapSPecs.setSourceTableName("");
					mapSPecs.setSourceTableName(Sourcetablename + "_" + folderName + "_" + mapName);
				}else {
					if(!Sourcetablename.contains(".")) {
						mapSPecs.setSourceTableName(Sourcetablename);
					}
					MetaDataSyncup.unsyncTablesAndMapList.add(projectName+"!erwin!"+folderName+"!erwin!"+mapName+"!erwin!"+Sourcetablename); 
				}
			}

		} catch (ArrayIndexOutOfBoundsException e) {

		}
	}

	/**
	 * Mirrors sourceNamesSet for the target side. It has no catch of its own, so an out-of-range
	 * split here reaches preExecution's handler and ends processing of the whole mapping.
	 */
	public static void targetNameSet(String Targettablename, 
			Map<String, String> envMap, 
			MappingSpecificationRow mapSPecs,
			String mapName, 
			String storprocName,
			String folderName,String projectName) {
		if (Targettablename.split("\n").length > 1) {
			String[] tgttablecolumn = Targettablename.split("\n");
			// Reuses the source helpers, whose fallback reads this row's current target system and
			// environment; at this point those still hold the parsed values.
			List<String> sourcesystem = getSourceSystem(tgttablecolumn, mapName, envMap, mapSPecs, storprocName,folderName,projectName);
			List<String> sourceenv = getSourceEnv(tgttablecolumn, mapName, envMap, mapSPecs, storprocName,folderName,projectName);
			String sourceSystem = StringUtils.join(sourcesystem, "\n");
			String sourceEnv = StringUtils.join(sourceenv, "\n");
			List<String> apendTargetTableList = new ArrayList<String>();
			for (String tgtTable : tgttablecolumn) {
				if (tgtTable.toUpperCase().contains("RESULT_OF_")
						|| tgtTable.toUpperCase().contains("INSERT-SELECT")
						|| tgtTable.toUpperCase().contains("UPDATE-SELECT")) {
					tgtTable = tgtTable + "_" + folderName + "_" + mapName;
					apendTargetTableList.add(tgtTable);
				}else if(!tgtTable.contains(".")) {
					apendTargetTableList.add(tgtTable);
				}else {
					apendTargetTableList.add(tgtTable.split("\\.")[1]);
				}
			}
			String appendTargetTableString = StringUtils.join(apendTargetTableList, "\n");
			mapSPecs.setTargetTableName(appendTargetTableString);
			mapSPecs.setTargetSystemName(sourceSystem);
			mapSPecs.setTargetSystemEnvironmentName(sourceEnv);
		}else {

			if (envMap.containsKey(Targettablename.trim())) {
				String targetenvSys = envMap.get(Targettablename);
				String SystemName = targetenvSys.split("#")[1];
				mapSPecs.setTargetSystemName(SystemName);
				String environmentName = targetenvSys.split("#")[0];
				mapSPecs.setTargetSystemEnvironmentName(environmentName);
				
			} else if(Targettablename.contains(".")){
				// Unlike the source side, the schema is dropped and the rest trimmed before
				// lookup, and the unsynced entry records the bare name.
				Targettablename = Targettablename.split("\\.")[1].trim();
				if(envMap.containsKey(Targettablename)) {
					String targetenvSys = envMap.get(Targettablename);
					String SystemName = targetenvSys.split("#")[1];
					mapSPecs.setTargetSystemName(SystemName);
					String environmentName = targetenvSys.split("#")[0];
					mapSPecs.setTargetSystemEnvironmentName(environmentName);
					mapSPecs.setTargetTableName(Targettablename);
				}else {
					mapSPecs.setTargetTableName(Targettablename);
					MetaDataSyncup.unsyncTablesAndMapList.add(projectName+"!erwin!"+folderName+"!erwin!"+mapName+"!erwin!"+Targettablename);
				}
			}else if (Targettablename.toUpperCase().contains("RESULT_OF_")
					|| Targettablename.toUpperCase().contains("INSERT-SELECT")
					|| Targettablename.toUpperCase().contains("UPDATE-SELECT")) {
				mapSPecs.setTargetTableName("");
				mapSPecs.setTargetTableName(Targettablename + "_" + folderName + "_" + mapName);
			}else {
				if(!Targettablename.contains(".")) {
					mapSPecs.setTargetTableName(Targettablename);
				}

				MetaDataSyncup.unsyncTablesAndMapList.add(projectName+"!erwin!"+folderName+"!erwin!"+mapName+"!erwin!"+Targettablename);
			}
		}
	}

	/**
	 * Returns one system name per input line, in order, so the list can be joined in parallel with
	 * the table list. A line is looked up as is and then without its schema. Otherwise the row's
	 * target system name is used, and a null is rendered by StringUtils.join as an empty line.
	 * That line is recorded as unsynced unless it contains RESULT_OF_, INSERT-SELECT or
	 * UPDATE-SELECT. Lines are not trimmed before lookup.
	 */
	public static List<String> getSourceSystem(String[] sourcetablename,
			String mapname, 
			Map<String, String> envMap, 
			MappingSpecificationRow mapSPecs, 
			String storprocName,
			String folderName,
			String projectName) {

		List<String> sourcesystem = new LinkedList<String>();
		try {
			for (String sourceTab : sourcetablename) {
				if (envMap.get(sourceTab) != null) {
					String sourceenvSys = envMap.get(sourceTab);
					sourcesystem.add(sourceenvSys.split("#")[1]);
					
				} else if(sourceTab.contains(".") && envMap.get(sourceTab.split("\\.")[1]) != null){
					sourceTab = sourceTab.split("\\.")[1];
					String sourceenvSys = envMap.get(sourceTab);
					sourcesystem.add(sourceenvSys.split("#")[1]);
				}
				else {
					String SystemName = mapSPecs.getTargetSystemName();
					sourcesystem.add(SystemName);
					if (!sourceTab.toUpperCase().contains("RESULT_OF_")
							&& !sourceTab.toUpperCase().contains("INSERT-SELECT")
							&& !sourceTab.toUpperCase().contains("UPDATE-SELECT")) {					

						MetaDataSyncup.unsyncTablesAndMapList.add(projectName+"!erwin!"+folderName+"!erwin!"+mapname+"!erwin!"+sourceTab);
					}
				}
			}
        }catch(Exception e) {
        	e.printStackTrace();
        }

		return sourcesystem;
	}

	/**
	 * Uses the same lookup as getSourceSystem but takes the environment part at index 0 and falls
	 * back to the row's target environment. The entries it records repeat those from
	 * getSourceSystem, and the set collapses them.
	 */
	public static List<String> getSourceEnv(String[] sourcetablename, String mapname, Map<String, String> envMap,
			MappingSpecificationRow mapSPecs, String storprocName,String folderName,String projectName) {
		List<String> sourceenv = new LinkedList<String>();
		try {
			for (String sourceTab : sourcetablename) {
				if (envMap.get(sourceTab) != null) {
					String sourceenvSys = envMap.get(sourceTab);
					sourceenv.add(sourceenvSys.split("#")[0]);
					
				} else if(sourceTab.contains(".") && envMap.get(sourceTab.split("\\.")[1]) != null){
					sourceTab = sourceTab.split("\\.")[1];
					String sourceenvSys = envMap.get(sourceTab);
					sourceenv.add(sourceenvSys.split("#")[0]);
				}else {
					String envName = mapSPecs.getTargetSystemEnvironmentName();
					sourceenv.add(envName);
					if (!sourceTab.toUpperCase().contains("RESULT_OF_")
							&& !sourceTab.toUpperCase().contains("INSERT-SELECT")
							&& !sourceTab.toUpperCase().contains("UPDATE-SELECT")) {					
						MetaDataSyncup.unsyncTablesAndMapList.add(projectName+"!erwin!"+folderName+"!erwin!"+mapname+"!erwin!"+sourceTab);
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return sourceenv;
	}
	
	/**
	 * Returns the shared set itself, so the next preExecution call clears what the caller holds.
	 */
	public static LinkedHashSet<String> getUnsyncTableData(){
		return unsyncTablesAndMapList;
	}
	/**
	 * Writes to filePath/fileName_catTimeStamp.txt, for example "/out/unsync_1700.txt" for path
	 * /out, name unsync and timestamp 1700. The header is followed by a blank line.
	 */
	public static void writeUnsyncTableDataToFile(String filePath, long catTimeStamp,String fileName, ArrayList<String> arr) {
		System.out.println("filePath---"+filePath);
		FileWriter writer = null;
		
		try {
       
		     // An existing file of that name is overwritten, because this FileWriter constructor
		     // does not append.
		     writer = new FileWriter(filePath +"/"+fileName+"_"+catTimeStamp+".txt");
		    	
		    
					String headerData = "Project-Name|Map-Name|Folder-Name|Table-Name";
					writer.write(headerData + System.lineSeparator());
					writer.write("" + System.lineSeparator());
					String mapName = "";
					String tableName = "";
					String projectName = "";
					String folderName = "";
					
					for (String str : arr) {
						
						// Columns put the stored fields in the order project, map, folder, table:
						// "P!erwin!F!erwin!M!erwin!dbo.T" becomes "P|M|F|T". Entries with fewer
						// than four fields are skipped.
						String []spiltData  = str.split("!erwin!");
                       if(spiltData.length < 4) {
                    	   continue;
                       }
						projectName = spiltData[0];
						folderName = spiltData[1];
						mapName = spiltData[2];
						tableName = spiltData[3];
						if(tableName.contains(".")) {
							str = projectName+"|"+mapName+"|"+folderName+"|"+tableName.split("\\.")[1];
						}else {
							str = projectName+"|"+mapName+"|"+folderName+"|"+tableName;
						}
						
						writer.write(str + System.lineSeparator());			
				}

		}catch(Exception e){
			e.printStackTrace();
		}finally {
			try {
			// If the FileWriter could not be created, writer is still null here, and the exception
			// from close is caught and printed.
			writer.close();
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
}
}
