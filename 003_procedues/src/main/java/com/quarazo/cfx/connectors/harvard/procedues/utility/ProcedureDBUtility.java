/*
 * Builds connection records for the Oracle databases registered in a system manager. The entry
 * method hands off to getEnvironments, which takes either every system or the comma-named ones and
 * walks each system's environments. It keeps the environments whose database type is Oracle in any
 * letter case, decrypts flagged passwords, and wraps the URL, user, password, database name and
 * host in ProcedureDB objects. Failures are logged, and whatever was collected up to that point is
 * returned.
 */
package com.quarazo.cfx.connectors.harvard.procedues.utility;

import com.ads.api.beans.sm.SMEnvironment;
import com.ads.api.beans.sm.SMSystem;
import com.ads.api.util.SystemManagerUtil;
import com.analytix.mm.util.CryptoLibrary;
import com.quarazo.cfx.connectors.harvard.procedues.ProcedureDB;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ProcedureDBUtility {

	private static final Logger logger = Logger.getLogger(ProcedureDBUtility.class);
	
	public List<ProcedureDB> startExecution(SystemManagerUtil systemManagerUtil, String systemName) {
		return getEnvironments(systemManagerUtil, systemName);
	}
	
	public List<ProcedureDB> getEnvironments(SystemManagerUtil systemManagereUtil, String systemName) {

		List<ProcedureDB> procedureDBList = new ArrayList<ProcedureDB>();
		
		ArrayList<SMSystem> listOfSystems = null;
		CryptoLibrary cryptoLibrary = new CryptoLibrary();
		
		try {
			listOfSystems = systemManagereUtil.getSystems();
			
			// A null name throws here and the catch below logs it, so an empty list comes back; an
			// empty name keeps every system.
			if (!systemName.isEmpty()) {
				listOfSystems = getSystemsByName(systemManagereUtil, systemName);
			}
			for (SMSystem smSystem : listOfSystems) {

				int systemId = smSystem.getSystemId();
				ArrayList<SMEnvironment> listofEnvironments = systemManagereUtil.getEnvironments(systemId);

				for (SMEnvironment smEnvironment : listofEnvironments) {

					if (smEnvironment.getDatabaseType().equalsIgnoreCase("Oracle")) {
						String userName = smEnvironment.getDatabaseUserName();
						String password = smEnvironment.getDatabasePassword();
						String envDatabaseHost = smEnvironment.getDatabaseIPAddress();
						// Empty passwords skip decryption even when they are flagged as encrypted.
						if (!"".equals(password) && smEnvironment.isPasswordEncrypted()) {
							password = cryptoLibrary.decrypt(password);
						}

						String envDatabaseName = smEnvironment.getDatabaseName();
						String dbUrl = smEnvironment.getDatabaseURL();
						procedureDBList.add(new ProcedureDB(dbUrl, userName, password, envDatabaseName, envDatabaseHost));
					}
				}

			}

		} catch (Exception e) {
			logger.error("getEnvironments : {}" , e);
		}
		return procedureDBList;
	}

	/**
	 * Splits on commas without trimming, so "A, B" looks up "A" and " B"; a failed lookup ends the
	 * loop and returns the systems found before it.
	 */
	public ArrayList<SMSystem> getSystemsByName(SystemManagerUtil systemManagerUtil, String systemName) {

		ArrayList<SMSystem> listOfSystems = new ArrayList<SMSystem>();

		try {

			String[] splitSystemNames = systemName.split(",");

			for (String sysName : splitSystemNames) {
				listOfSystems.add(systemManagerUtil.getSystem(sysName));
			}

		} catch (Exception ex) {
		logger.error("getSystems : {} ",ex);
		}
		return listOfSystems;
	}

}
