package com.quarazo.sqlparser.utility;

import com.ads.api.util.KeyValueUtil;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stores query details on a mapping as its extended properties.
 */
public class KeyValueUtility {

    /**
     * Each detail becomes one key-value of the mapping (object type "8"), its values written as
     * SAPWi_mapv2 writes them for a new version.
     */
    public static void addKeyValues(int mapId, LinkedHashMap<String, HashSet<String>> keyValuesDetailsMap,
            KeyValueUtil keyValueUtil) {
        Map<String, String> keyValues = new LinkedHashMap<String, String>();
        for (Map.Entry<String, HashSet<String>> entry : keyValuesDetailsMap.entrySet()) {
            keyValues.put(entry.getKey(), entry.getValue().toString().replace("@ERWIN@", ""));
        }
        keyValueUtil.addKeyValueMap(keyValues, "8", String.valueOf(mapId));
    }
}
