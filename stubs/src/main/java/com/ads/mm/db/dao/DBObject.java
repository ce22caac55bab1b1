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
}
