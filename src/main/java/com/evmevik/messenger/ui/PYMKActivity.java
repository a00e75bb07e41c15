/*
 * Lists the users flagged as people-you-may-know in the local user provider, shows them through
 * BlockedUserAdapter, and updates one row's blocked state when a profile screen returns a result.
 */
package com.evmevik.messenger.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.Hala.Messenger.R;
import com.evmevik.messenger.BaseActivity;
import com.evmevik.messenger.adapters.BlockedUserAdapter;
import com.evmevik.messenger.model.UserModel;
import com.evmevik.messenger.provider.MessengerDatabase;
import com.evmevik.messenger.provider.UserColumns;

import java.util.ArrayList;
import java.util.List;

public class PYMKActivity extends BaseActivity {
	
	RecyclerView recyclerView;
	BlockedUserAdapter adapter;
	List<UserModel> users;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pymk);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.actionback);
		// The query runs once in onCreate; afterwards the list changes only through
		// onActivityResult.
		Cursor cursor = getCursor();
		users = new ArrayList<>();
		// A new cursor starts before the first row, so moveToNext visits every row once.
		while(cursor.moveToNext())
		{
			users.add(MessengerDatabase.userFromCursor(cursor));
		}
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
		recyclerView = (RecyclerView) findViewById(R.id.pymk_recycler_view);
		adapter = new BlockedUserAdapter(this, users);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setAdapter(adapter);
		
	}
	
	public Cursor getCursor()
	{
		Uri userUri = UserColumns.CONTENT_URI;

		// A null projection returns all columns; the selection is a fixed literal with no
		// arguments and no sort order.
		return getContentResolver().query(userUri, 
				null, "user_ispymk = 1", 
				null, 
				null);
		
	}
	
	/**
	 * Handle toolbar items clicks
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean done;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();

			done = true;
			break;
		default:
			done = false;
		}
		return done;
	}
	
	/**
	 * update a user's blocked state after returning from his profile
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only request code 8 is handled. The extras carry the blocked value (default 0) and the
		// row position as a string.
		case 8:
			if (resultCode == RESULT_OK) {
				int codigo_rvc = data.getIntExtra("INTENT_KEY_IS_BLOCKED", 0);
				String pos = data.getStringExtra("INTENT_KEY_POSITION");
				if(pos!=null && !pos.equals(""))
				{
					// For example, "3" updates users.get(3). A non-numeric value throws
					// NumberFormatException, and an index past the list end throws
					// IndexOutOfBoundsException.
					int p = Integer.parseInt(pos);
					users.get(p).setBlocked(codigo_rvc);
					// Rebinds every row, so the changed blocked state is shown.
					adapter.notifyDataSetChanged();
				}
				
			}
		break;

		default:
			break;
	}

	}
}
