/*
 * Rewrites the source and target system and environment names on every mapping specification row
 * of a project, covering mappings attached directly to the project and those under each of its
 * subjects. The server and database for each table come from four caller-chosen user-defined
 * fields. Each server, database and table triple is resolved once per cache scope through
 * SyncupWithServerDBSchamaSysEnvCPT.newmetasync, fed by an inputs map that
 * prapareNewMetaSyncInputsMap fills. Every run starts by resetting the static maps and report
 * buffer, so all callers in the process share that state. The method returns a text report, or a
 * message when validation fails.
 */
package com.quarazo.cfx.connectors.post_syncup;

import com.ads.api.beans.common.Node;
import com.ads.api.beans.mm.Mapping;
import com.ads.api.beans.mm.MappingSpecificationRow;
import com.ads.api.beans.mm.Subject;
import com.ads.api.util.MappingManagerUtil;
import com.quarazo.cfx.connectors.json.syncup.SyncupWithServerDBSchamaSysEnvCPT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Holds the whole run's state in static fields, so a single run owns them between
 * clearStaticAllocation and the returned report.
 */
public class Post_Syncup_Userdefined {
    /**
     * The same raw map goes into every inputs map of a run under "cacheMap"; it is recreated empty
     * at the start of each run.
     */
    public static HashMap cacheMap = null;

    /**
     * Loaded from the "Tables" metadata of the JSON directory at the start of each run.
     */
    public static HashMap<String, String> allTablesMap = null;
    /**
     * Loaded from the "Databases" metadata of the JSON directory and passed into every lookup
     * under "allDBMap".
     */
    public static HashMap<String, String> allDBMap = null;
    /**
     * Maps "server@erwin@db@erwin@table" to the lookup result "system@erwin@environment", so a
     * repeated triple is not resolved twice within its cache scope.
     */
    public static HashMap<String, String> cacheTableHM = null;
    /**
     * Report text returned to the caller; it holds the run options and one header per processed
     * mapping.
     */
    public static StringBuilder sb = null;
    /**
     * Joins the parts of a cache key and separates system from environment in a lookup result. It
     * is split as a regex, which works because '@' is not special.
     */
    public static String delimiter = "@erwin@";

    /**
     * Replaces every static collection with a new empty one, so no results or report text carry
     * over from an earlier run.
     */
    public static void clearStaticAllocation() {
        allTablesMap = new HashMap<>();
        allDBMap = new HashMap<>();
        cacheTableHM = new HashMap<>();
        cacheMap = new HashMap<>();
        sb = new StringBuilder();
    }

