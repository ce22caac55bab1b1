// Stand-in for the host platform's SDK (not the real SDK): only what the connectors call. Key-values
// are kept in the shared in-memory Repository by object type and object id.
package com.ads.api.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class KeyValueUtil {

	public KeyValueUtil(String authToken) {
	}

	private static String key(String objectType, String objectId) {
		return objectType + ":" + objectId;
	}

	public Map<String, String> getKeyValues(String objectType, String objectId) {
		return new LinkedHashMap<String, String>(Repository.current.keyValues.getOrDefault(key(objectType, objectId),
				new LinkedHashMap<String, String>()));
	}

	public void addKeyValueMap(Map<String, String> keyValues, String objectType, String objectId) {
		Repository.current.keyValues.computeIfAbsent(key(objectType, objectId), k -> new LinkedHashMap<String, String>())
				.putAll(keyValues);
	}

	public void deleteKeyValues(String objectType, String objectId) {
		Repository.current.keyValues.remove(key(objectType, objectId));
	}
}
