package com.altevio.psql.utilities.core.v9;

import com.altevio.psql.utilities.core.IDataType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A data type the database reports (one row of the type information). Attributes are the
 * settable properties of a column of the type with their defaults (NULLABLE, CASE_SENSITIVE);
 * required attributes are the creation parameters written after the type name, in order (length,
 * precision, scale); informational attributes describe the type only.
 */
class DataTypeDefinition implements IDataType
{
	private final String name;
	final Map informational = new LinkedHashMap();
	final Map attributes = new LinkedHashMap();
	final Map required = new LinkedHashMap();

	DataTypeDefinition(String typeName)
	{
		this.name = typeName;
	}

	public String getName()
	{
		return name;
	}

	void addInformationalAttribute(String key)
	{
		informational.put(key, String.valueOf(true));
	}

	void addInformationalAttribute(String key, String value)
	{
		informational.put(key, value);
	}

	void addAttribute(String key, String defaultValue)
	{
		attributes.put(key, defaultValue);
	}

	void addRequiredAttribute(String key, String defaultValue)
	{
		required.put(key.trim(), defaultValue);
	}

	/**
	 * A type model of this type, for the given column, with the default values.
	 */
	TypeModel instantiate(ColumnModel column, Table table)
	{
		return new TypeModel(this);
	}
}
