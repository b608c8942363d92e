/*
 * Holds a Long id and a map of string attributes. The empty constructor and setters let Hibernate
 * build an Item when it loads a row, and the two-argument constructor is how the tests make rows
 * to save. The map is kept as given, null included, with no copy.
 */
package com.valnoria.utilities.os4690utilities.datasource;

import java.util.Map;

/**
 * Entity of the test database, mapped by Item.hbm.xml.
 */
public class Item {

	private Long id;
	private Map<String, String> attributes;

	public Item() {
	}

	public Item(Long id, Map<String, String> attributes) {
		this.id = id;
		this.attributes = attributes;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}
}
