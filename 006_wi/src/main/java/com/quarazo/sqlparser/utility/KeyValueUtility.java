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
     * Each non-empty detail becomes one key-value of the mapping (object type "8"), its values
     * joined with ", ".
     */
    public static void addKeyValues(int mapId, LinkedHashMap<String, HashSet<String>> keyValuesDetailsMap,
            KeyValueUtil keyValueUtil) {
        Map<String, String> keyValues = new LinkedHashMap<String, String>();
        for (Map.Entry<String, HashSet<String>> entry : keyValuesDetailsMap.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                keyValues.put(entry.getKey(), String.join(", ", entry.getValue()));
            }
        }
        keyValueUtil.addKeyValueMap(keyValues, "8", String.valueOf(mapId));
    }
}
