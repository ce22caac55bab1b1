// Stand-in for the host platform's SDK (not the real SDK): it keeps the properties of an
// environment's last metadata load as key-values of object type "SM_ENVIRONMENT".
package com.icc.systemmanager.util;

import com.ads.api.util.KeyValueUtil;
import com.ads.mm.db.dao.DBEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

public class SystemEnvironmentHelper {

	public void saveProperties(int systemId, DBEnvironment environment, String userId, String filePath, boolean doInserts,
			boolean updateExistingMode, boolean updateUpload, boolean freshUpload, boolean deleteMissing, boolean handleCodeValues,
			boolean handleKeyValues, boolean handleIndexes, boolean updateMetadataProperties, boolean defaultTemplateImportType,
			String importType) {
		Map<String, String> properties = new LinkedHashMap<String, String>();
		properties.put("Import Type", importType);
		properties.put("Import File", filePath);
		properties.put("Imported By", userId);
		properties.put("Update Existing", String.valueOf(updateExistingMode));
		new KeyValueUtil(null).addKeyValueMap(properties, "SM_ENVIRONMENT", String.valueOf(environment.getEnvironmentId()));
	}
}
