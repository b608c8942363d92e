/*
 * Hibernate UserType that stores a Map as JSON text in a CLOB column, converting with Gson on
 * every read and write. Datasource registers it for Map-typed properties. Snapshots for dirty
 * checking, merges and cache reads all go through deepCopy, which either copies a Map's entries
 * into a new HashMap or parses a JSON string. disassemble turns the value into a JSON string, and
 * assemble sends that string back through deepCopy's String branch.
 */
package com.valnoria.utilities.os4690utilities.datasource.resources;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.usertype.UserType;

public class JsonMap implements UserType {

	private static final int[] SQL_TYPES = { Types.CLOB };
	private static Logger log = LogManager.getLogger(JsonMap.class);

	@Override
	public int[] sqlTypes() {
		return SQL_TYPES;
	}

	@Override
	public Class<?> returnedClass() {
		return Map.class;
	}

	@Override
	public boolean equals(Object x, Object y) throws HibernateException {
		boolean response = false;
		if (x == null) {
			response = y == null;
		} else {
			response = x.equals(y);
		}
		return response;
	}

	@Override
	public int hashCode(Object x) throws HibernateException {
		return x.hashCode();
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, SessionImplementor session, Object owner) throws HibernateException, SQLException {
		// Only the first column name is parsed; the loop below just logs each column.
		Map<String, String> response = null;
		log.debug("ResultSet null: " + rs.wasNull());
		for (String name : names) {
			log.debug(name + " - " + rs.getString(name));
		}
		if (!rs.wasNull()) {
			try {
				String json = rs.getString(names[0]);
				log.debug(json);
				Gson gson = new GsonBuilder().setPrettyPrinting().create();
				// Parsing into a raw Map turns JSON numbers into Doubles, so {"n":1} reads back
				// with the value 1.0.
				response = gson.fromJson(json, Map.class);
			} catch (Exception e) {
				throw new HibernateException("error parseando json: " + e.getLocalizedMessage(), e);
			}
		}
		log.debug("get MAP: " + response);
		return response;
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index, SessionImplementor session) throws HibernateException, SQLException {
		if (value == null) {
			// A null map is stored as SQL NULL of the CLOB type.
			st.setNull(index, SQL_TYPES[0]);
		} else {
			// If serialization throws, the error is logged and this initial value is written
			// instead.
			String stringValue = "";
			try {

				Gson gson = new GsonBuilder().setPrettyPrinting().create();
				stringValue = gson.toJson(value);
				log.debug(stringValue);
			} catch (Exception e) {
				log.error(e.getLocalizedMessage(), e);
			}
			st.setString(index, stringValue);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object deepCopy(Object value) throws HibernateException {
		Map<String, String> response = null;
		if (value == null) {
			response = null;
		} else {
			System.out.println(value);
			// The copy is shallow: nested values are shared with the original. A value that is
			// neither a Map nor a String yields null.
			if (value instanceof Map) {
				response = new HashMap<String, String>();
				response.putAll((Map<String, String>) value);
			} else if (value instanceof String) {
				Gson gson = new GsonBuilder().setPrettyPrinting().create();
				response = gson.fromJson((String) value, Map.class);
			}

		}
		return response;
	}

	@Override
	public boolean isMutable() {
		// Being mutable makes Hibernate keep a deepCopy snapshot and compare it with equals to
		// detect changes.
		return true;
	}

	@Override
	public Serializable disassemble(Object value) throws HibernateException {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		// The JSON string serves as the cached form, since String is Serializable.
		return gson.toJson(value);
	}

	@Override
	public Object assemble(Serializable cached, Object owner) throws HibernateException {
		return deepCopy(cached);
	}

	@Override
	public Object replace(Object original, Object target, Object owner) throws HibernateException {
		// The target is ignored; the merged value is a fresh copy of the original.
		return deepCopy(original);
	}
}
