// Stand-in for the host platform's SDK (not the real SDK): only what the connectors call.
package com.ads.api.beans.mm;

public class Subject {

	private int subjectId;
	private int projectId;
	/** 0 for a subject directly under the project. */
	private int parentSubjectId;
	private String subjectName;

	public int getSubjectId() {
		return subjectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public int getProjectId() {
		return projectId;
	}

	public int getParentSubjectId() {
		return parentSubjectId;
	}

	public void setParentSubjectId(int parentSubjectId) {
		this.parentSubjectId = parentSubjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}
}
