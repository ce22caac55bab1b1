/*
 * Sorts the source and target tables named in one mapping's JSON into "synced" and "unsynced"
 * groups, by checking each against the systems, environments and tables that SystemManagerUtil
 * reports. getAllSysEnvironments fills a lookup from table name to "system#environment" once, and
 * getSyncAndUnsyncupdata parses the JSON with Jackson and tests every row's tables against that
 * lookup. execute then prefixes each result with project and subject names and returns both lists,
 * which writeUnsyncTableDataToFile can write out as pipe-separated lines. All state is static and
 * shared by every instance, so calls from several instances or threads see and reset the same
 * collections.
 */
package com.quarazo.cfx.connectors.metadata.cms;

import com.ads.api.beans.mm.Mapping;
import com.ads.api.beans.mm.MappingSpecificationRow;
import com.ads.api.beans.sm.SMEnvironment;
import com.ads.api.beans.sm.SMSystem;
import com.ads.api.beans.sm.SMTable;
import com.ads.api.util.SystemManagerUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class SyncAndUnsyncupMetadata {
	
	// table name (without schema prefix) -> "system#environment"
	static HashMap<String,String> SysEnvMap= new HashMap<String, String>();
	
	/**
	 * Entries are "mapName!erwin!tableName"; being a set, a table used by several rows of one
	 * mapping is recorded once.
	 */
	static HashSet<String> mapLevelSyncupdata = new HashSet<String>();
	static HashSet<String> mapLevelUnsyncupData = new HashSet<String>();
	/**
	 * Filled by execute from the sets as "project!erwin!subject!map!table"; these same list
	 * objects are returned in execute's map and by the getters.
	 */
	static ArrayList<String> projectLevelSyncupData = new ArrayList<String>();
	static ArrayList<String> projectLevelUnsyncupData = new ArrayList<String>();
	
	/**
	 * writeUnsyncTableDataToFile splits on this to recover the four fields, so it must not occur
	 * inside any project, subject, map or table name.
	 */
	static String separator = "!erwin!";
	
	/**
	 * Accumulates messages and stack traces from every method; neither reset method clears it, so
	 * it grows across calls until the process ends.
	 */
	public static StringBuilder logs = new StringBuilder();


	/**
	 * listFiles returns null when the path is not a readable directory, which the loop condition
	 * handles by doing nothing.
	 */
	public static void main()
	{
		File inputPath = new File("");
		File[] filearr = inputPath.listFiles();

		for (int i = 0; filearr != null && i < filearr.length; i++) {
			File filePath = filearr[i];
			if (!filePath.isDirectory()) {
				try {
					FileUtils.readFileToString(filePath, "UTF-8");
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	

	
	/**
	 * Returns keys "syncuptabledata" and "unsyncuptabledata"; for json equal to "" it returns an
	 * empty map without clearing earlier results, and for null json the parse fails inside
	 * getSyncAndUnsyncupdata, is logged, and both lists come back empty.
	 */
	public HashMap<String,ArrayList> execute(String projectName, String subjectName,String json,SystemManagerUtil systemManagerUtil)
	{
		
		
		
		if("".equals(json))
		{
			logs.append("Empty json ");
			return new HashMap<String, ArrayList>();
		}
		
		LinkedHashMap<String,ArrayList> syncUnsyncupTableData = new LinkedHashMap<String,ArrayList>();
		

		// Must run before parsing because the sets are static; it also empties the lists returned
		// by the previous call, so callers must copy a result before calling execute again.
		cleareStaticVariables();
		
		try {

			
			getSyncAndUnsyncupdata(systemManagerUtil,json);
			
			
			
			// HashSet iteration order is unspecified, so list order need not follow the row order
			// in the JSON. Example: project "P", subject "S" and entry "M!erwin!T" become
			// "P!erwin!S!erwin!M!erwin!T".
			for(String mapNameAndTableName : mapLevelUnsyncupData)
			projectLevelUnsyncupData.add(projectName+separator+subjectName+separator+mapNameAndTableName);
			
			for(String mapNameAndTableName : mapLevelSyncupdata)
			projectLevelSyncupData.add(projectName+separator+subjectName+separator+mapNameAndTableName);

			syncUnsyncupTableData.put("syncuptabledata",projectLevelSyncupData);
			syncUnsyncupTableData.put("unsyncuptabledata",projectLevelUnsyncupData);

			
			
		}
		
	
		
		catch (Exception e) {
			// If parsing succeeded but a later step threw, the returned map may be missing one or
			// both keys.
			e.printStackTrace();
			StringWriter exceptionLog = new StringWriter();
			e.printStackTrace(new PrintWriter(exceptionLog));
			logs.append(exceptionLog.toString());

		}
		
		
		return syncUnsyncupTableData;
	}
		
		
		
		public static void getSyncAndUnsyncupdata(SystemManagerUtil systemManagerUtil,String json)
		{
			// The lookup is loaded only when empty, so later calls reuse it even if metadata has
			// changed, until cleareAllStaticVariables empties it.
			if(SysEnvMap.size()<1)
				getAllSysEnvironments(systemManagerUtil);
			
			try {

				
				String sourceTablename = "";
				String targetTableName = "";

				String sourceSystemName = "";
				String sourceEnvName = "";

				String targetSystemName = "";
				String targetEnvName = "";


				String sourceSysEnv = "";
				String targetSysEnv = "";

				
				
				ObjectMapper mapper = new ObjectMapper();

				// Only the exact text with no spaces is removed; an empty childNodes array written
				// with other spacing stays in the JSON.
				json= json.replace(",\"childNodes\":[]","");

				// The JSON must be an array of Mapping objects; only the first element is used,
				// and an empty array throws an exception that the catch below logs.
				List<Mapping> mapObj = mapper.readValue(json, new TypeReference<List<Mapping>>() {});


				String mapName = mapObj.get(0).getMappingName();


				ArrayList<MappingSpecificationRow> mappingSpecificationRowsList = mapObj.get(0).getMappingSpecifications();
				
				// Source and target go through the same four-way rule: a multi-line name is
				// checked line by line; a match goes to synced; a name containing RESULT_OF_,
				// INSERT-SELECT or UPDATE-SELECT, or starting with RS- (case-insensitive), is
				// ignored; anything else is unsynced.
				for(MappingSpecificationRow mappingSpecificationRow : mappingSpecificationRowsList) {
						
						sourceTablename = mappingSpecificationRow.getSourceTableName();
						sourceSystemName = mappingSpecificationRow.getSourceSystemName();
						sourceEnvName = mappingSpecificationRow.getSourceSystemEnvironmentName();
						// Built in the same "system#environment" form as the lookup values, e.g.
						// "SYS#DEV".
						sourceSysEnv = sourceSystemName + "#" + sourceEnvName;

						// split drops trailing empty strings, so "T1\n" has length 1 and is looked
						// up whole, newline included, rather than per line.
						if(sourceTablename.split("\n").length>1)
							checkIfColumnHasMultipleValues(sourceTablename,sourceSystemName,sourceEnvName,mapName);
						else if(isSysEnvAvailableInMetadata(sourceTablename,sourceSysEnv))
							mapLevelSyncupdata.add(mapName+separator+sourceTablename);
						else if(sourceTablename.toUpperCase().contains("RESULT_OF_") ||
							sourceTablename.toUpperCase().contains("INSERT-SELECT") ||
							sourceTablename.toUpperCase().contains("UPDATE-SELECT") ||
							sourceTablename.toUpperCase().startsWith("RS-") ) {
						}
						else
							mapLevelUnsyncupData.add(mapName+separator+sourceTablename);


						
						targetTableName = mappingSpecificationRow.getTargetTableName();
						targetSystemName = mappingSpecificationRow.getTargetSystemName();
						targetEnvName = mappingSpecificationRow.getTargetSystemEnvironmentName();

						targetSysEnv = targetSystemName + "#" + targetEnvName;

						if(targetTableName.split("\n").length>1)
							checkIfColumnHasMultipleValues(targetTableName,targetSystemName,targetEnvName,mapName);
						else if(isSysEnvAvailableInMetadata(targetTableName,targetSysEnv))
							mapLevelSyncupdata.add(mapName+separator+targetTableName);
						else if(targetTableName.toUpperCase().contains("RESULT_OF_") ||
							targetTableName.toUpperCase().contains("INSERT-SELECT") ||
							targetTableName.toUpperCase().contains("UPDATE-SELECT") ||
							targetTableName.toUpperCase().startsWith("RS-") ) {
						}
						else
							mapLevelUnsyncupData.add(mapName+separator+targetTableName);

				
				}


			} catch (Exception e) {
				e.printStackTrace();
				StringWriter exceptionLog = new StringWriter();
				e.printStackTrace(new PrintWriter(exceptionLog));
				logs.append(exceptionLog.toString());

			}
		}
	

	/**
	 * When the same unprefixed table name exists in several environments, the last one visited
	 * overwrites the others, so a mapping that names an earlier system and environment is reported
	 * unsynced.
	 */
	public static HashMap<String, String> getAllSysEnvironments(SystemManagerUtil systemManagerUtil) {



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
						if (tableName.contains(".")) {
							String tablewithoutdot = "";
							try {
								// Keeps only the part after the first dot: "dbo.ORDERS" becomes
								// "ORDERS", and "a.b.c" becomes "b".
								tablewithoutdot = tableName.split("\\.")[1];
							}
							catch (Exception e) {
								e.printStackTrace();
								StringWriter exceptionLog = new StringWriter();
								e.printStackTrace(new PrintWriter(exceptionLog));
								logs.append(exceptionLog.toString());
							}
							SysEnvMap.put(tablewithoutdot, systemName + "#" + environmentName);
						} else
							SysEnvMap.put(tableName, systemName + "#" + environmentName);
					}

				}
			}


		} catch (Exception e) {
			e.printStackTrace();
			StringWriter exceptionLog = new StringWriter();
			e.printStackTrace(new PrintWriter(exceptionLog));
			logs.append(exceptionLog.toString());

		}

		// Returns the shared static map itself, not a copy.
		return SysEnvMap;
	}

	/**
	 * Tries the name as given, then the part after its first dot. Example: "dbo.ORDERS" with
	 * "SYS#DEV" is absent as a full key, but "ORDERS" maps to "SYS#DEV", so the result is true.
	 */
	public static boolean isSysEnvAvailableInMetadata(String table,String sysEnv)
	{
		try {
			if (SysEnvMap.containsKey(table) && SysEnvMap.get(table).equals(sysEnv))
				return true;

			if (table.contains(".")) {
				String tablewithoutdot = table.split("\\.")[1];
				if(SysEnvMap.containsKey(tablewithoutdot))
				{
					if(SysEnvMap.get(tablewithoutdot).equals(sysEnv))
						return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			StringWriter exceptionLog = new StringWriter();
			e.printStackTrace(new PrintWriter(exceptionLog));
			logs.append(exceptionLog.toString());

		}

		return false;
	}

	/**
	 * Pairs the i-th line of table, system and environment. Example: "A\nB", "S1\nS2", "E1\nE2"
	 * checks A with "S1#E1" and B with "S2#E2". When the three line counts differ, none of the
	 * tables is recorded in either group.
	 */
	public static void checkIfColumnHasMultipleValues(String tableName,String systemName,String environmentName,String mapName)
	{
		String tblName = "";
		String sysName = "";
		String envName = "";
		String sysEnv = "";

		try {
			if ((tableName.split("\n").length == systemName.split("\n").length) && (systemName.split("\n").length == environmentName.split("\n").length)) {
				String[] tableNameArr = tableName.split("\n");
				String[] systemNameArr = systemName.split("\n");
				String[] environmentNameArr = environmentName.split("\n");

				for (int i = 0; i < tableNameArr.length; i++) {
					tblName = tableNameArr[i];
					sysName = systemNameArr[i];
					envName = environmentNameArr[i];
					sysEnv = sysName + "#" + envName;
					if(isSysEnvAvailableInMetadata(tblName,sysEnv))
						mapLevelSyncupdata.add(mapName+separator+tblName);
					else if(tblName.toUpperCase().contains("RESULT_OF_") ||
							tblName.toUpperCase().contains("INSERT-SELECT") ||
							tblName.toUpperCase().contains("UPDATE-SELECT") ||
							tblName.toUpperCase().startsWith("RS-") ) {
					}
					else
						mapLevelUnsyncupData.add(mapName+separator+tblName);

					
				}

			}



		} catch (Exception e) {
			e.printStackTrace();
			StringWriter exceptionLog = new StringWriter();
			e.printStackTrace(new PrintWriter(exceptionLog));
			logs.append(exceptionLog.toString());

		}
	}
	
	
	/**
	 * Clears per-run results but keeps the SysEnvMap cache, so the next run skips reloading
	 * metadata.
	 */
	public static void cleareStaticVariables()
	{
		mapLevelSyncupdata.clear();
		mapLevelUnsyncupData.clear();
		projectLevelSyncupData.clear();
		projectLevelUnsyncupData.clear();
		
	}
	
	/**
	 * Also empties the cache, forcing getSyncAndUnsyncupdata to reload all systems, environments
	 * and tables on its next call.
	 */
	public void cleareAllStaticVariables()
	{
		mapLevelSyncupdata.clear();
		mapLevelUnsyncupData.clear();
		projectLevelSyncupData.clear();
		projectLevelUnsyncupData.clear();
		SysEnvMap.clear();
		
	}
	
	/**
	 * Returns the live static list, which the next execute call clears and refills.
	 */
	public ArrayList<String> getUnsyncupTableData()
	{
		return projectLevelUnsyncupData;
		
	}
	
	public ArrayList<String> getsyncupTableData()
	{
		return projectLevelSyncupData;
		
	}
	
	/**
	 * Opens the file in append mode, so calling again with the same name and timestamp adds
	 * another header block to the same file; an empty list writes no file and only logs a message.
	 */
	public void writeUnsyncTableDataToFile(String filePath,long catTimeStamp,String fileName,ArrayList<String> arr)
	{
		
		System.out.println("filePath---"+filePath);
		
		
		if(arr.size()>0)
		{
			FileWriter writer = null;
			try {
						writer = new FileWriter(filePath+"/"+fileName+"_"+catTimeStamp+".txt", true);

						String headerData = "Project-Name|Folder-Name|Map-Name|Table-Name";
						writer.write(headerData + System.lineSeparator());
						writer.write("=============================================" + System.lineSeparator());
						
						for(String str: arr)
						{
							
							// Example: "P!erwin!S!erwin!M!erwin!T" splits into four parts and is
							// written as "P|S|M|T"; parts beyond the fourth are dropped.
							String[] spiltData = str.split(separator);
							
							if(spiltData.length<4)
								continue;
							
							String projectName = spiltData[0];
							String folderName = spiltData[1];
							String mapName = spiltData[2];
							String tableName = spiltData[3];
							
							str = projectName+"|"+folderName+"|"+mapName+"|"+tableName;
							
							writer.write(str + System.lineSeparator());
							
						}
						// The trailing blank line separates this block from any block appended
						// later.
						writer.write("" + System.lineSeparator());
						
						
				} catch (Exception e) {
					// Log errors
					
					e.printStackTrace();
					StringWriter exceptionLog = new StringWriter();
					e.printStackTrace(new PrintWriter(exceptionLog));
					logs.append(exceptionLog.toString());

				} finally {
					// Closing in finally releases the file handle even when a write fails partway.
					try {
							if (writer != null) {
								writer.close();
							}
					} catch (Exception e) {
						// Log errors
						
						e.printStackTrace();
						StringWriter exceptionLog = new StringWriter();
						e.printStackTrace(new PrintWriter(exceptionLog));
						logs.append(exceptionLog.toString());

					}
				}
		}
		else
		{
			logs.append("Empty Unsync Tables");
		}
		
	}
	
	
	
	


	
	/**
	 * Returns everything logged so far by every instance, since the builder is static.
	 */
	public String getLogs() {
		
		return logs.toString();
		
	}

	}
