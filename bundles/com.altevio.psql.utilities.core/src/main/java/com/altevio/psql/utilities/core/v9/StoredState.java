package com.altevio.psql.utilities.core.v9;

/**
 * One entry of a table model's undo or redo stack: the value before a change and how to put it
 * back. A redo entry carries the undo entry it replaced, so that redoing pushes it back.
 */
abstract class StoredState
{
	protected Object oldValue;
	protected StoredState undoState;

	StoredState(Object oldValue)
	{
		this.oldValue = oldValue;
	}

	StoredState(Object oldValue, StoredState undoState)
	{
		this.oldValue = oldValue;
		this.undoState = undoState;
	}

	abstract void restore();
}
