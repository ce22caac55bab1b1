// Stand-in for the host platform's SDK (not the real SDK): only what the connectors call.
package com.ads.api.beans.sm;

public class SMEnvironment {

	public enum DatabaseType {
		Oracle, SqlServer
	}

	private int environmentId;
	private int systemId;
	private String systemEnvironmentName;
	private String systemEnvironmentType;
	private DatabaseType environmentType;
	private String databaseType;
	private String databaseDriver;
	private String databaseIPAddress;
	private String databaseName;
	private String databaseURL;
	private String databaseUserName;
	private String databasePassword;
	private String databasePort;
	private boolean passwordEncrypted;
	private String fieldDelimiter;
	private String rowDelimiter;
	private int noOfPartitions;
	private int maximumNoOfConnectionsPerPartition;
	private int minimumNoOfConnectionsPerPartition;

	public int getEnvironmentId() {
		return environmentId;
	}

	public void setSystemId(int systemId) {
		this.systemId = systemId;
	}

	public String getSystemEnvironmentName() {
		return systemEnvironmentName;
	}

	public void setSystemEnvironmentName(String systemEnvironmentName) {
		this.systemEnvironmentName = systemEnvironmentName;
	}

	public void setSystemEnvironmentType(String systemEnvironmentType) {
		this.systemEnvironmentType = systemEnvironmentType;
	}

	public void setEnvironmentType(DatabaseType environmentType) {
		this.environmentType = environmentType;
	}

	public String getDatabaseType() {
		return databaseType;
	}

	public void setDatabaseType(String databaseType) {
		this.databaseType = databaseType;
	}

	public void setDatabaseDriver(String databaseDriver) {
		this.databaseDriver = databaseDriver;
	}

	public String getDatabaseIPAddress() {
		return databaseIPAddress;
	}

	public void setDatabaseIPAddress(String databaseIPAddress) {
		this.databaseIPAddress = databaseIPAddress;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public String getDatabaseURL() {
		return databaseURL;
	}

	public void setDatabaseURL(String databaseURL) {
		this.databaseURL = databaseURL;
	}

	public String getDatabaseUserName() {
		return databaseUserName;
	}

	public void setDatabaseUserName(String databaseUserName) {
		this.databaseUserName = databaseUserName;
	}

	public String getDatabasePassword() {
		return databasePassword;
	}

	public void setDatabasePassword(String databasePassword) {
		this.databasePassword = databasePassword;
	}

	public void setDatabasePort(String databasePort) {
		this.databasePort = databasePort;
	}

	public boolean isPasswordEncrypted() {
		return passwordEncrypted;
	}

	public void setFieldDelimiter(String fieldDelimiter) {
		this.fieldDelimiter = fieldDelimiter;
	}

	public void setRowDelimiter(String rowDelimiter) {
		this.rowDelimiter = rowDelimiter;
	}

	public void setNoOfPartitions(int noOfPartitions) {
		this.noOfPartitions = noOfPartitions;
	}

	public void setMaximumNoOfConnectionsPerPartition(int maximumNoOfConnectionsPerPartition) {
		this.maximumNoOfConnectionsPerPartition = maximumNoOfConnectionsPerPartition;
	}

	public void setMinimumNoOfConnectionsPerPartition(int minimumNoOfConnectionsPerPartition) {
		this.minimumNoOfConnectionsPerPartition = minimumNoOfConnectionsPerPartition;
	}

	public void setEnvironmentId(int environmentId) {
		this.environmentId = environmentId;
	}

	public int getSystemId() {
		return systemId;
	}
}