    /**
     * The userDefined map must hold "srcServer", "srcDB", "tgtServer" and "tgtDB" as numbers from
     * 1 to 50, each naming the user-defined field that carries that value. Each processed mapping
     * is saved with mmUtil.updateMappingSpecifications. The method returns the report, a range
     * message, a no-mappings message, or the report with a failure line.
     */
    public static String startExecution(int projectID, MappingManagerUtil mmUtil, String metaJsonPath, String projectName, HashMap userDefined) {
        // Must run before the metadata maps are loaded, because it would otherwise overwrite them
        // with empty maps.
        clearStaticAllocation();

        // Uses forward slashes and always ends in exactly one slash. For example, "C:\\meta\\"
        // becomes "C:/meta/".
        String jsonDir = FilenameUtils.normalizeNoEndSeparator(metaJsonPath, true) + "/";
        allDBMap = SyncupWithServerDBSchamaSysEnvCPT.getMap(jsonDir, "Databases");
        allTablesMap = SyncupWithServerDBSchamaSysEnvCPT.getMap(jsonDir, "Tables");

        ArrayList<Mapping> mappings = null;
        ArrayList<Mapping> subjectMappings = null;
        // Parsing happens outside the try block, so a missing key or a non-numeric value ends the
        // method with an exception instead of a report.
        int srcServerNumber = Integer.parseInt(userDefined.get("srcServer").toString());
        int srcDBNumber = Integer.parseInt(userDefined.get("srcDB").toString());
        int tgtServerNumber = Integer.parseInt(userDefined.get("tgtServer").toString());
        int tgtDBNumber = Integer.parseInt(userDefined.get("tgtDB").toString());

        // The limits match the fifty cases of UserDefinedField.getData, which would return "" for
        // any other number.
        if (srcServerNumber < 1 || srcServerNumber > 50) {
            return "Kindly Provide UserDefined range between 1 and 50.";
        }
        if (srcDBNumber < 1 || srcDBNumber > 50) {
            return "Kindly Provide UserDefined range between 1 and 50.";
        }
        if (tgtServerNumber < 1 || tgtServerNumber > 50) {
            return "Kindly Provide UserDefined range between 1 and 50.";
        }
        if (tgtDBNumber < 1 || tgtDBNumber > 50) {
            return "Kindly Provide UserDefined range between 1 and 50.";
        }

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
        // Only the options are recorded here; the loops below add a header line for each mapping.
        sb.append("CAT OPTIONS PROVIDED\n----------------------------------------\n\n" +
                "ProjectName --> " + projectName + "\n" +
                "MetaDataJsonDirectory --> " + metaJsonPath);
        try {
            // Asks for mappings in the project; if there are none, the project pass is skipped and
            // only subjects are processed.
            if (mmUtil.getMappingsInProject(projectName, true, true).size() > 0) {
                mappings = mmUtil.getMappings(projectID, Node.NodeType.MM_PROJECT);
                for (int i = 0; i < mappings.size(); i++) {
                    int mapID = mappings.get(i).getMappingId();

                    // Resets the lookup cache for each project-level mapping, so results are
                    // reused only within one mapping.
                    cacheTableHM = new HashMap<>();
                    String mapName = mappings.get(i).getMappingName();

                    // Fetches the full mapping, whose specification rows are edited in place and
                    // saved once all its rows are done.
                    Mapping mapping = mmUtil.getMapping(mapID, true);
                    sb.append("\n---------------------------\n" + mapping.getMappingName() + "\n---------------------------\n\n");
                    ArrayList<MappingSpecificationRow> specification = mapping.getMappingSpecifications();
                    MappingSpecificationRow mapSpec = null;
                    for (int spec = 0; spec < specification.size(); spec++) {
                        mapSpec = specification.get(spec);
                        srcTableName = mapSpec.getSourceTableName();
                        srcSystemName = mapSpec.getSourceSystemName();
                        srcEnvironmentName = mapSpec.getSourceSystemEnvironmentName();
                        // Server and database are read from the user-defined fields chosen by the
                        // caller, not from dedicated columns.
                        srcServerName = UserDefinedField.getData(mapSpec, srcServerNumber);
                        srcDbName = UserDefinedField.getData(mapSpec, srcDBNumber);
                        tgtTableName = mapSpec.getTargetTableName();
                        tgtSystemName = mapSpec.getTargetSystemName();
                        tgtEnvironmentName = mapSpec.getTargetSystemEnvironmentName();
                        tgtServerName = UserDefinedField.getData(mapSpec, tgtServerNumber);
                        tgtDbName = UserDefinedField.getData(mapSpec, tgtDBNumber);


                        String srcSysEnv = "";
                        String tgtSysEnv = "";

                        ArrayList<String> sourceSystemList = new ArrayList<String>();
                        ArrayList<String> sourceEnvironmentList = new ArrayList<String>();
                        // A cell may list several tables separated by newlines. Each list is split
                        // so that entry m of the table list pairs with entry m of the system,
                        // environment, server and database lists.
                        String[] srcTableNameArr = srcTableName.split("\n");
                        String[] srcServerNameArr = srcServerName.split("\n");
                        String[] srcDbArr = srcDbName.split("\n");
                        String[] srcSystemNameArr = srcSystemName.split("\n");
                        String[] srcEnvArr = srcEnvironmentName.split("\n");
                        // Runs once per source table entry; an empty table cell still gives one
                        // entry, because split returns [""].
                        for (int m = 0; m < srcTableNameArr.length; m++) {
                            try {
                                srcSysEnv = "";
                                srcTableName = srcTableNameArr[m];
                                srcSystemName = srcSystemNameArr[m];
                                srcEnvironmentName = srcEnvArr[m];
                                srcServerName = srcServerNameArr[m];
                                srcDbName = srcDbArr[m];
                            } catch (Exception e) {
                                srcServerName = "";
                                srcDbName = "";
                                e.printStackTrace();
                            }

                            // With server "X", database "D" and table "T", the key is
                            // "X@erwin@D@erwin@T".
                            String sourceKey = srcServerName + delimiter + srcDbName + delimiter + srcTableName;

                            // With no database, or the placeholder "#", the row's existing system
                            // and environment names are kept unchanged for this entry.
                            if (StringUtils.isBlank(srcDbName) || srcDbName.trim().equalsIgnoreCase("#")) {
                                sourceSystemList.add(srcSystemName);
                                sourceEnvironmentList.add(srcEnvironmentName);
                            } else {
                                // When a database is given but the table is blank, srcSysEnv stays
                                // "" and the entry is left out of the rewritten lists.
                                if (!StringUtils.isBlank(srcTableName)) {
                                    if (cacheTableHM.get(sourceKey) != null) {
                                        srcSysEnv = cacheTableHM.get(sourceKey);
                                    } else {
                                        String schemaName = "";
                                        String defSchemaName = "";
                                        HashMap inputsMap = new HashMap<>();
                                        // The schema and default schema are passed as empty
                                        // strings, and the row's current system and environment
                                        // are passed as defaults.
                                        prapareNewMetaSyncInputsMap(srcTableName, srcDbName, srcServerName, jsonDir, srcSystemName, srcEnvironmentName, cacheMap, allDBMap, mapName, schemaName, defSchemaName, delimiter, inputsMap);
                                        srcSysEnv = SyncupWithServerDBSchamaSysEnvCPT.newmetasync(inputsMap);
                                        // A null result is stored, but get then returns null, so
                                        // the triple is looked up again next time; an empty result
                                        // is cached and reused.
                                        cacheTableHM.put(sourceKey, srcSysEnv);
                                    }
                                }
                            }
                            try {
                                // The result must have the form "system@erwin@environment", for
                                // example "SYS@erwin@ENV" gives "SYS" and "ENV". A result without
                                // the delimiter throws; the exception is printed and the loop
                                // moves on.
                                if (!StringUtils.isBlank(srcSysEnv)) {
                                    sourceSystemList.add(srcSysEnv.split(delimiter)[0]);
                                    sourceEnvironmentList.add(srcSysEnv.split(delimiter)[1]);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The target side repeats the source logic using the target columns and
                        // target user-defined fields, and shares the same cache.
                        ArrayList<String> targetSystemList = new ArrayList<String>();
                        ArrayList<String> targetEnvironmentList = new ArrayList<String>();
                        String[] tgtTableNameArr = tgtTableName.split("\n");
                        String[] tgtServerNameArr = tgtServerName.split("\n");
                        String[] tgtDbArr = tgtDbName.split("\n");
                        String[] tgtSystemNameArr = tgtSystemName.split("\n");
                        String[] tgtEnvArr = tgtEnvironmentName.split("\n");
                        for (int n = 0; n < tgtTableNameArr.length; n++) {
                            try {
                                tgtSysEnv = "";
                                tgtTableName = tgtTableNameArr[n];
                                tgtSystemName = tgtSystemNameArr[n];
                                tgtEnvironmentName = tgtEnvArr[n];
                                tgtServerName = tgtServerNameArr[n];
                                tgtDbName = tgtDbArr[n];
                            } catch (Exception e) {
                                tgtDbName = "";
                                tgtServerName = "";
                                e.printStackTrace();
                            }

                            String targetKey = tgtServerName + delimiter + tgtDbName + delimiter + tgtTableName;
                            if (StringUtils.isBlank(tgtDbName) || tgtDbName.trim().equalsIgnoreCase("#")) {
                                targetSystemList.add(tgtSystemName);
                                targetEnvironmentList.add(tgtEnvironmentName);
                            } else {
                                if (!StringUtils.isBlank(tgtTableName)) {
                                    if (cacheTableHM.get(targetKey) != null) {
                                        tgtSysEnv = cacheTableHM.get(targetKey);

                                    } else {
                                        String schemaName = "";
                                        String defSchemaName = "";
                                        HashMap inputsMap = new HashMap<>();
                                        prapareNewMetaSyncInputsMap(tgtTableName, tgtDbName, tgtServerName, jsonDir, tgtSystemName, tgtEnvironmentName, cacheMap, allDBMap, mapName, schemaName, defSchemaName, delimiter, inputsMap);
                                        tgtSysEnv = SyncupWithServerDBSchamaSysEnvCPT.newmetasync(inputsMap);
                                        cacheTableHM.put(targetKey, tgtSysEnv);
                                    }
                                }
                            }
                            try {
                                if (!StringUtils.isBlank(tgtSysEnv)) {
                                    targetSystemList.add(tgtSysEnv.split(delimiter)[0]);
                                    targetEnvironmentList.add(tgtSysEnv.split(delimiter)[1]);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Writes the rebuilt lists back as newline-joined cells, so entries keep
                        // the order of the table list, less any that were left out.
                        try {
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
                    // Saves every row of this mapping in one call, after all rows have been
                    // rewritten.
                    mmUtil.updateMappingSpecifications(specification);

                }
            }
            // Runs whether or not the project had direct mappings.
            List<Subject> subjects = mmUtil.getSubjects(projectName);
            if (subjects.size() > 0) {
                for (int subjectIndex = 0; subjectIndex < subjects.size(); subjectIndex++) {
                    int subID = subjects.get(subjectIndex).getSubjectId();

                    // The cache is not reset here, so results from the last project-level mapping
                    // and from earlier subject mappings are reused across all subject mappings.
                    subjectMappings = mmUtil.getMappings(subID, Node.NodeType.MM_SUBJECT);

                    for (int i = 0; i < subjectMappings.size(); i++) {
                        int mapID = subjectMappings.get(i).getMappingId();

                        String mapName = subjectMappings.get(i).getMappingName();

                        Mapping mapping = mmUtil.getMapping(mapID, true);
                        System.out.println("---MapName--" + mapName);
                        sb.append("\n---------------------------\n" + mapping.getMappingName() + "\n---------------------------\n\n");
                        ArrayList<MappingSpecificationRow> specification = mapping.getMappingSpecifications();
                        MappingSpecificationRow mapSpec = null;
                        for (int spec = 0; spec < specification.size(); spec++) {
                            mapSpec = specification.get(spec);
                            srcTableName = mapSpec.getSourceTableName();
                            srcSystemName = mapSpec.getSourceSystemName();
                            srcEnvironmentName = mapSpec.getSourceSystemEnvironmentName();
                            srcServerName = UserDefinedField.getData(mapSpec, srcServerNumber);
                            srcDbName = UserDefinedField.getData(mapSpec, srcDBNumber);
                            tgtTableName = mapSpec.getTargetTableName();
                            tgtSystemName = mapSpec.getTargetSystemName();
                            tgtEnvironmentName = mapSpec.getTargetSystemEnvironmentName();
                            tgtServerName = UserDefinedField.getData(mapSpec, tgtServerNumber);
                            tgtDbName = UserDefinedField.getData(mapSpec, tgtDBNumber);


                            String srcSysEnv = "";
                            String tgtSysEnv = "";

                            ArrayList<String> sourceSystemList = new ArrayList<String>();
                            ArrayList<String> sourceEnvironmentList = new ArrayList<String>();
                            String[] srcTableNameArr = srcTableName.split("\n");
                            String[] srcServerNameArr = srcServerName.split("\n");
                            String[] srcDbArr = srcDbName.split("\n");
                            String[] srcSystemNameArr = srcSystemName.split("\n");
                            String[] srcEnvArr = srcEnvironmentName.split("\n");
                            // Applies the same per-entry resolution as the project pass, with
                            // srcSysEnv reset before the index lookups.
                            for (int m = 0; m < srcTableNameArr.length; m++) {
                                srcSysEnv = "";
                                try {
                                    srcTableName = srcTableNameArr[m];
                                    srcSystemName = srcSystemNameArr[m];
                                    srcEnvironmentName = srcEnvArr[m];
                                    srcServerName = srcServerNameArr[m];
                                    srcDbName = srcDbArr[m];
                                } catch (Exception e) {
                                    srcServerName = "";
                                    srcDbName = "";
                                    e.printStackTrace();
                                }

                                String sourceKey = srcServerName + delimiter + srcDbName + delimiter + srcTableName;

                                if (StringUtils.isBlank(srcDbName) || srcDbName.trim().equalsIgnoreCase("#")) {
                                    sourceSystemList.add(srcSystemName);
                                    sourceEnvironmentList.add(srcEnvironmentName);
                                } else {
                                    if (!StringUtils.isBlank(srcTableName)) {
                                        if (cacheTableHM.get(sourceKey) != null) {
                                            srcSysEnv = cacheTableHM.get(sourceKey);

                                        } else {
                                            String schemaName = "";
                                            String defSchemaName = "";
                                            HashMap inputsMap = new HashMap<>();
                                            prapareNewMetaSyncInputsMap(srcTableName, srcDbName, srcServerName, jsonDir, srcSystemName, srcEnvironmentName, cacheMap, allDBMap, mapName, schemaName, defSchemaName, delimiter, inputsMap);
                                            srcSysEnv = SyncupWithServerDBSchamaSysEnvCPT.newmetasync(inputsMap);
                                            cacheTableHM.put(sourceKey, srcSysEnv);
                                        }
                                    }
                                }
                                try {
                                    if (!StringUtils.isBlank(srcSysEnv)) {
                                        sourceSystemList.add(srcSysEnv.split(delimiter)[0]);
                                        sourceEnvironmentList.add(srcSysEnv.split(delimiter)[1]);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            ArrayList<String> targetSystemList = new ArrayList<String>();
                            ArrayList<String> targetEnvironmentList = new ArrayList<String>();
                            String[] tgtTableNameArr = tgtTableName.split("\n");
                            String[] tgtServerNameArr = tgtServerName.split("\n");
                            String[] tgtDbArr = tgtDbName.split("\n");
                            String[] tgtSystemNameArr = tgtSystemName.split("\n");
                            String[] tgtEnvArr = tgtEnvironmentName.split("\n");

                            for (int n = 0; n < tgtTableNameArr.length; n++) {
                                tgtSysEnv = "";
                                try {
                                    tgtTableName = tgtTableNameArr[n];
                                    tgtSystemName = tgtSystemNameArr[n];
                                    tgtEnvironmentName = tgtEnvArr[n];
                                    tgtServerName = tgtServerNameArr[n];
                                    tgtDbName = tgtDbArr[n];
                                } catch (Exception e) {
                                    tgtDbName = "";
                                    tgtServerName = "";
                                    e.printStackTrace();
                                }

                                String targetKey = tgtServerName + delimiter + tgtDbName + delimiter + tgtTableName;
                                if (StringUtils.isBlank(tgtDbName) || tgtDbName.trim().equalsIgnoreCase("#")) {
                                    targetSystemList.add(tgtSystemName);
                                    targetEnvironmentList.add(tgtEnvironmentName);

                                } else {
                                    if (!StringUtils.isBlank(tgtTableName)) {
                                        if (cacheTableHM.get(targetKey) != null) {
                                            tgtSysEnv = cacheTableHM.get(targetKey);

                                        } else {
                                            String schemaName = "";
                                            String defSchemaName = "";
                                            HashMap inputsMap = new HashMap<>();
                                            prapareNewMetaSyncInputsMap(tgtTableName, tgtDbName, tgtServerName, jsonDir, tgtSystemName, tgtEnvironmentName, cacheMap, allDBMap, mapName, schemaName, defSchemaName, delimiter, inputsMap);
                                            tgtSysEnv = SyncupWithServerDBSchamaSysEnvCPT.newmetasync(inputsMap);
                                            cacheTableHM.put(targetKey, tgtSysEnv);
                                        }
                                    }
                                }
                                try {
                                    if (!StringUtils.isBlank(tgtSysEnv)) {
                                        targetSystemList.add(tgtSysEnv.split(delimiter)[0]);
                                        targetEnvironmentList.add(tgtSysEnv.split(delimiter)[1]);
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
                            } catch (Exception ae) {
                                mapSpec.setSourceSystemName("");
                                mapSpec.setSourceSystemEnvironmentName("");
                                mapSpec.setTargetSystemName("");
                                mapSpec.setTargetSystemEnvironmentName("");
                            }

                        }

                        // Saves this subject mapping's rows in one call, as in the project pass.
                        mmUtil.updateMappingSpecifications(specification);
                    }
                }
            }
            // Asks for the project's mappings again. The message is returned only when the project
            // and its subjects have no mappings, and in that case the report is discarded.
            if (mmUtil.getMappingsInProject(projectName, true, true).isEmpty() && subjects.isEmpty()) {
                return "No Maapings available under the Project.";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return sb.append("\n\nExecution Failed: " + ex).toString();
        }
        // Reached after both passes finish or when nothing was found to process.
        sb.append("\n\nExecution Completed....");
        return sb.toString();
    }

    /**
     * Fills inputsMap in place under the key names that newmetasync reads; the caller creates a
     * new map for each lookup.
     */
    public static void prapareNewMetaSyncInputsMap(String tableName, String databaseName, String serverName, String metadataJsonPath, String userSystemName, String userEnvironmentName, HashMap metadatChacheHM, HashMap<String, String> allDBMap, String mapName, String schemaName, String defSchema, String delimiter, HashMap inputsMap) {

        inputsMap.put("tableName", tableName);
        inputsMap.put("databasename", databaseName);
        inputsMap.put("servername", serverName);
        inputsMap.put("jsonFilePath", metadataJsonPath);
        inputsMap.put("defSysName", userSystemName);
        inputsMap.put("defEnvName", userEnvironmentName);
        inputsMap.put("cacheMap", metadatChacheHM);
        inputsMap.put("allDBMap", allDBMap);
        inputsMap.put("mapName", mapName);
        // Every caller in this class passes "" for both schema values.
        inputsMap.put("querySchemaName", schemaName);
        inputsMap.put("defSchema", defSchema);
        inputsMap.put("delimiter", delimiter);
    }
}
