// Stand-in for the host platform's SDK (not the real SDK): only what the connectors call.
// Bean properties bind with Jackson, as the connectors read and write mapping JSON.
package com.ads.api.beans.mm;

import com.ads.api.beans.common.AuditHistory;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Mapping {

	private int mappingId;
	private String mappingName;
	private int projectId;
	private int subjectId;
	private float mappingSpecVersion;
	private String changedDescription;
	private AuditHistory auditHistory;
	private ArrayList<MappingSpecificationRow> mappingSpecifications = new ArrayList<MappingSpecificationRow>();

	public int getMappingId() {
		return mappingId;
	}

	public void setMappingId(int mappingId) {
		this.mappingId = mappingId;
	}

	public String getMappingName() {
		return mappingName;
	}

	public void setMappingName(String mappingName) {
		this.mappingName = mappingName;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public float getMappingSpecVersion() {
		return mappingSpecVersion;
	}

	public void setMappingSpecVersion(float mappingSpecVersion) {
		this.mappingSpecVersion = mappingSpecVersion;
	}

	public String getChangedDescription() {
		return changedDescription;
	}

	public void setChangedDescription(String changedDescription) {
		this.changedDescription = changedDescription;
	}

	public AuditHistory getAuditHistory() {
		return auditHistory;
	}

	public void setAuditHistory(AuditHistory auditHistory) {
		this.auditHistory = auditHistory;
	}

	public ArrayList<MappingSpecificationRow> getMappingSpecifications() {
		return mappingSpecifications;
	}

	public void setMappingSpecifications(ArrayList<MappingSpecificationRow> mappingSpecifications) {
		this.mappingSpecifications = mappingSpecifications;
	}
}
