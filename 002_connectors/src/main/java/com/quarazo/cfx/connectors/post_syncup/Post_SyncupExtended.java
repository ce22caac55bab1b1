/*
 * Fills in the source and target system and environment names of mapping specification rows by
 * looking up each table in metadata, then saves the rows back. startExecution first resets the
 * shared static maps and loads database and table maps from the metadata JSON directory. It then
 * walks the project's own mappings, followed by each subject's mappings, using the same per-row
 * steps. Each lookup result is cached by server, database and table for the rest of the run. A
 * text report built in the shared StringBuilder is returned.
 */
package com.quarazo.cfx.connectors.post_syncup;

import com.ads.api.beans.common.Node;
import com.ads.api.beans.mm.Mapping;
import com.ads.api.beans.mm.MappingSpecificationRow;
import com.ads.api.beans.mm.Subject;
import com.ads.api.util.KeyValueUtil;
import com.ads.api.util.MappingManagerUtil;
import com.quarazo.cfx.connectors.json.syncup.SyncupWithServerDBSchamaSysEnvCPT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class Post_SyncupExtended {

	/**
	 * These static fields hold one run's state. clearStaticAllocation replaces them, so each call
	 * to startExecution discards whatever an earlier run left in them.
	 */
	public static HashMap cacheMap = null;
	public static HashMap<String, String> allTablesMap = null;
	public static HashMap<String, String> allDBMap = null;
	public static HashMap<String, String> cacheTableHM = null;
	public static StringBuilder sb = null;

	/**
	 * Joins server, database and table into cache keys, and separates the system and environment
	 * parts of a lookup result. It is also handed to the lookup in its inputs map.
	 */
	public static String delimiter = "@erwin@";

	/**
	 * Must run before anything reads these fields, since they start out null; startExecution calls
	 * it first.
	 */
	public static void clearStaticAllocation() {
		allTablesMap = new HashMap<String, String>();
		allDBMap = new HashMap<String, String>();
		cacheTableHM = new HashMap<String, String>();
		cacheMap = new HashMap();
		sb = new StringBuilder();
	}

	/**
	 * Returns the key-value properties stored for one mapping row. If the lookup throws, the empty
	 * TreeMap is returned instead, and the caller then skips that row.
	 */
	public static Map<String, String> getExtendedProperties(KeyValueUtil kvutil, int mappingId) {
		Map<String, String> prop = new TreeMap<String, String>();
		try {
			prop = kvutil.getKeyValues("9", mappingId + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return prop;
	}

	public static String startExecution(int projectID, MappingManagerUtil mmUtil, String metaJsonPath,
			KeyValueUtil kvutil, String projectName) {
		clearStaticAllocation();
		// Normalizes separators to forward slashes and forces exactly one trailing slash. For
		// example, a Windows path ending in a backslash becomes the same path with / separators
		// and a single / at the end.
		metaJsonPath = FilenameUtils.normalizeNoEndSeparator(metaJsonPath, true) + "/";
		// Both maps are loaded once per run, and allDBMap is handed to every lookup below.
		allDBMap = SyncupWithServerDBSchamaSysEnvCPT.getMap(metaJsonPath, "Databases");
		allTablesMap = SyncupWithServerDBSchamaSysEnvCPT.getMap(metaJsonPath, "Tables");

		ArrayList<Mapping> mappings = null;
		ArrayList<Mapping> subjectMappings = null;
		Mapping mapping = null;

		String srcTableName = "";
		String tgtTableName = "";
		String srcServerName = "";
		String srcDbName = "";
		String srcSystemName = "";
		String srcEnvironmentName = "";

		String tgtSystemName = "";
		String tgtEnvironmentName = "";
		String tgtServerName = "";
		String tgtDbName = "";

		sb.append("CAT OPTIONS PROVIDED\n----------------------------------------\n\n" + "ProjectName --> "+projectName+"\nMetaDataJsonDirectory --> " + metaJsonPath);

		try {
			int mapID;
			String mapName;
			// The project-level pass runs only when the project reports at least one mapping. The
			// mappings themselves are then fetched by project id.
			if (mmUtil.getMappingsInProject(projectName, true, true).size() > 0) {
				mappings = mmUtil.getMappings(projectID, Node.NodeType.MM_PROJECT);
				for (int i = 0; i < mappings.size(); i++) {
					mapID = mappings.get(i).getMappingId();
					mapName = mappings.get(i).getMappingName();

					// Each mapping is reloaded by id with its full specification rows. These rows
					// are edited in place and saved together after the row loop.
					mapping = mmUtil.getMapping(mapID, true);
					sb.append("\n---------------------------\n" + mapping.getMappingName() + "\n---------------------------\n\n");

					ArrayList<MappingSpecificationRow> specification = mapping.getMappingSpecifications();

					MappingSpecificationRow mapSpec = null;
					Map<String, String> extendedProperties = null;
					int spec = 0;
					for (; spec < specification.size(); spec++) {
						mapSpec = specification.get(spec);
						String targetResult = "";
						String sourceResult = "";
						ArrayList<String> sourceSystemList = new ArrayList<String>();
						ArrayList<String> sourceEnvironmentList = new ArrayList<String>();

						int mapingSequenceID = mapSpec.getMappingSequenceId();

						extendedProperties = getExtendedProperties(kvutil, mapingSequenceID);
						srcTableName = mapSpec.getSourceTableName();

						srcSystemName = mapSpec.getSourceSystemName();
						srcEnvironmentName = mapSpec.getSourceSystemEnvironmentName();

						// Rows without extended properties are left untouched. Only these rows
						// read the server and database properties, and any missing key defaults to
						// empty.
						if (!extendedProperties.isEmpty()) {

							srcServerName = extendedProperties.getOrDefault("Source_Server", "");
							srcDbName = extendedProperties.getOrDefault("Source_Database", "");
							tgtServerName = extendedProperties.getOrDefault("Target_Server", "");
							tgtDbName = extendedProperties.getOrDefault("Target_Database", "");

							// Multi-table cells hold one value per line, and the fields are
							// matched by position. With tables "A\nB" and servers "S1\nS2", table
							// B is looked up with server S2.
							String[] srcTableNameArr = srcTableName.split("\\n");
							String[] srcServerNameArr = srcServerName.split("\\n");
							String[] srcDbArr = srcDbName.split("\\n");
							String[] srcSystemNameArr = srcSystemName.split("\\n");
							String[] srcEnvArr = srcEnvironmentName.split("\\n");

							for (int m = 0; m < srcTableNameArr.length; m++) {
								sourceResult = "";
								// All five reads share one try. If a shorter array runs out, the
								// reads after it are skipped, and those variables keep their
								// values from the previous position.
								try {
									srcTableName = srcTableNameArr[m];
									srcSystemName = srcSystemNameArr[m];
									srcEnvironmentName = srcEnvArr[m];
									srcServerName = srcServerNameArr[m];
									srcDbName = srcDbArr[m];

								} catch (Exception e) {
									e.printStackTrace();
								}

								// The key makes lookups per server, database and table, e.g.
								// S1@erwin@DB1@erwin@A. It is shared by sources and targets across
								// all mappings of the run.
								String sourceKey = srcServerName + delimiter + srcDbName + delimiter + srcTableName;

								// Blank table names are not looked up and leave the result empty,
								// so they add nothing to the lists below.
								if (!StringUtils.isBlank(srcTableName)) {
									if (cacheTableHM.get(sourceKey) != null) {
										sourceResult = cacheTableHM.get(sourceKey);
									} else {
										String schemaName = "";
										String defSchemaName = "";
										HashMap inputsMap = new HashMap();
										prapareNewMetaSyncInputsMap(srcTableName, srcDbName, srcServerName,
												metaJsonPath, srcSystemName, srcEnvironmentName, cacheMap, allDBMap,
												mapName, schemaName, defSchemaName, delimiter, inputsMap);
										// The result is expected as system, delimiter,
										// environment. Any non-null result, even an empty one, is
										// cached and reused on later hits.
										sourceResult = SyncupWithServerDBSchamaSysEnvCPT.newmetasync(inputsMap);
										cacheTableHM.put(sourceKey, sourceResult);
									}
								}
								// The system part is added before the environment part is split
								// out. A result without the delimiter therefore adds a system
								// entry but no environment entry.
								try {
									if (!StringUtils.isBlank(sourceResult)) {
										sourceSystemList.add(sourceResult.split(delimiter)[0]);
										sourceEnvironmentList.add(sourceResult.split(delimiter)[1]);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							// Target server and database were already taken from the extended
							// properties above, and the source loop does not change them.
							tgtTableName = mapSpec.getTargetTableName();

							tgtSystemName = mapSpec.getTargetSystemName();
							tgtEnvironmentName = mapSpec.getTargetSystemEnvironmentName();
							ArrayList<String> targetSystemList = new ArrayList<String>();
							ArrayList<String> targetEnvironmentList = new ArrayList<String>();

							String[] tgtTableNameArr = tgtTableName.split("\\n");
							String[] tgtServerNameArr = tgtServerName.split("\\n");
							String[] tgtDbArr = tgtDbName.split("\\n");
							String[] tgtSystemNameArr = tgtSystemName.split("\\n");
							String[] tgtEnvArr = tgtEnvironmentName.split("\\n");

							for (int n = 0; n < tgtTableNameArr.length; n++) {
								targetResult = "";

								// Uses the same shared try as the source fields, with the same
								// carry-over of earlier values when an array is shorter.
								try {
									tgtTableName = tgtTableNameArr[n];
									tgtSystemName = tgtSystemNameArr[n];
									tgtEnvironmentName = tgtEnvArr[n];
									tgtServerName = tgtServerNameArr[n];
									tgtDbName = tgtDbArr[n];

								} catch (Exception e) {
									e.printStackTrace();
								}
								// Uses the same cache and key layout as sources, so a table used
								// as both source and target with the same server and database is
								// looked up once.
								String targetKey = tgtServerName + delimiter + tgtDbName + delimiter + tgtTableName;
								if (!StringUtils.isBlank(tgtTableName)) {
									if (cacheTableHM.get(targetKey) != null) {
										targetResult = cacheTableHM.get(targetKey);
									} else {
										String schemaName = "";
										String defSchemaName = "";
										HashMap inputsMap = new HashMap();
										prapareNewMetaSyncInputsMap(tgtTableName, tgtDbName, tgtServerName,
												metaJsonPath, tgtSystemName, tgtEnvironmentName, cacheMap, allDBMap,
												mapName, schemaName, defSchemaName, delimiter, inputsMap);
										targetResult = SyncupWithServerDBSchamaSysEnvCPT.newmetasync(inputsMap);
										cacheTableHM.put(targetKey, targetResult);
									}
								}
								try {
									if (!StringUtils.isBlank(targetResult)) {
										targetSystemList.add(targetResult.split(delimiter)[0]);
										targetEnvironmentList.add(targetResult.split(delimiter)[1]);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							try {
								// The lists hold one entry per resolved table, joined back into
								// newline-separated cells. Tables that resolved to nothing leave
								// no line, so these cells can be shorter than the table cell.
								mapSpec.setSourceSystemName(StringUtils.join(sourceSystemList, "\n"));
								mapSpec.setSourceSystemEnvironmentName(StringUtils.join(sourceEnvironmentList, "\n"));
								mapSpec.setTargetSystemName(StringUtils.join(targetSystemList, "\n"));
								mapSpec.setTargetSystemEnvironmentName(StringUtils.join(targetEnvironmentList, "\n"));
							} catch (Exception ae) {
								mapSpec.setSourceSystemName("");
								mapSpec.setSourceSystemEnvironmentName("");
								mapSpec.setTargetSystemName("");
								mapSpec.setTargetSystemEnvironmentName("");
								ae.printStackTrace();
							}
						}
					}
					// Rows are saved per mapping, and rows skipped above are written back as
					// loaded.
					mmUtil.updateMappingSpecifications(specification);
				}
			}

			// Subjects are processed whether or not the project had mappings of its own, using the
			// same per-row steps as the project pass.
			List<Subject> subjects = mmUtil.getSubjects(projectName);
			if (subjects.size() > 0) {
				int a = 0;
				for (; a < subjects.size(); a++) {
					int subID = subjects.get(a).getSubjectId();

					subjectMappings = mmUtil.getMappings(subID, Node.NodeType.MM_SUBJECT);
					for (int i = 0; i < subjectMappings.size(); i++) {
						mapID = subjectMappings.get(i).getMappingId();
						mapName = subjectMappings.get(i).getMappingName();

						mapping = mmUtil.getMapping(mapID, true);
						sb.append(
								"\n---------------------------\n" + mapping.getMappingName() + "\n---------------------------\n\n");
						ArrayList<MappingSpecificationRow> specification = mapping.getMappingSpecifications();
						MappingSpecificationRow mapSpec = null;
						Map<String, String> extendedProperties = null;
						int spec = 0;
						for (; spec < specification.size(); spec++) {
							mapSpec = specification.get(spec);
							String targetResult = "";
							String sourceResult = "";
							ArrayList<String> sourceSystemList = new ArrayList<String>();
							ArrayList<String> sourceEnvironmentList = new ArrayList<String>();
							int mapingSequenceID = mapSpec.getMappingSequenceId();

							extendedProperties = getExtendedProperties(kvutil, mapingSequenceID);
							srcTableName = mapSpec.getSourceTableName();
							srcSystemName = mapSpec.getSourceSystemName();
							srcEnvironmentName = mapSpec.getSourceSystemEnvironmentName();

							if (!extendedProperties.isEmpty()) {
								srcServerName = extendedProperties.getOrDefault("Source_Server", "");
								srcDbName = extendedProperties.getOrDefault("Source_Database", "");
								tgtServerName = extendedProperties.getOrDefault("Target_Server", "");
								tgtDbName = extendedProperties.getOrDefault("Target_Database", "");

								String[] srcTableNameArr = srcTableName.split("\\n");
								String[] srcServerNameArr = srcServerName.split("\\n");
								String[] srcDbArr = srcDbName.split("\\n");
								String[] srcSystemNameArr = srcSystemName.split("\\n");
								String[] srcEnvArr = srcEnvironmentName.split("\\n");

								for (int m = 0; m < srcTableNameArr.length; m++) {
									srcTableName = srcTableNameArr[m];

									sourceResult = "";
									// Unlike the project pass, each field is read on its own. A
									// position past the end of a shorter array gives an empty
									// value instead of the previous one.
									try {
										srcServerName = srcServerNameArr[m];
									} catch (Exception aer) {
										srcServerName = "";
										aer.printStackTrace();
									}

									try {
										srcDbName = srcDbArr[m];
									} catch (ArrayIndexOutOfBoundsException aer) {
										srcDbName = "";
									}
									try {
										srcSystemName = srcSystemNameArr[m];
									} catch (ArrayIndexOutOfBoundsException aer) {
										srcSystemName = "";
									}
									try {
										srcEnvironmentName = srcEnvArr[m];
									} catch (ArrayIndexOutOfBoundsException aer) {
										srcEnvironmentName = "";
									}

									String sourceKey = srcServerName + delimiter + srcDbName + delimiter + srcTableName;
									if (!StringUtils.isBlank(srcTableName)) {
										if (cacheTableHM.get(sourceKey) != null) {
											sourceResult = cacheTableHM.get(sourceKey);
										} else {
											String schemaName = "";
											String defSchemaName = "";
											HashMap inputsMap = new HashMap();
											prapareNewMetaSyncInputsMap(srcTableName, srcDbName, srcServerName,
													metaJsonPath, srcSystemName, srcEnvironmentName, cacheMap, allDBMap,
													mapName, schemaName, defSchemaName, delimiter, inputsMap);
											sourceResult = SyncupWithServerDBSchamaSysEnvCPT.newmetasync(inputsMap);
											cacheTableHM.put(sourceKey, sourceResult);
										}
									}
									try {
										if (!StringUtils.isBlank(sourceResult)) {
											sourceSystemList.add(sourceResult.split(delimiter)[0]);
											sourceEnvironmentList.add(sourceResult.split(delimiter)[1]);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								tgtTableName = mapSpec.getTargetTableName();

								tgtSystemName = mapSpec.getTargetSystemName();
								tgtEnvironmentName = mapSpec.getTargetSystemEnvironmentName();
								ArrayList<String> targetSystemList = new ArrayList<String>();
								ArrayList<String> targetEnvironmentList = new ArrayList<String>();

								String[] tgtTableNameArr = tgtTableName.split("\\n");
								String[] tgtServerNameArr = tgtServerName.split("\\n");
								String[] tgtDbArr = tgtDbName.split("\\n");
								String[] tgtSystemNameArr = tgtSystemName.split("\\n");
								String[] tgtEnvArr = tgtEnvironmentName.split("\\n");

								for (int n = 0; n < tgtTableNameArr.length; n++) {
									targetResult = "";
									tgtTableName = tgtTableNameArr[n];
									// The index checks give the same empty default as the source
									// fields without relying on a caught exception.
									tgtServerName = n < tgtServerNameArr.length ? tgtServerNameArr[n] : "";
									tgtDbName = n < tgtDbArr.length ? tgtDbArr[n] : "";
									tgtSystemName = n < tgtSystemNameArr.length ? tgtSystemNameArr[n] : "";
									tgtEnvironmentName = n < tgtEnvArr.length ? tgtEnvArr[n] : "";
									String targetKey = tgtServerName + delimiter + tgtDbName + delimiter + tgtTableName;
									if (!StringUtils.isBlank(tgtTableName)) {
										if (cacheTableHM.get(targetKey) != null) {
											targetResult = cacheTableHM.get(targetKey);
										} else {
											String schemaName = "";
											String defSchemaName = "";
											HashMap inputsMap = new HashMap();
											prapareNewMetaSyncInputsMap(tgtTableName, tgtDbName, tgtServerName,
													metaJsonPath, tgtSystemName, tgtEnvironmentName, cacheMap, allDBMap,
													mapName, schemaName, defSchemaName, delimiter, inputsMap);
											targetResult = SyncupWithServerDBSchamaSysEnvCPT.newmetasync(inputsMap);
											cacheTableHM.put(targetKey, targetResult);
										}
									}
									try {
										if (!StringUtils.isBlank(targetResult)) {
											targetSystemList.add(targetResult.split(delimiter)[0]);
											targetEnvironmentList.add(targetResult.split(delimiter)[1]);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								try {
									mapSpec.setSourceSystemName(StringUtils.join(sourceSystemList, "\n"));
									mapSpec.setSourceSystemEnvironmentName(StringUtils.join(sourceEnvironmentList, "\n"));
									mapSpec.setTargetSystemName(StringUtils.join(targetSystemList, "\n"));
									mapSpec.setTargetSystemEnvironmentName(StringUtils.join(targetEnvironmentList, "\n"));
								} catch (ArrayIndexOutOfBoundsException ae) {
									mapSpec.setSourceSystemName("");
									mapSpec.setSourceSystemEnvironmentName("");
									mapSpec.setTargetSystemName("");
									mapSpec.setTargetSystemEnvironmentName("");
								}
							}
						}
						mmUtil.updateMappingSpecifications(specification);
					}
				}
			}

			// Checked after both passes: with no project mappings and no subjects, this message is
			// returned in place of the report.
			if (mmUtil.getMappingsInProject(projectName, true, true).isEmpty() && subjects.isEmpty()) {
				return "No Maapings available under the Project.";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return sb.append("\n\nExecution Failed: " + e).toString();
		}
		sb.append("\n\nExecution Completed....");
		return sb.toString();
	}

	/**
	 * Packs one lookup's arguments into inputsMap under the keys the lookup reads. The caller's
	 * map is filled in place. The cache and database maps are passed as the same objects, so every
	 * lookup shares the run's cache. Callers always pass empty strings for both schema arguments.
	 */
	public static void prapareNewMetaSyncInputsMap(String tableName, String databaseName, String serverName,
			String metadataJsonPath, String userSystemName, String userEnvironmentName, HashMap metadatChacheHM,
			HashMap<String, String> allDBMap, String mapName, String schemaName, String defSchema, String delimiter,
			HashMap inputsMap) {
		inputsMap.put("tableName", tableName);
		inputsMap.put("databasename", databaseName);
		inputsMap.put("servername", serverName);
		inputsMap.put("jsonFilePath", metadataJsonPath);
		inputsMap.put("defSysName", userSystemName);
		inputsMap.put("defEnvName", userEnvironmentName);
		inputsMap.put("cacheMap", metadatChacheHM);
		inputsMap.put("allDBMap", allDBMap);
		inputsMap.put("mapName", mapName);
		inputsMap.put("querySchemaName", schemaName);
		inputsMap.put("defSchema", defSchema);
		inputsMap.put("delimiter", delimiter);
	}
}
