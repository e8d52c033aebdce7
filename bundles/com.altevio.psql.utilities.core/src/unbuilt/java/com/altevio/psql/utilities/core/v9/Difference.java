package com.altevio.psql.utilities.core.v9;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * 
 * This is a class to hold and instruct the returned differences between
 * two tables.
 * 
 *
 */
public class Difference
{
	private Vector additions;
	private Vector removals;
	private Vector changedFields;

	Difference()
	{
		additions = new Vector();
		removals = new Vector();
		changedFields = new Vector();
	}

	/**
	 * @return an array of additions to make
	 */
	ModelComparisonInfo[] getAdditons()
	{
		ModelComparisonInfo[] returnVal = new ModelComparisonInfo[additions.size()];
		additions.toArray(returnVal);
		return returnVal;
	}

	/**
	 * Adds an addition that needs to be made to get to parity
	 * @param addition
	 */
	void addAddition(Vector addition)
	{
		additions.addAll(addition);
	}

	/**
	 * @return an array of removals that need to be made to get to parity
	 */
	ModelComparisonInfo[] getRemovals()
	{
		ModelComparisonInfo[] returnVal = new ModelComparisonInfo[removals.size()];
		removals.toArray(returnVal);
		return returnVal;
	}

	/**
	 * Adds a removal operation to the difference set
	 * @param removal
	 */
	void addRemovals(Vector removal)
	{
		removals.addAll(removal);
	}

	/**
	 * @return an array of changes that need to be made to get to parity
	 */
	ChangedFields[] getChangedFields()
	{
		ChangedFields[] returnVal = new ChangedFields[changedFields.size()];
		changedFields.toArray(returnVal);
		return returnVal;
	}

	/**
	 * Adds a ChangedFields instance to differences
	 * 
	 * @param initial "old" subject
	 * @param changed "new" subject
	 * @param toAdd the fields changed not including the object subject which
	 *  is assumed to have changed (ie, ModelComparisonInfo may be constant for
	 *  a number of string field names)
	 */
	void addChangedFields(ModelComparisonInfo initial, ModelComparisonInfo changed, Vector toAdd)
	{
		changedFields.add(new ChangedFields(initial, changed, toAdd));
	}

	public String toString()
	{
		StringBuffer diffs = new StringBuffer();
		diffs.append("Additions:\n");
		for (Iterator addIt = additions.iterator(); addIt.hasNext(); )
		{
			diffs.append(((ModelComparisonInfo) addIt.next()).toString());
			diffs.append("\n");
		}

		diffs.append("Removals:\n");
		for (Iterator remIt = removals.iterator(); remIt.hasNext(); )
		{
			diffs.append(((ModelComparisonInfo) remIt.next()).toString());
			diffs.append("\n");
		}

		diffs.append("Changes:\n");
		for (Iterator changedIt = changedFields.iterator(); changedIt.hasNext(); )
		{
			diffs.append(((ChangedFields) changedIt.next()).asString());
			diffs.append("\n");
		}
		return diffs.toString();
	}

	/**
	 * Statement order is removals, then additions, then changes, inside one ALTER TABLE. Index
	 * statements go into a separate buffer appended after the closing ");". With only index items,
	 * the ALTER TABLE text is dropped entirely.
	 */
	public String getAlterTableStatement(String tableName)
	{
		StringBuffer command = new StringBuffer();
		StringBuffer indexCommand = new StringBuffer();
		boolean hasAlteredATable = false;

		command.append("ALTER TABLE ");
		command.append(tableName);
		command.append("(\n");

		for (Iterator removals = this.removals.iterator(); removals.hasNext(); )
		{
			ModelComparisonInfo removal = (ModelComparisonInfo) removals.next();
			String removeStatement = removal.getDropStatement();
			// Index items are recognised only by the class name string "IndexModel".
			if (removal.getClassName().equals("IndexModel"))
			{
				indexCommand.append(removeStatement);
				indexCommand.append("\n");
			}
			else
			{
				command.append(" ");
				command.append(removeStatement);
				command.append(",\n");
				hasAlteredATable = true;
			}
		}

		for (Iterator additions = this.additions.iterator(); additions.hasNext(); )
		{
			ModelComparisonInfo addition = (ModelComparisonInfo) additions.next();
			String addStatement = addition.getCreateStatement();
			if (addition.getClassName().equals("IndexModel"))
			{
				indexCommand.append(addStatement);
				indexCommand.append("\n");
			}
			else
			{
				command.append(" ");
				command.append(addStatement);
				command.append(",\n");
				hasAlteredATable = true;
			}
		}

		for (Iterator changes = changedFields.iterator(); changes.hasNext(); )
		{
			ChangedFields change = (ChangedFields) changes.next();

			String alterStatement = change.getAlterStatement();
			// Index alter text is appended even when empty. Empty non-index alter text is skipped
			// and does not mark the table as altered.
			if (change.getInitial().getClassName().equals("IndexModel"))
			{
				indexCommand.append(alterStatement);
				indexCommand.append("\n");
			}
			else if (!alterStatement.equals(""))
			{
				// No leading space is added here. ColumnModel's alter text starts with its own
				// space.
				command.append(alterStatement);
				command.append(",\n");
				hasAlteredATable = true;
			}
		}

		if (hasAlteredATable)
		{
			//Remember there's at least one extra ',\n':
			//turn the ',' into a "\n);"
			StringBuffer alterTable = command.replace(command.length()-2, command.length()-1, "\n);");
			alterTable.append(indexCommand);
			return alterTable.toString();
		}
		else
			return indexCommand.toString();
	}


	/**
	 * 
	 * In order to compare and change Table Models, we need a class to present
	 * what fields of an object have changed.
	 * 
	 * NOTE!!: These fields are actually strings. They are defined by the list
	 * of original fields defined in each ModelComparisonInfo extending class
	 * instance. The method ModelComparisonInfo.getAlterStatement() MUST parse
	 * and provide an appropriate return value for the string int the set
	 * returned by toString(). If the methods which return the names of the fields
	 * are changed, there is NO garenteed process by which the strings will
	 * match up properly.
	 * 
	 * 
	 */
	private class ChangedFields
	{
		private HashSet fields;

		private ModelComparisonInfo initial;
		private ModelComparisonInfo changed;
		/**
		 * 
		 * 
		 * @param initial the initial state of the model
		 * @param changed the state of the model after it has been changed
		 * @param changedFields the names of the fields which differ. Such names
		 * do not include the general format of "object subject[attribute]" because
		 * it is assumed only one field has changed for each ModelComparisonInfo.
		 */
		ChangedFields(ModelComparisonInfo initial, ModelComparisonInfo changed, Vector changedFields)
		{
			this.initial = initial;
			this.changed = changed;
			// Stored as a set, so duplicate field names collapse and iteration order is not kept.
			this.fields = new HashSet(changedFields);
		}

		String asString()
		{
			StringBuffer diffs = new StringBuffer();
			diffs.append(initial.toString());
			diffs.append("\n");
			for (Iterator it = fields.iterator(); it.hasNext(); )
			{
				diffs.append((String) (it.next()));
				diffs.append("\n");
			}
			return diffs.toString();
		}

		String getAlterStatement()
		{
			return changed.getAlterStatement(initial, fields);
		}

		ModelComparisonInfo getInitial()
		{
			return initial;
		}

		ModelComparisonInfo getChanged()
		{
			return changed;
		}
	}
}
