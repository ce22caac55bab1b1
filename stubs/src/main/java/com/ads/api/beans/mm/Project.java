// Stand-in for the host platform's SDK (not the real SDK): only what the connectors call.
package com.ads.api.beans.mm;

public class Project {

	private int projectId;
	private String projectName;

	public int getProjectId() {
		return projectId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}
}
