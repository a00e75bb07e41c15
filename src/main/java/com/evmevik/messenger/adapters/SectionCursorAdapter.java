/*
 * Abstract base combining CursorAdapter with SectionIndexer, constructed with no context and no
 * cursor.
 */
package com.evmevik.messenger.adapters;

import android.support.v4.widget.CursorAdapter;
import android.widget.SectionIndexer;

public abstract class SectionCursorAdapter extends CursorAdapter implements SectionIndexer {

	protected SectionCursorAdapter() {
		super(null, null);
	}
}
