/*
 * Reads report documents and universes from a BI server's REST API and records their lineage as
 * mappings through MappingManagerUtil. getWebreport drives one run: it logs on for a token, then
 * gathers universe-to-connection data (getallDetails), the document list (getDocuments) and
 * universe id-to-name pairs (getUniverseids). getReport then reads each document's data provider
 * and builds a report mapping followed by a universe mapping. These steps share state through
 * instance fields such as univandConnMap, universeModifiedDateMap, uni_idandNameMap,
 * univColumnDataype, univExtndProp and the sb message buffer, so the order of calls matters: a
 * document is mapped only if its data source id is already a key of univandConnMap. Mappings are
 * created when absent and versioned when the source's date is later than the mapping's
 * last-modified date.
 */
package com.quarazo.cfx.connectors.sapbo.wi;

import com.ads.api.beans.common.Node;
import com.ads.api.beans.mm.MappingSpecificationRow;
import com.ads.api.beans.mm.Project;
import com.ads.api.beans.mm.Subject;
import com.ads.api.beans.sm.SMEnvironment;
import com.ads.api.beans.sm.SMTable;
import com.ads.api.util.KeyValueUtil;
import com.ads.api.util.MappingManagerUtil;
import com.ads.api.util.SystemManagerUtil;
import com.quarazo.cfx.connectors.sqlparser.cms.sapbo.MappingCreator;
import com.quarazo.sqlparser.utility.KeyValueUtility;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.icc.util.RequestStatus;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class SAPWi_mapv2 {
    private static final Logger LOGGER = Logger.getLogger(SAPWi_mapv2.class);
    /**
     * Shared Jackson mapper: it writes the logon body, reads tree responses in getallDetails and
     * converts the universe column map in getReport.
     */
    public ObjectMapper mapper = new ObjectMapper();
    public CloseableHttpClient client = HttpClients.createDefault();
    public JSONParser parse = new JSONParser();
    /**
     * Collects "id~name" entries across every page read by getDocuments. It is never cleared, so a
     * second getDocuments call on the same instance appends to the earlier entries.
     */
    public ArrayList<String> documentlist = new ArrayList<String>();
    /**
     * Maps a report column name (without any prefix before the dot) to "column~dataType" for the
     * document being processed. getReport replaces it after each mapped document.
     */
    public Map<String, String> reportLinageMap = new HashMap<String, String>();
    /**
     * Maps a universe name (the SI_NAME text before its first dot) to its SI_UPDATE_TS text.
     * createuniveseMapping parses this value to decide whether a new mapping version is needed.
     */
    public Map<String, String> universeModifiedDateMap = new HashMap<String, String>();
    public Map<String, Object> querycolumnDtypeMap = new HashMap<String, Object>();
    /**
     * Universe id (as text) to universe name, filled by getuniverses and read by
     * createReportMapping for the "BusinessObj" key value.
     */
    Map<String, String> uni_idandNameMap = new HashMap<String, String>();

    public static ArrayList<String> conn_ids = new ArrayList<String>();
    /**
     * Universe SI_ID to the "database" value of its connection. Its keys are the gate that decides
     * which documents getReport maps.
     */
    public Map<Integer, String> univandConnMap = new HashMap<Integer, String>();
    public Map<String, String> unividandQueryMap = new HashMap<String, String>();
    /**
     * Scratch map that holds a single universe-id to connection-id pair while getallDetails hands
     * it to getConn_details; it is cleared after each entry.
     */
    public Map<Integer, Integer> ConnandUnivIdsMap = new HashMap<Integer, Integer>();
    Map<String, String> univExtndProp = new LinkedHashMap<String, String>();
    /**
     * Folder name to (dimension name to data type) for the universe last read.
     * createuniveseMapping looks up column data types here by target table and column.
     */
    public Map<String, Map<String, String>> univColumnDataype = new HashMap<String, Map<String, String>>();
    /**
     * Working list of "name~type~id" strings for the outline folder currently being read. It is
     * swapped for a new list after each folder so that each folder keeps its own list.
     */
    List<String> columnslist = new LinkedList<String>();

    public SystemManagerUtil smUtil = null;
    /**
     * sid and connectionId are fields rather than locals because the forEach lambda in
     * getallDetails assigns them, and a lambda cannot assign an enclosing local variable.
     */
    Integer sid = null;
    Integer connectionId = null;
    /**
     * mapSpecRow and mapObj are shared by createReportMapping and createuniveseMapping. Each of
     * those methods replaces both objects before it builds its rows.
     */
    MappingSpecificationRow mapSpecRow = null;
    com.ads.api.beans.mm.Mapping mapObj = null;

    int subjectId = 0;
    Set<String> subjIdSet = new HashSet<String>();
    SMEnvironment smEnv = null;
    int envid = 0;
    List<SMTable> envtables;

    /**
     * Passed to MappingCreator.getDBVendor before the report query is parsed.
     */
    static String dbName = "mssql";
    /**
     * createReportMapping has no parameter of this name, so its getMappingSpecList call receives
     * this static array rather than the list that getReport was given.
     */
    static String[] sysEnvDetails = {"sys", "env", "sys", "env"};

    /**
     * Run log that getWebreport returns. Statuses, per-document errors and most caught exception
     * messages are appended here.
     */
    StringBuffer sb = new StringBuffer();
    /**
     * Holds formatted "project|folder|map|table" lines for source tables that no configured
     * system/environment knows about. Because it is a set, a table reported more than once appears
     * only once in the summary.
     */
    Set<String> nonsyncSet = new HashSet<>();

    /**
     * Runs the whole collection and returns the text gathered in sb. catoptnMap must supply
     * univpath, SUPPORTFILESPATH, logfileName, univSourcesysName and univEnvName. These values are
     * repacked into paramMap together with a run timestamp, and paramMap flows down to the
     * universe mapping step and the file writer.
     */
    public String getWebreport(String ipaddress, String userName, String password, MappingManagerUtil maputil,
                               String auth_Token, int project_id, List<String> sysEnvDetails, Map<String, String> catoptnMap) throws Exception {
        // Produces a value made only of digits and one space, which writeUnsyncTableDataToFile
        // places in the unsynced-table file name. Every write in this run therefore targets the
        // same file.
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyyMMdd HHmmss");
        LocalDateTime now = LocalDateTime.now();
        String timeStamp = dtf.format(now);
        Map<String, String> paramMap = new HashMap<>();
        String universePaths = catoptnMap.get("univpath");
        String logfilePath = catoptnMap.get("SUPPORTFILESPATH");
        String logfileName = catoptnMap.get("logfileName");
        String univSourcesysName = catoptnMap.get("univSourcesysName");
        String univEnvName = catoptnMap.get("univEnvName");
        paramMap.put("logfilePath", logfilePath);
        paramMap.put("catTimeStamp", timeStamp);
        paramMap.put("logfileName", logfileName);
        paramMap.put("universePaths", universePaths);
        paramMap.put("univSourcesysName", univSourcesysName);
        paramMap.put("univEnvName", univEnvName);
        // If logon fails, this is null and every later request sends a null token header. The
        // caught error text is already in sb by this point.
        String generateAuthtoken = generateAuthtoken(ipaddress, userName, password);
        // Must run before getReport: it fills univandConnMap and universeModifiedDateMap, and
        // getReport and createuniveseMapping depend on both.
        getallDetails(ipaddress, generateAuthtoken);
        ArrayList<String> documentsList = getDocuments(ipaddress, generateAuthtoken);
        // Fills uni_idandNameMap through getuniverses. The returned id list is not used here.
        getUniverseids(ipaddress, generateAuthtoken);
        getReport(ipaddress, generateAuthtoken, documentsList, maputil, project_id, auth_Token, sysEnvDetails, paramMap);
        StringBuffer sb2 = new StringBuffer();


        // A summary section is added only if at least one source table fell back to the configured
        // universe system and environment.
        if (nonsyncSet.size() >= 1) {
            String headerData = "Project-Name|Folder-Name|Map-Name|Table-Name";
            sb2.append("-----------nonSync Data-----------\n");
            sb2.append(headerData + "\n\n");
            for (String nonSyncdata : nonsyncSet) {
                sb2.append(nonSyncdata);
            }
        }
        LOGGER.info("getreports-->" + sb.toString());
        // sb2 is empty unless the section above was built, so this appends the summary only when
        // there is non-sync data.
        if (sb2.length() >= 2) {
            sb.append("\n" + sb2 + "\n");
        }

        return sb.toString();
    }

    /**
     * Posts a JSON body with auth "secEnterprise", password and userName to the long-logon
     * endpoint and returns the "logonToken" field. Any caught IO, encoding or JSON parse error is
     * logged and appended to sb, and the method then returns null. The LinkedHashMap keeps the
     * three keys in insertion order in the serialized body.
     */
    public String generateAuthtoken(String ipaddress, String userName, String password) {
        Map<String, String> authTokenMap = new LinkedHashMap<String, String>();
        String getauthToken = null;
        String tokenurl = "http://" + ipaddress + ":6405/biprws/logon/long";
        authTokenMap.put("auth", "secEnterprise");
        authTokenMap.put("password", password);
        authTokenMap.put("userName", userName);
        CloseableHttpResponse reportResponse = null;
        try {
            String requestJson = mapper.writeValueAsString(authTokenMap);
            HttpPost httpPost = new HttpPost(tokenurl);
            StringEntity entity = new StringEntity(requestJson);
            httpPost.setEntity(entity);
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setHeader("Accept", "application/json");
            reportResponse = client.execute(httpPost);
            HttpEntity authtoken = reportResponse.getEntity();
            String content = "";
            String getJsondata = "";
            BufferedReader br = new BufferedReader(new InputStreamReader((authtoken.getContent())));
            // the logon response carries the token, so its content is not logged
            while ((content = br.readLine()) != null) {
                // Lines are concatenated without separators, which is enough for the JSON parser
                // because line breaks between tokens carry no meaning in JSON.
                getJsondata = getJsondata + content;
            }
            JSONParser parse = new JSONParser();
            JSONObject jobj = (JSONObject) parse.parse(getJsondata);
            // A response without logonToken makes get return null, and toString then throws a
            // NullPointerException. That exception is not among the caught types, so it leaves
            // this method.
            getauthToken = jobj.get("logonToken").toString();
        } catch (JsonProcessingException ex) {
            java.util.logging.Logger.getLogger(SAPWi_mapv2.class.getName()).log(Level.SEVERE, null, ex);
            LOGGER.error(ex.getMessage());
            sb.append(ex.getMessage() + "\n");
        } catch (UnsupportedEncodingException ex) {
            sb.append(ex.getMessage() + "\n");
            LOGGER.error(ex.getMessage());
            java.util.logging.Logger.getLogger(SAPWi_mapv2.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException | ParseException ex) {
            sb.append(ex.getMessage() + "\n");
            LOGGER.error(ex.getMessage());
            java.util.logging.Logger.getLogger(SAPWi_mapv2.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (reportResponse != null) {
                    reportResponse.close();
                }
            } catch (IOException ex) {
                java.util.logging.Logger.getLogger(SAPWi_mapv2.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Only whether a token arrived is logged, never its value.
        LOGGER.info("reportResponse=====>" + (getauthToken != null ? "logon token received" : "no logon token"));
        return getauthToken;
    }

    /**
     * Sends a CMS query for every object whose SI_KIND is 'DSL.MetaDataFile' and, for each entry,
     * records its update timestamp by name and resolves its connection's database into
     * univandConnMap. The map is rebuilt on each call, so only the latest query result counts.
     */
    public void getallDetails(String ipaddress, String authToken) {
        universeModifiedDateMap = new HashMap<String, String>();
        String queryurl = "http://" + ipaddress + ":6405/biprws/v1/cmsquery";
        String query = "{\n" +
                "    \"query\": \" Select * from CI_APPOBJECTS where SI_KIND = 'DSL.MetaDataFile'\"\n" +
                "    \n" +
                "}";
        StringEntity userEntity;
        CloseableHttpResponse reportResponseis = null;
        try {
            userEntity = new StringEntity(query);
            HttpPost httppost = new HttpPost(queryurl);
            httppost.setHeader("X-SAP-LogonToken", authToken);
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");
            httppost.setEntity(userEntity);
            reportResponseis = client.execute(httppost);
            HttpEntity reportsEntity = reportResponseis.getEntity();
            String getresponse = EntityUtils.toString(reportsEntity);
            JsonNode entriesNodeArray = mapper.readTree(getresponse);
            JsonNode getEntriesJsonArray = entriesNodeArray.path("entries");
            // An entry that lacks SI_SL_UNIVERSE_TO_CONNECTIONS or its "1" key causes a
            // NullPointerException. That exception is not caught here and ends the loop.
            getEntriesJsonArray.forEach(getEntriesJsonObject -> {
                sid = getEntriesJsonObject.get("SI_ID").asInt();
                JsonNode getConn = getEntriesJsonObject.get("SI_SL_UNIVERSE_TO_CONNECTIONS");
                // Only the connection stored under key "1" is used; any further connections on the
                // same universe are ignored.
                connectionId = getConn.get("1").asInt();
                // Jackson's toString on a text node keeps the JSON quotes. For example, SI_NAME
                // "Sales.unx" prints as "\"Sales.unx\"", splits at the dot to "\"Sales", and
                // becomes "Sales" once the quotes are removed.
                String universeName = getEntriesJsonObject.get("SI_NAME").toString().split("\\.")[0].replace("\"", "");
                String modifiedDate = getEntriesJsonObject.get("SI_UPDATE_TS").toString().replace("\"", "");
                universeModifiedDateMap.put(universeName, modifiedDate);
                ConnandUnivIdsMap.put(sid, connectionId);
                // The one-pair map is resolved and then cleared, so each getConn_details call
                // fetches only the current entry's connection.
                getConn_details(ipaddress, authToken, ConnandUnivIdsMap);
                ConnandUnivIdsMap.clear();
            });

        } catch (IOException ex) {
            LOGGER.error(ex.getMessage());
            sb.append(ex.getMessage() + "\n");
            java.util.logging.Logger.getLogger(SAPWi_mapv2.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (reportResponseis != null) {
                    reportResponseis.close();
                }
            } catch (IOException ex) {
                java.util.logging.Logger.getLogger(SAPWi_mapv2.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * For each universe-id to connection-id pair, fetches the connection and stores its "database"
     * field under the universe id in univandConnMap. IO and parse errors for one pair are logged
     * and the loop moves to the next pair.
     */
    public void getConn_details(String ipaddress, String authToken, Map<Integer, Integer> ConnandUnivIdsMap) {
        ConnandUnivIdsMap.forEach((k, v) -> {
            String connid_url = "http://" + ipaddress + ":6405/biprws/raylight/v1/connections/" + v;
            HttpGet httpGetconnid = new HttpGet(connid_url);
            httpGetconnid.setHeader("X-SAP-LogonToken", authToken);
            httpGetconnid.setHeader("Accept", "application/json");
            httpGetconnid.setHeader("Content-type", "application/json");
            try {
                CloseableHttpResponse docResponse = client.execute(httpGetconnid);
                HttpEntity getconn = docResponse.getEntity();
                String getconn_details = EntityUtils.toString(getconn);
                JSONObject conn_detailsjson = (JSONObject) parse.parse(getconn_details);
                JSONObject conn_details = (JSONObject) conn_detailsjson.get("connection");
                String getDb_details = (String) conn_details.get("database");
                // The response is closed only after parsing succeeds. When parsing throws,
                // execution jumps to the catch block and this line is not reached.
                docResponse.close();
                univandConnMap.put(k, getDb_details);
                LOGGER.info("univandConnMap--->" + univandConnMap);
            } catch (IOException ex) {
                sb.append(ex.getMessage() + "\n");
                LOGGER.error(ex.getMessage());
                java.util.logging.Logger.getLogger(SAPWi_mapv2.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ParseException ex) {
                sb.append(ex.getMessage() + "\n");
                LOGGER.error(ex.getMessage());
                java.util.logging.Logger.getLogger(SAPWi_mapv2.class.getName()).log(Level.SEVERE, null, ex);
            }

        });

    }

    /**
     * Lists all universes, collects their ids in server order and then calls getuniverses to
     * record each id's name. Errors are logged, and getuniverses still runs with whatever ids were
     * collected before the failure.
     */
    public ArrayList getUniverseids(String ipaddress, String authToken) {
        ArrayList<Object> unv_ids = new ArrayList<Object>();
        String universeid_url = "http://" + ipaddress + ":6405/biprws/raylight/v1/universes";
        HttpGet httpGetconnid = new HttpGet(universeid_url);
        httpGetconnid.setHeader("X-SAP-LogonToken", authToken);
        httpGetconnid.setHeader("Accept", "application/json");
        httpGetconnid.setHeader("Content-type", "application/json");
        try {
            CloseableHttpResponse docResponse = client.execute(httpGetconnid);
            HttpEntity getconn = docResponse.getEntity();
            String getuniv_details = EntityUtils.toString(getconn);
            JSONObject universe_detailsjson = (JSONObject) parse.parse(getuniv_details);
            Object getalluniverses = universe_detailsjson.get("universes");
            docResponse.close();
            JSONObject univ_details = (JSONObject) getalluniverses;
            JSONArray getallunv = (JSONArray) univ_details.get("universe");
            for (Object universes : getallunv) {
                JSONObject unvs = (JSONObject) universes;
                unv_ids.add(unvs.get("id"));
            }
        } catch (IOException ex) {
            sb.append(ex.getMessage() + "\n");
            LOGGER.error(ex.getMessage());
            java.util.logging.Logger.getLogger(SAPWi_mapv2.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ParseException ex) {
            sb.append(ex.getMessage() + "\n");
            LOGGER.error(ex.getMessage());
            java.util.logging.Logger.getLogger(SAPWi_mapv2.class.getName()).log(Level.SEVERE, null, ex);
        }
        getuniverses(ipaddress, authToken, unv_ids);
        return unv_ids;
    }

    /**
     * Fetches each universe by id and stores its id-to-name pair in uni_idandNameMap. The map this
     * method returns is never filled, so callers read uni_idandNameMap instead.
     */
    public Map<String, List<String>> getuniverses(String ipaddress, String authToken, ArrayList unv_ids) {
        Map<String, List<String>> univ_metadata = new HashMap<String, List<String>>();
        for (Object unv_id : unv_ids) {
            LOGGER.info("unv_id---->" + unv_id);
            String universes_url = "http://" + ipaddress + ":6405/biprws/raylight/v1/universes/" + unv_id;
            HttpGet httpGetconnid = new HttpGet(universes_url);
            httpGetconnid.setHeader("X-SAP-LogonToken", authToken);
            httpGetconnid.setHeader("Accept", "application/json");
            httpGetconnid.setHeader("Content-type", "application/json");

            try {
                CloseableHttpResponse docResponse = client.execute(httpGetconnid);
                HttpEntity getconn = docResponse.getEntity();
                String getuniverses = EntityUtils.toString(getconn);
                JSONObject conn_detailsjson = (JSONObject) parse.parse(getuniverses);


                docResponse.close();
                JSONObject juniverse = (JSONObject) conn_detailsjson.get("universe");
                String juniverseName = (String) juniverse.get("name");
                String uid = juniverse.get("id").toString();
                uni_idandNameMap.put(uid, juniverseName);
            } catch (IOException ex) {
                sb.append(ex.getMessage() + "\n");
                LOGGER.error(ex.getMessage());
                java.util.logging.Logger.getLogger(SAPWi_mapv2.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ParseException | RuntimeException ex) {
                sb.append(ex.getMessage() + "\n");
                LOGGER.error(ex.getMessage());
                java.util.logging.Logger.getLogger(SAPWi_mapv2.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
        return univ_metadata;
    }

    public ArrayList<String> getDocuments(String ipaddress, String authToken) {
        // The server returns at most 50 documents a request; a full page asks for the next one.
        int pageSize = 50;
        // pageSize counts the entries read on the current page, and the loop goes on only while a
        // page came back full. For example, 120 documents need requests at offsets 0, 50 and 100
        // (pages of 50, 50 and 20), and then the loop stops. Exactly 100 documents cost one extra
        // request that returns nothing. A failed request leaves pageSize at 0, which also ends
        // paging.
        for (int offset = 0; pageSize == 50; offset += 50) {
            pageSize = 0;
            String documenturl = "http://" + ipaddress + ":6405/biprws/raylight/v1/documents?offset=" + offset + "&limit=50";
            HttpGet httpGetdocid = new HttpGet(documenturl);
            httpGetdocid.setHeader("X-SAP-LogonToken", authToken);
            httpGetdocid.setHeader("Accept", "application/json");
            httpGetdocid.setHeader("Content-type", "application/json");
            try {
                CloseableHttpResponse docResponse = client.execute(httpGetdocid);
                HttpEntity getdocs = docResponse.getEntity();
                String getdocumnets = EntityUtils.toString(getdocs);
                JSONObject documents = (JSONObject) parse.parse(getdocumnets);
                Object getalldocuments = documents.get("documents");
                docResponse.close();
                JSONObject getdocuments = (JSONObject) getalldocuments;
                JSONArray getalldocs = (JSONArray) getdocuments.get("document");
                for (Object docobjects : getalldocs) {
                    JSONObject allobjects = (JSONObject) docobjects;
                    String docid = allobjects.get("id").toString();
                    String name = allobjects.get("name").toString();

                    // getReport splits on "~" and takes only the first two parts, so a document
                    // name that itself contains "~" is cut at that character.
                    documentlist.add(docid + "~" + name);
                    pageSize++;
                }
            } catch (IOException ex) {
                sb.append(ex.getMessage() + "\n");
                LOGGER.error(ex.getMessage());
                java.util.logging.Logger.getLogger(SAPWi_mapv2.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ParseException ex) {
                sb.append(ex.getMessage() + "\n");
                LOGGER.error(ex.getMessage());
                java.util.logging.Logger.getLogger(SAPWi_mapv2.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        LOGGER.info("documentlist" + documentlist);
        return documentlist;
    }

    /**
     * For each listed document, reads the data provider named DP0 and collects the report's column
     * names and types. The method then resolves the document's folder and, when the data source is
     * a known universe, builds the report mapping and then the universe mapping. It returns the
     * result of the last createReportMapping call made, or null if no document qualified.
     */
    public String getReport(String ipaddress, String authToken, ArrayList<String> documentsList, MappingManagerUtil maputil, int projectid, String auth_Token, List<String> sysEnvDetails, Map<String, String> paramMap) {
        String universePaths = paramMap.get("universePaths");
        reportLinageMap = new HashMap<String, String>();
        String response = null;
        String docid = "";
        String reportName = "";
        String query = "";
        for (int i = 0; i < documentsList.size(); i++) {
            String docid_reponame = documentsList.get(i);
            if (docid_reponame.contains("~")) {
                String docid_name[] = docid_reponame.split("~");
                docid = docid_name[0];
                reportName = docid_name[1];
                LOGGER.info("docid:" + docid + " name:" + reportName);
            }
            String url = "http://" + ipaddress + ":6405/biprws/raylight/v1/documents/" + docid + "/dataproviders/DP0";
            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader("X-SAP-LogonToken", authToken);
            httpGet.setHeader("Accept", "application/json");
            httpGet.setHeader("Content-type", "application/json");
            try {
                CloseableHttpResponse reportResponseis = client.execute(httpGet);
                HttpEntity reportsEntity = reportResponseis.getEntity();
                LOGGER.info("I/o stream---->" + reportsEntity.isStreaming());
                String content = "";
                String getJsondata = "";
                BufferedReader br = new BufferedReader(new InputStreamReader(reportsEntity.getContent()));
                while ((content = br.readLine()) != null) {
                    LOGGER.info("content---->" + content);
                    getJsondata = getJsondata + content;
                }
                reportResponseis.close();
                JSONObject jobjis = (JSONObject) parse.parse(getJsondata);
                // Responses that carry an error_code are skipped without any entry in sb.
                if (!jobjis.containsKey("error_code")) {
                    JSONObject getdataprovider = (JSONObject) jobjis.get("dataprovider");

                    // The document needs a dataSourceId, and if a query key is present its text
                    // must not be empty. For example, query "" skips the document, while a missing
                    // query key lets it through with an empty query.
                    if (getdataprovider.containsKey("dataSourceId") && (!getdataprovider.containsKey("query") ||
                            getdataprovider.get("query").toString().length() != 0)) {
                        String dataSourceid = getdataprovider.get("dataSourceId").toString();
                        Object getQuery = getdataprovider.get("query");
                        query = getQuery != null ? getQuery.toString() : "";
                        JSONObject getdictionary = (JSONObject) getdataprovider.get("dictionary");
                        JSONArray getexpression = (JSONArray) getdictionary.get("expression");
                        for (Object object : getexpression) {
                            JSONObject objects = (JSONObject) object;
                            String column = objects.get("name").toString();
                            // Only the second dot-separated part is kept. "Customer.Name" becomes
                            // "Name", and "A.B.C" becomes "B".
                            if (column.contains(".")) {
                                column = column.split("\\.")[1];
                            }
                            String dataType = objects.get("@dataType").toString();
                            reportLinageMap.put(column, column + "~" + dataType);
                        }
                        // getFolderdetails returns "parent~sub##updated". When it fails it returns
                        // "", and index 1 then throws an ArrayIndexOutOfBoundsException, which the
                        // RuntimeException handler below reports.
                        String subjectNames = getFolderdetails(docid, ipaddress, authToken);
                        String recordCreatedDate = subjectNames.split("##")[1];
                        subjectNames = subjectNames.split("##")[0];
                        // A non-numeric dataSourceId throws a NumberFormatException, which is
                        // reported through the RuntimeException handler.
                        if (univandConnMap.containsKey(Integer.parseInt(dataSourceid))) {
                            // The universe lineage files are parsed again for every mapped
                            // document.
                            Map<String, Universe> getUiverseLineage = UniverseParser.getLineage(universePaths);
                            // This call also rebuilds univColumnDataype and univExtndProp. Both
                            // mapping calls below read those fields, so it must run first. If it
                            // failed it returns an empty list, and get(0) then throws into the
                            // RuntimeException handler.
                            List<Object> universedetails = getUniversedetails(ipaddress, authToken, dataSourceid);

                            String univName = universedetails.get(0).toString();
                            if (univName.contains(".")) {
                                univName = univName.split("\\.")[0];
                            }
                            // Converts the folder-to-"name~type~id" lists into a plain HashMap, so
                            // tables may come out in a different order from the universe outline.
                            Map<String, List<String>> universeColumnDatatype = mapper.convertValue(universedetails.get(1), HashMap.class);

                            // The report mapping is built before the universe mapping. Both use
                            // the same folder path; they differ only in their final "Report" or
                            // "Universe" subject.
                            response = createReportMapping(maputil, query, projectid, reportName, dataSourceid, auth_Token, subjectNames, recordCreatedDate, universeColumnDatatype, reportLinageMap);
                            createuniveseMapping(maputil, univName, projectid, getUiverseLineage, subjectNames, dataSourceid, auth_Token, universeColumnDatatype, sysEnvDetails, paramMap);
                            // The map is reset after each mapped document so that columns from one
                            // report do not carry into the next.
                            reportLinageMap = new HashMap<String, String>();
                        }
                    }
                }
            } catch (IOException ex) {
                sb.append(ex.getMessage() + "\n");
                LOGGER.error(ex.getMessage());
                java.util.logging.Logger.getLogger(SAPWi_mapv2.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ParseException ex) {
                sb.append(ex.getMessage() + "\n");
                LOGGER.error(ex.getMessage());
                java.util.logging.Logger.getLogger(SAPWi_mapv2.class.getName()).log(Level.SEVERE, null, ex);
            } catch (RuntimeException ex) {
                // one document that cannot be read or placed, such as one at the root folder, is
                // reported and the next one is read
                sb.append(reportName + " : " + ex + "\n");
                LOGGER.error(ex.getMessage());
            }
        }
        return response;
    }

    /**
     * Fetches one universe and returns [name, folder name to list of "name~type~id"] for outline
     * items that have a field whose value is "Dimension". As a side effect it rebuilds
     * univColumnDataype and, from top-level outline items, univExtndProp. Any exception is logged,
     * and whatever has been added so far is returned, which is often an empty list.
     */
    public List<Object> getUniversedetails(String ipaddress, String authToken, String dataSourceid) {
        univColumnDataype = new HashMap<String, Map<String, String>>();
        List<Object> universeDetails = new ArrayList<>();
        Map<String, List<String>> univLineageMap = new LinkedHashMap<String, List<String>>();
        columnslist = new LinkedList<String>();
        univExtndProp = new LinkedHashMap<String, String>();
        String getUniversedetails_url = "http://" + ipaddress + ":6405/biprws/raylight/v1/universes/" + dataSourceid;
        HttpGet httpGetunivid = new HttpGet(getUniversedetails_url);
        httpGetunivid.setHeader("X-SAP-LogonToken", authToken);
        httpGetunivid.setHeader("Accept", "application/json");
        httpGetunivid.setHeader("Content-type", "application/json");
        try {
            CloseableHttpResponse univResponse = client.execute(httpGetunivid);
            HttpEntity getUniv = univResponse.getEntity();
            String getuniverse = EntityUtils.toString(getUniv);
            JSONObject universe = (JSONObject) parse.parse(getuniverse);

            univResponse.close();
            JSONObject getjuniverse = (JSONObject) universe.get("universe");
            String univName = getjuniverse.get("name").toString();
            JSONObject outline = (JSONObject) getjuniverse.get("outline");
            JSONArray getfolder = (JSONArray) outline.get("folder");
            getfolder.forEach(items -> {
                JSONObject getfolderitem = (JSONObject) items;
                String tableName = getfolderitem.get("name").toString();
                univColumnDataype.put(tableName, new HashMap<String, String>());
                JSONArray getColumns = (JSONArray) getfolderitem.get("item");
                getColumns.forEach(columns -> {
                    JSONObject getjcolumns = (JSONObject) columns;
                    // containsValue tests every field of the item, so an item is kept whenever any
                    // one of its values equals "Dimension".
                    if (getjcolumns.containsValue("Dimension")) {
                        String columnType = getjcolumns.get("@dataType").toString();
                        String columnName = getjcolumns.get("name").toString();
                        String columnId = getjcolumns.get("id").toString();
                        columnslist.add(columnName + "~" + columnType + "~" + columnId);

                        univColumnDataype.get(tableName).put(columnName, columnType);

                    }

                });
                // If two folders share a name, the later one replaces the earlier one in both
                // maps.
                univLineageMap.put(tableName, columnslist);

                columnslist = new LinkedList<String>();

            });
            universeDetails.add(univName);
            universeDetails.add(univLineageMap);
            // Top-level outline items outside folders are recorded by name with their @type. They
            // are not added to the column lists.
            if (outline.containsKey("item")) {
                JSONArray getitems = (JSONArray) outline.get("item");
                getitems.forEach(item -> {
                    JSONObject getfilter = (JSONObject) item;
                    String type = getfilter.get("@type").toString();
                    String filterName = getfilter.get("name").toString();
                    univExtndProp.put(filterName, type);
                });
            }
        } catch (Exception ex) {
            sb.append(ex.getMessage() + "\n");
            LOGGER.error(ex.getMessage());
            java.util.logging.Logger.getLogger(SAPWi_mapv2.class.getName()).log(Level.SEVERE, null, ex);
        }

        return universeDetails;
    }

    /**
     * Returns the first two path levels and the document's "updated" text as
     * "parent~sub##updated". For example, path "Sales/East/Q1" yields "Sales~East##" followed by
     * the updated text, and the third level is dropped. A path without "/" yields only "##" plus
     * the date, and any exception yields "".
     */
    public String getFolderdetails(String docid, String ipaddress, String authToken) {
        String subjectNames = "";
        String recordCreatedDate = "";
        String documentInfo = "";
        String getFolderdetails_url = "http://" + ipaddress + ":6405/biprws/raylight/v1/documents/" + docid;
        HttpGet httpGetdocid = new HttpGet(getFolderdetails_url);
        httpGetdocid.setHeader("X-SAP-LogonToken", authToken);
        httpGetdocid.setHeader("Accept", "application/json");
        httpGetdocid.setHeader("Content-type", "application/json");
        try {
            CloseableHttpResponse docResponse = client.execute(httpGetdocid);
            HttpEntity getdoc = docResponse.getEntity();
            String getdocumnet = EntityUtils.toString(getdoc);
            JSONObject document = (JSONObject) parse.parse(getdocumnet);
            JSONObject getalldocuments = (JSONObject) document.get("document");
            String getPath = getalldocuments.get("path").toString();
            recordCreatedDate = getalldocuments.get("updated").toString();
            docResponse.close();
            LOGGER.info("recordDate------->" + recordCreatedDate);
            if (getPath.contains("/")) {
                String parent_Path = getPath.split("/")[0];
                String sub_Path = getPath.split("/")[1];
                subjectNames = parent_Path + "~" + sub_Path;
            }
            documentInfo = subjectNames + "##" + recordCreatedDate;
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            java.util.logging.Logger.getLogger(SAPWi_mapv2.class.getName()).log(Level.SEVERE, null, e);
            sb.append(e.getMessage() + "\n");
        }


        return documentInfo;
    }

    /**
     * Builds the mapping named univName under the project's rootPath/sub_Path/"Universe" subjects
     * from the lineage entry whose key matches univName, ignoring case. Each source table is
     * assigned the first system/environment that holds it, with the configured fallback otherwise.
     * The mapping is created if absent and versioned when the universe's update time is later than
     * the mapping's last-modified time. Exceptions are logged only; they are not added to sb.
     */
    public String createuniveseMapping(MappingManagerUtil maputil, String univName, int projectid, Map<String, Universe> universeLineageMap, String subjectNames, String dataSourceid, String auth_Token, Map<String, List<String>> columnDatatypeMap, List<String> sysEnvDetails, Map<String, String> paramMap) {
        String logfilePath = paramMap.get("logfilePath");
        String catTimeStamp = paramMap.get("catTimeStamp");
        String logfileName = paramMap.get("logfileName");
        String univSourcesysName = paramMap.get("univSourcesysName");
        String univEnvName = paramMap.get("univEnvName");


        String response = null;
        try {
            ArrayList<String> nonsyncTableData = new ArrayList<>();
            smUtil = new SystemManagerUtil(auth_Token);
            mapObj = new com.ads.api.beans.mm.Mapping();
            mapSpecRow = new MappingSpecificationRow();
            ArrayList<com.ads.api.beans.mm.Mapping> mappinglist = new ArrayList<com.ads.api.beans.mm.Mapping>();
            ArrayList<MappingSpecificationRow> mapspecList = new ArrayList<>();
            // Universe update times are parsed with this pattern, while mapping audit dates use
            // the second pattern below.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            KeyValueUtil keyvalueutil = new KeyValueUtil(auth_Token);
            Project project = maputil.getProject(projectid);
            mapObj.setMappingName(univName);
            mapObj.setProjectId(projectid);
            Subject sub = new Subject();
            sub.setSubjectName("Universe");
            sub.setProjectId(projectid);
            String projectName = project.getProjectName();
            // subjectNames must contain "~". The value from a root-level document does not, and
            // index 1 then throws into the catch at the end of this method.
            String rootPath = subjectNames.split("~")[0];
            String sub_Path = subjectNames.split("~")[1];
            String sourceSystemName = "";
            String sourceEnvironmentName = "";
            String targetSystemName = "SAP BO";
            String targetEnvironmentName = "BUSINESS LAYER";
            String finalfolder = "Universe";
            String createFolderStructure = createFolderStructure(maputil, projectName, rootPath, sub_Path, finalfolder);
            // createFolderStructure returns "projectId##subId", and only the subject id is kept
            // here.
            String subjectId = createFolderStructure.split("##")[1];
            Date univDate = null;
            Map<String, String[]> sourceSysEnvMap = new HashMap<String, String[]>();
            for (Map.Entry<String, Universe> entry : universeLineageMap.entrySet()) {
                String universeName = entry.getKey();
                if (univName.equalsIgnoreCase(universeName)) {
                    // Without a recorded update time, univDate stays null and none of the version
                    // branches below run.
                    if (universeModifiedDateMap.get(universeName) != null) {
                        String universeDate = universeModifiedDateMap.get(universeName);
                        univDate = sdf.parse(universeDate);
                    }
                    Set<Mapping> lineageList = entry.getValue().getMappings();
                    Set<String> sourceTableNames = entry.getValue().getSourceTables().keySet();
                    for (String sourceTableName : sourceTableNames) {
                        // A table is checked against each "system###environment" entry in turn; an
                        // empty result means no configured system has it.
                        String envDetails = getEnvDetails(sysEnvDetails, sourceTableName, smUtil);
                        if (!envDetails.isEmpty()) {
                            sourceSystemName = envDetails.split("~")[0];
                            sourceEnvironmentName = envDetails.split("~")[1];
                        } else {
                            sourceSystemName = univSourcesysName;
                            sourceEnvironmentName = univEnvName;
                            nonsyncTableData.add(projectName + "~" + univName + "~" + sub_Path + "~" + sourceTableName);
                            // FileWriter opens the file without append, so each call rewrites it
                            // with the rows of this universe gathered so far. nonsyncSet keeps
                            // every row for the run summary.
                            writeUnsyncTableDataToFile(logfilePath, catTimeStamp, logfileName, nonsyncTableData);
                        }
                        sourceSysEnvMap.put(sourceTableName, new String[] {sourceSystemName, sourceEnvironmentName});
                    }

                    for (Mapping mapping : lineageList) {
                        // Each lineage entry's toString is expected to give four "~"-separated
                        // parts in the order source table, source column, target table, target
                        // column.
                        String getcolumns = mapping.toString();
                        String datatype = "";
                        String sourcetableName = getcolumns.split("~")[0];
                        String sourcecolumnName = getcolumns.split("~")[1];

                        String targettableName = getcolumns.split("~")[2];
                        String targetColumnName = getcolumns.split("~")[3];
                        // The type of the universe's target column is used for both source and
                        // target, and it is empty when the table or column is not in
                        // univColumnDataype.
                        if (univColumnDataype.get(targettableName) != null) {
                            datatype = univColumnDataype.get(targettableName).getOrDefault(targetColumnName, "");
                        }
                        mapSpecRow.setSourceSystemName(sourceSysEnvMap.get(sourcetableName)[0]);
                        mapSpecRow.setSourceSystemEnvironmentName(sourceSysEnvMap.get(sourcetableName)[1]);
                        mapSpecRow.setSourceTableName(sourcetableName);
                        mapSpecRow.setSourceColumnName(sourcecolumnName);
                        mapSpecRow.setSourceColumnDatatype(datatype);
                        mapSpecRow.setTargetSystemName(targetSystemName);
                        mapSpecRow.setTargetSystemEnvironmentName(targetEnvironmentName);
                        mapSpecRow.setTargetTableName(targettableName);
                        mapSpecRow.setTargetColumnName(targetColumnName);
                        mapSpecRow.setTargetColumnDatatype(datatype);
                        mapspecList.add(mapSpecRow);
                        mapObj.setMappingSpecifications(mapspecList);
                        mapObj.setSubjectId(Integer.parseInt(subjectId));
                        // Each row is a new object because the list stores references; reusing one
                        // object would turn every entry into the last row.
                        mapSpecRow = new MappingSpecificationRow();
                    }
                    int mapId = maputil.getMappingId(Integer.parseInt(subjectId), universeName, Node.NodeType.MM_SUBJECT);
                    // An id of 0 or -1 is treated as not found. The mapping is then created, its
                    // id is read again, and univExtndProp is attached to it as key values.
                    if (mapId == 0 || mapId == -1) {
                        response = maputil.createMapping(mapObj).getStatusMessage();
                        mappinglist.add(mapObj);
                        sb.append(universeName + " : " + response + "\n");
                        mapId = maputil.getMappingId(Integer.parseInt(subjectId), universeName, Node.NodeType.MM_SUBJECT);
                        keyvalueutil.addKeyValueMap(univExtndProp, "8", "" + mapId);
                    }
                    // The id is read again so that it is valid after a possible creation in the
                    // block above.
                    mapId = maputil.getMappingId(Integer.parseInt(subjectId), universeName, Node.NodeType.MM_SUBJECT);
                    ArrayList<MappingSpecificationRow> mapspecs = mapObj.getMappingSpecifications();
                    com.ads.api.beans.mm.Mapping oldmapObj = maputil.getMapping(mapId);
                    String mapCreatedDate = oldmapObj.getAuditHistory().getLastModifiedDate().toString();
                    Date mapDate = simpleDateFormat.parse(mapCreatedDate);
                    // A version is made only when the universe's update time is strictly later
                    // than the mapping's last modification. An earlier or equal time only writes a
                    // log line.
                    if (univDate != null && univDate.compareTo(mapDate) > 0 && mapId != -1) {
                        com.ads.api.beans.mm.Mapping version = creatingMapVersion(projectid, univName, Integer.parseInt(subjectId), mapspecs, keyvalueutil, maputil, univExtndProp);
                        sb.append(univName + (version != null ? ": Version created \n" : ": Version not created \n"));
                        LOGGER.info("Version created");
                    } else if (univDate != null && univDate.compareTo(mapDate) < 0) {
                        LOGGER.info("Version not required");
                    } else if (univDate != null && univDate.compareTo(mapDate) == 0) {
                        LOGGER.info("Both dates are equal");
                    }

                }
            }
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(SAPWi_mapv2.class.getName()).log(Level.SEVERE, null, ex);
            LOGGER.error(ex.getMessage());
        }
        return response;
    }

    /**
     * Builds a two-stage mapping for one report. In the first stage, every universe dimension maps
     * from "SAP BO"/"BUSINESS LAYER" into table "ReportWid" under "SAP BO"/"REPORT". In the second
     * stage, columns that also appear in the report dictionary map from "ReportWid" into a table
     * named after the report under "Presentation Layer". Key values come from MappingCreator's
     * parse of the data provider query. The method returns "status~reportName", where status is
     * "null" when no new mapping was created.
     */
    public String createReportMapping(MappingManagerUtil maputil, String query, int projectid, String reportName, String dataSourceid, String auth_Token, String subjectNames, String recordCreatedDate, Map<String, List<String>> universeLineageMap, Map<String, String> reportLinageMap) {
        ArrayList<MappingSpecificationRow> mapspecList = new ArrayList<>();
        String response = null;
        mapObj = new com.ads.api.beans.mm.Mapping();
        String rootPath = subjectNames.split("~")[0];
        String sub_Path = subjectNames.split("~")[1];
        // The report's "updated" text is read as UTC in a 'T'-separated form, while the mapping's
        // audit date is read in the JVM's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String sourceColumn = "";
        String sourcedatatype = "";
        mapSpecRow = new MappingSpecificationRow();
        try {
            if (univandConnMap.containsKey(Integer.parseInt(dataSourceid))) {
                String sourceSystemName = "SAP BO";
                String sourceEnvironmentName = "BUSINESS LAYER";
                String targetSystemName = "SAP BO";
                String targetEnvironmentName = "REPORT";

                Project project = maputil.getProject(projectid);
                String projectName = project.getProjectName();

                String finalfolder = "Report";
                String createFolderStructure = createFolderStructure(maputil, projectName, rootPath, sub_Path, finalfolder);
                String subjectId = createFolderStructure.split("##")[1];
                LOGGER.info("projectName--->" + projectName);
                MappingCreator mappingCreator = new MappingCreator();
                mappingCreator.getDBVendor(dbName);
                KeyValueUtil keyvalueutil = new KeyValueUtil(auth_Token);
                // The key-value map read just below reflects this query, so getDBVendor and
                // getMappingSpecList must run before getKeyValuesDeailsMap.
                mappingCreator.getMappingSpecList(query, sysEnvDetails, reportName);
                mapObj.setMappingName(reportName);
                mapObj.setProjectId(projectid);
                LinkedHashMap<String, HashSet<String>> keyValuesMap = mappingCreator.getKeyValuesDeailsMap();
                Map<String, String> expropMap = new HashMap<>();
                for (Map.Entry<String, HashSet<String>> entry : keyValuesMap.entrySet()) {
                    String key = entry.getKey();
                    // Each value is the set's bracketed toString, such as "[a, b]", with one fixed
                    // marker string removed.
                    String value = entry.getValue().toString().replace("@ERWIN@", "");
                    expropMap.put(key, value);
                }

                for (Map.Entry<String, List<String>> entry : universeLineageMap.entrySet()) {
                    String sourceTableName = entry.getKey();
                    List<String> getcolumnList = entry.getValue();
                    for (String getcolumns : getcolumnList) {
                        // Universe entries are "name~type~id"; only the name and type are used,
                        // and the name also becomes the ReportWid column name.
                        sourceColumn = getcolumns.split("~")[0];
                        sourcedatatype = getcolumns.split("~")[1];
                        mapSpecRow.setSourceSystemName(sourceSystemName);
                        mapSpecRow.setSourceSystemEnvironmentName(sourceEnvironmentName);
                        mapSpecRow.setSourceTableName(sourceTableName);
                        mapSpecRow.setSourceColumnName(sourceColumn);
                        mapSpecRow.setSourceColumnDatatype(sourcedatatype);
                        mapSpecRow.setTargetSystemName(targetSystemName);
                        mapSpecRow.setTargetSystemEnvironmentName(targetEnvironmentName);
                        mapSpecRow.setTargetTableName("ReportWid");
                        mapSpecRow.setTargetColumnName(sourceColumn);
                        mapSpecRow.setTargetColumnDatatype(sourcedatatype);
                        mapspecList.add(mapSpecRow);
                        mapObj.setMappingSpecifications(mapspecList);
                        mapObj.setSubjectId(Integer.parseInt(subjectId));
                        mapSpecRow = new MappingSpecificationRow();
                    }
                }
                ArrayList<MappingSpecificationRow> mapspecrow = mapObj.getMappingSpecifications();
                LinkedList<String> reportLinagelist = new LinkedList<String>();
                Iterator<MappingSpecificationRow> iterator = mapspecrow.iterator();
                while (iterator.hasNext()) {
                    MappingSpecificationRow next = iterator.next();
                    String gettargetcolumn = next.getTargetColumnName();
                    String gettargetdatatype = next.getTargetColumnDatatype();
                    // The lookup works because ReportWid columns carry the universe dimension
                    // names and report dictionary keys were stripped to the part after the dot.
                    // For example, a universe row "Revenue" of type Numeric and a report entry
                    // "Revenue~Decimal" give "Revenue~Numeric$Revenue~Decimal". That string
                    // becomes the row ReportWid.Revenue (Numeric) to reportName.Revenue (Decimal).
                    String repoColumnDatatype = reportLinageMap.get(gettargetcolumn);
                    if (repoColumnDatatype != null && !repoColumnDatatype.isEmpty()) {
                        reportLinagelist.add(gettargetcolumn + "~" + gettargetdatatype + "$" + repoColumnDatatype);
                    }
                }
                for (String extremeTargetinfo : reportLinagelist) {
                    String sourceinfo = extremeTargetinfo.split("\\$")[0];
                    String sourcecolumn = sourceinfo.split("~")[0];
                    String sourceDatatype = sourceinfo.split("~")[1];
                    String reportdatatype = extremeTargetinfo.split("\\$")[1];
                    String targetcolumn = reportdatatype.split("~")[0];
                    String targetDatatype = reportdatatype.split("~")[1];
                    mapSpecRow.setSourceSystemName(targetSystemName);
                    mapSpecRow.setSourceSystemEnvironmentName(targetEnvironmentName);
                    mapSpecRow.setSourceTableName("ReportWid");
                    mapSpecRow.setSourceColumnName(sourcecolumn);
                    mapSpecRow.setSourceColumnDatatype(sourceDatatype);
                    mapSpecRow.setTargetSystemName("SAP BO");
                    mapSpecRow.setTargetSystemEnvironmentName("Presentation Layer");
                    mapSpecRow.setTargetTableName(reportName);
                    mapSpecRow.setTargetColumnName(targetcolumn);
                    mapSpecRow.setTargetColumnDatatype(targetDatatype);
                    mapspecList.add(mapSpecRow);
                    mapObj.setMappingSpecifications(mapspecList);
                    mapSpecRow = new MappingSpecificationRow();
                }
                int mapId = maputil.getMappingId(Integer.parseInt(subjectId), reportName, Node.NodeType.MM_SUBJECT);
                Map<String, String> extdprop = new HashMap<>();
                String universeName = uni_idandNameMap.get(dataSourceid);
                extdprop.put("Report", reportName);

                extdprop.put("BusinessObj", universeName);

                // expropMap merges the parsed query key values with the Report and BusinessObj
                // entries. It is used only when a version is made; on creation the two groups are
                // stored separately.
                expropMap.putAll(extdprop);

                // The mapping is created only if it is not found (0 or -1). Only then are the
                // Report/BusinessObj values and the parsed key values attached to it.
                if (mapId == 0 || mapId == -1) {
                    response = maputil.createMapping(mapObj).getStatusMessage();
                    sb.append(reportName + " : " + response + "\n");
                    mapId = maputil.getMappingId(Integer.parseInt(subjectId), reportName, Node.NodeType.MM_SUBJECT);
                    keyvalueutil.addKeyValueMap(extdprop, "8", "" + mapId);
                    KeyValueUtility.addKeyValues(mapId, keyValuesMap, keyvalueutil);
                }
                mapId = maputil.getMappingId(Integer.parseInt(subjectId), reportName, Node.NodeType.MM_SUBJECT);
                com.ads.api.beans.mm.Mapping oldmapObj = maputil.getMapping(mapId);
                String mapCreatedDate = oldmapObj.getAuditHistory().getLastModifiedDate().toString();
                ArrayList<MappingSpecificationRow> mapspecs = mapObj.getMappingSpecifications();
                LOGGER.info("mapCreatedDate---->" + mapCreatedDate);
                Date reportDate = sdf.parse(recordCreatedDate);
                Date mapDate = simpleDateFormat.parse(mapCreatedDate);
                // A version is made only when the report's updated time is strictly later than the
                // mapping's last-modified time. A date text that does not match either pattern
                // throws a ParseException, which is only logged.
                if (reportDate.compareTo(mapDate) > 0 && mapId != -1) {
                    com.ads.api.beans.mm.Mapping version = creatingMapVersion(projectid, reportName, Integer.parseInt(subjectId), mapspecs, keyvalueutil, maputil, expropMap);
                    LOGGER.info("Version created");
                    sb.append(reportName + (version != null ? ": Version created \n" : ": Version not created \n"));
                } else if (reportDate.compareTo(mapDate) < 0) {
                    LOGGER.info("Version not required");
                } else if (reportDate.compareTo(mapDate) == 0) {
                    LOGGER.info("Both dates are equal");
                }
            }
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(SAPWi_mapv2.class.getName()).log(Level.SEVERE, null, ex);
            LOGGER.error(ex.getMessage());
        }
        return response + "~" + reportName;
    }

    /**
     * Ensures the chain project, parent subject, subject and final folder exists, and returns
     * "projectId##subId" for the final folder. On an exception it still returns the ids reached so
     * far, which are 0 for any step not completed.
     */
    public String createFolderStructure(MappingManagerUtil maputil, String projectName, String parSubName, String subjectName, String finalfolder) {
        RequestStatus rs = new RequestStatus();
        int projectId = 0;
        int parentSubId = 0, subId = 0;
        try {
            Project project = new Project();
            // Each run of non-letter characters becomes one space, so "BI-Reports 2" becomes "BI
            // Reports ". This cleaned name is used for every lookup and creation, not the name
            // passed in.
            String pjName = projectName.replaceAll("[^a-zA-Z]+", " ");
            if (maputil.getProject(pjName) == null) {
                project.setProjectName(pjName);
                rs = maputil.createProject(project);
            }
            projectId = maputil.getProjectId(pjName);
            parentSubId = createParentSubject(maputil, pjName, projectId, parSubName);
            // createSubject is called whether or not the subject already exists, and the id is
            // then looked up by name under the parent.
            rs = maputil.createSubject(projectId, parentSubId, subjectName);
            parentSubId = maputil.getSubjectId(parentSubId, Node.NodeType.MM_SUBJECT, subjectName);
            rs = maputil.createSubject(projectId, parentSubId, finalfolder);
            subId = maputil.getSubjectId(parentSubId, Node.NodeType.MM_SUBJECT, finalfolder);
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.error(e.getMessage());
        }
        return projectId + "##" + subId;
    }

    /**
     * Looks up the top-level subject by project and subject name, creates it when the lookup gives
     * 0 or -1, and returns the id found afterwards. Errors are logged, and the method then returns
     * 0 or the last id it read.
     */
    public int createParentSubject(MappingManagerUtil maputil, String projectName, int projectId, String parSubName) {
        int parentSubId = 0;
        try {

            parentSubId = maputil.getSubjectId(projectName, parSubName);
            if (parentSubId == 0 || parentSubId == -1) {
                Subject sub = new Subject();
                sub.setSubjectName(parSubName);
                sub.setProjectId(projectId);
                maputil.createSubject(sub);
                parentSubId = maputil.getSubjectId(projectName, parSubName);
            } else {
                parentSubId = maputil.getSubjectId(projectName, parSubName);
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            e.printStackTrace();
        }
        return parentSubId;
    }

    /**
     * Writes a header, a separator line and one "project|folder|map|table" line per entry to
     * filePath/fileName_catTimeStamp.txt, and adds each line to nonsyncSet. Entries must hold four
     * "~"-separated parts in the order project, map, folder, table. The second and third parts are
     * swapped into the Folder-Name and Map-Name columns.
     */
    public void writeUnsyncTableDataToFile(String filePath, String catTimeStamp, String fileName, ArrayList<String> arr) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(filePath + "/" + fileName + "_" + catTimeStamp + ".txt");
            String headerData = "Project-Name|Folder-Name|Map-Name|Table-Name";
            writer.write(headerData + System.lineSeparator());
            writer.write("=============================================" + System.lineSeparator());
            for (String str : arr) {
                String[] spiltData = str.split("~");
                String tableName = spiltData[3];
                String folderName = spiltData[2];
                String mapName = spiltData[1];
                String projectName = spiltData[0];
                str = projectName+"|"+folderName+"|"+mapName+"|"+tableName;
                writer.write(str + System.lineSeparator());
                nonsyncSet.add(str + System.lineSeparator());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // If the FileWriter could not be opened, writer is null. close then throws a
                // NullPointerException, which the inner catch absorbs.
                writer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Get All the versions of Mapping.
     */
    public List<Float> getMappingVersions(int parentSubectId, String mapName, MappingManagerUtil mappingManagerUtil) {
        List<Float> mapVersionList = new ArrayList<Float>();
        try {
            ArrayList<com.ads.api.beans.mm.Mapping> mappings = mappingManagerUtil.getMappings(parentSubectId, Node.NodeType.MM_SUBJECT);
            if (!mappings.isEmpty()) {
                for (int map = 0; map < mappings.size(); map++) {
                    String mappingName = mappings.get(map).getMappingName();
                    float mappingVersion = mappings.get(map).getMappingSpecVersion();
                    if (mapName.equalsIgnoreCase(mappingName)) {
                        mapVersionList.add(mappingVersion);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            if ("Invalid ProjectId".equalsIgnoreCase(e.getMessage())) {

            }
        }
        return mapVersionList;
    }

    /**
     * Creating the version of mapping.
     */
    public com.ads.api.beans.mm.Mapping creatingMapVersion(int projectId, String mappingName, int parentSubectId, ArrayList<MappingSpecificationRow> mapspecList, KeyValueUtil keyValueUtil, MappingManagerUtil mappingManagerUtil, Map<String, String> extendedprop) {
        com.ads.api.beans.mm.Mapping latestMappingObj = null;
        List<Float> latestMappingVersion = null;
        List<Float> latestMapVersion = null;

        float updateMappingVersion = 0f;
        float latestMapV = 0;
        StringBuilder message = new StringBuilder();
        try {
            latestMappingVersion = getMappingVersions(parentSubectId, mappingName, mappingManagerUtil);

            // The list's last element is taken as the current version, so this relies on
            // getMappings listing versions in ascending order.
            updateMappingVersion = latestMappingVersion.get(latestMappingVersion.size() - 1);
            com.ads.api.beans.mm.Mapping mappingObj = mappingManagerUtil.getMapping(parentSubectId, Node.NodeType.MM_SUBJECT, mappingName, updateMappingVersion);
            int mappId = mappingObj.getMappingId();
            mappingObj.setProjectId(projectId);
            mappingObj.setSubjectId(parentSubectId);
            mappingObj.setMappingId(mappId);
            mappingObj.setChangedDescription("Mapping " + mappingName + " changed! as Version Done: " + updateMappingVersion);
            String status = mappingManagerUtil.versionMapping(mappingObj).getStatusMessage();
            message.append(status + "\n");
            latestMapVersion = getMappingVersions(parentSubectId, mappingName, mappingManagerUtil);
            latestMapV = latestMapVersion.get(latestMapVersion.size() - 1);
            latestMappingObj = mappingManagerUtil.getMapping(parentSubectId, Node.NodeType.MM_SUBJECT, mappingName, latestMapV);
            int latestMapId = latestMappingObj.getMappingId();
            // The specifications and key values copied into the new version are removed first, so
            // only the rows and properties passed in remain on it.
            mappingManagerUtil.deleteMappingSpecifications(latestMapId);
            keyValueUtil.deleteKeyValues("8", latestMapId + "");
            keyValueUtil.addKeyValueMap(extendedprop, "8", latestMapId + "");
            message.append(mappingManagerUtil.addMappingSpecifications(latestMapId, mapspecList).getStatusMessage() + "\n");

        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            StringWriter exceptionLog = new StringWriter();
            e.printStackTrace(new PrintWriter(exceptionLog));
            message.append("Exception In creatingMapVersion() \n" + exceptionLog.toString());
            message.append("\n ================================");
        }
        return latestMappingObj;
    }

    /**
     * Each entry is "system###environment". The first pair whose system holds the table
     * "dbo."+tableName (id other than -1) is returned as "system~environment", and "" means no
     * entry matched. For example, ["Sales###Prod", "Sales###Dev"] with table "Orders" checks Prod
     * first. A failing lookup, or an entry without "###", is logged and the next entry is tried.
     */
    public static String getEnvDetails(List<String> sysEnvDetails, String tableName, SystemManagerUtil smUtil) {
        for (int i = 0; i < sysEnvDetails.size(); i++) {
            String[] sysEnvDetail = sysEnvDetails.get(i).split("###");
            try {
                int tableId = smUtil.getTableId(sysEnvDetail[0], sysEnvDetail[1], "dbo." + tableName);
                if (tableId != -1) {
                    return sysEnvDetail[0] + "~" + sysEnvDetail[1];
                }
            } catch (Exception e) {
                LOGGER.error("Exception Occured at MetaDataSync inside updateTableDetails()>>", e);
            }
        }
        return "";
    }
}
