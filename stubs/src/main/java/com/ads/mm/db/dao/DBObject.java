// Part of the stand-in for the host platform's SDK (not the real SDK): the attributes that a
// DBTable or DBColumn is given, kept by name so the loader can store them in the repository.
package com.ads.mm.db.dao;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class DBObject {

	private final String name;
	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

	protected DBObject(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	protected void set(String attribute, Object value) {
		attributes.put(attribute, value);
	}

	public void setCreatedBy(String createdBy) {
		set("createdBy", createdBy);
	}

	public void setLastModifiedBy(String lastModifiedBy) {
		set("lastModifiedBy", lastModifiedBy);
	}

	public void setUsedInGapAnalysis(String usedInGapAnalysis) {
		set("usedInGapAnalysis", usedInGapAnalysis);
	}

	public void setUserDefined1(String userDefined1) {
		set("userDefined1", userDefined1);
	}

	public void setUserDefined2(String userDefined2) {
		set("userDefined2", userDefined2);
	}

	public void setUserDefined3(String userDefined3) {
		set("userDefined3", userDefined3);
	}

	public void setUserDefined4(String userDefined4) {
		set("userDefined4", userDefined4);
	}

	public void setUserDefined5(String userDefined5) {
		set("userDefined5", userDefined5);
	}

	public void setUserDefined6(String userDefined6) {
		set("userDefined6", userDefined6);
	}

	public void setUserDefined7(String userDefined7) {
		set("userDefined7", userDefined7);
	}

	public void setUserDefined8(String userDefined8) {
		set("userDefined8", userDefined8);
	}

	public void setUserDefined9(String userDefined9) {
		set("userDefined9", userDefined9);
	}

	public void setUserDefined10(String userDefined10) {
		set("userDefined10", userDefined10);
	}
}
