/*
 * Filters the ContactsAdapter's full contact list by name and hands the result back to that
 * adapter.
 */
package com.evmevik.messenger.adapters;

import android.widget.Filter;

import com.evmevik.messenger.model.UserModel;

import java.util.ArrayList;
import java.util.List;

class UserFilter extends Filter {

	final ContactsAdapter adapter;

	UserFilter(ContactsAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		// Matching is a case-insensitive substring test, e.g. "AL" keeps "Alice" and "Sal"; an
		// empty constraint keeps every contact.
		String filterPattern = constraint.toString().toLowerCase();

		final FilterResults results = new FilterResults();

		final List<UserModel> list = adapter.contacts;

		int count = list.size();
		final ArrayList<UserModel> nlist = new ArrayList<UserModel>(count);

		for (int i = 0; i < count; i++) {
			if (list.get(i).getName().toLowerCase().contains(filterPattern))
				nlist.add(list.get(i));

		}

		results.values = nlist;
		results.count = nlist.size();

		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		// Replaces the adapter's filtered list and redraws; the full list in contacts is never
		// changed.
		adapter.filteredContacts = (ArrayList<UserModel>) results.values;
		adapter.notifyDataSetChanged();
	}
}
