package com.altevio.psql.utilities.core.v9;

import com.altevio.psql.utilities.core.ITableModel;
import com.altevio.psql.utilities.core.NotFoundException;
import com.altevio.psql.utilities.core.util.SQLTypes;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The type of one column: a data type with the values of its creation parameters (length,
 * precision, scale) and of its settable attributes (NULLABLE, CASE_SENSITIVE).
 */
public class TypeModel implements ITableModel.Column.Type
{
	private final DataTypeDefinition definition;
	/** key -> AttributeModel; the creation parameters first, in their order */
	private final Map attributes = new LinkedHashMap();

	TypeModel(DataTypeDefinition definition)
	{
		this.definition = definition;
		for (Iterator it = definition.required.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			attributes.put(entry.getKey(), new AttributeModel((String) entry.getValue()));
		}
		for (Iterator it = definition.attributes.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			attributes.put(entry.getKey(), new AttributeModel((String) entry.getValue()));
		}
	}

	TypeModel(TypeModel source)
	{
		this.definition = source.definition;
		for (Iterator it = source.attributes.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			attributes.put(entry.getKey(), new AttributeModel(((AttributeModel) entry.getValue()).value));
		}
	}

	public String getName()
	{
		return definition.getName();
	}

	public ITableModel.Column.Type.Attribute getAttribute(String key) throws NotFoundException
	{
		AttributeModel attribute = (AttributeModel) attributes.get(key);
		if (attribute == null)
			throw new NotFoundException("Type " + getName() + " has no attribute " + key);
		return attribute;
	}

	/**
	 * The type part of a column definition, starting with a blank: the type name with its
	 * creation parameters, the default, NOT NULL for a column that is not nullable and CASE for
	 * one that is not case sensitive. Example: ' CHAR(20) DEFAULT ''abc'' NOT NULL'.
	 */
	String getCreateTableStatement(String defaultValue)
	{
		StringBuffer text = new StringBuffer(" ");
		text.append(getName());
		StringBuffer parameters = new StringBuffer();
		for (Iterator it = definition.required.keySet().iterator(); it.hasNext();)
		{
			String value = ((AttributeModel) attributes.get(it.next())).value;
			if (value == null || value.length() == 0)
				continue;
			if (parameters.length() > 0)
				parameters.append(",");
			parameters.append(value);
		}
		if (parameters.length() > 0)
			text.append("(").append(parameters).append(")");
		if (defaultValue != null)
			text.append(" DEFAULT ").append(literal(defaultValue));
		if (String.valueOf(false).equals(value("NULLABLE")))
			text.append(" NOT NULL");
		if (String.valueOf(false).equals(value("CASE_SENSITIVE")))
			text.append(" CASE");
		return text.toString();
	}

	/**
	 * True when both have the same attribute values.
	 */
	boolean compare(TypeModel other)
	{
		if (!attributes.keySet().equals(other.attributes.keySet()))
			return false;
		for (Iterator it = attributes.keySet().iterator(); it.hasNext();)
		{
			Object key = it.next();
			String a = ((AttributeModel) attributes.get(key)).value;
			String b = ((AttributeModel) other.attributes.get(key)).value;
			if (a == null ? b != null : !a.equals(b))
				return false;
		}
		return true;
	}

	public static boolean containsNonAsciiChar(String text)
	{
		for (int i = 0; i < text.length(); i++)
		{
			if (text.charAt(i) > 0x7F)
				return true;
		}
		return false;
	}

	private String value(String key)
	{
		AttributeModel attribute = (AttributeModel) attributes.get(key);
		return attribute == null ? null : attribute.value;
	}

	/**
	 * Numbers and bits are written as they are, other values as string literals.
	 */
	private String literal(String value)
	{
		String type = getName().toUpperCase();
		if (SQLTypes.isNumericalType(type) || SQLTypes.isBitType(type))
			return value;
		return "'" + value.replace("'", "''") + "'";
	}

	private static class AttributeModel implements ITableModel.Column.Type.Attribute
	{
		String value;

		AttributeModel(String value)
		{
			this.value = value;
		}

		public String getValue()
		{
			return value;
		}

		public void setValue(String value)
		{
			this.value = value;
		}
	}
}
