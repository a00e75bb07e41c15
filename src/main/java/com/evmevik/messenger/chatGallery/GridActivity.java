/*
 * Shows gallery items received under the "LIST" extra in a grid. Tapping a cell reopens
 * GalleryPagerActivity with that item's fields as separate extras, plus the list and the tapped
 * position. One list serves both the adapter and the click handler, so a grid position indexes the
 * same item in both.
 */
package com.evmevik.messenger.chatGallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.Hala.Messenger.R;

import java.util.ArrayList;

public class GridActivity extends AppCompatActivity implements AdapterView.OnItemClickListener
{
	private TextView title;

	private GridView gridView;

	private ArrayList<GridItem> gridItems;

	public Toolbar mToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_grid);
		mToolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(mToolbar);

		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.app_name);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Starts as an empty list and is replaced by the LIST extra whenever an intent is present.
		gridItems = new ArrayList<>();
		Intent intent = getIntent();
	
		if (intent != null)
		{
			gridItems = intent.getExtras().getParcelableArrayList("LIST");
		}

		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(new GalleryAdapter(this, gridItems));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		Intent intent = new Intent(this, GalleryPagerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("LIST", gridItems);
		// The tapped grid index becomes the pager's starting page.
		bundle.putInt("POSITION", position);
		bundle.putString("CONTACTNAME", gridItems.get(position).contactName);
		bundle.putString("CONTACTID", gridItems.get(position).contactId);
		bundle.putString("PATH", gridItems.get(position).path);
		bundle.putString("ID", gridItems.get(position).id);
		bundle.putString("TYPE", gridItems.get(position).type);
		// The pager parses DATE with Long.valueOf, so the long is sent as a decimal string: a date
		// of 42 becomes "42".
		bundle.putString("DATE", gridItems.get(position).date + "");
		intent.putExtras(bundle);
		startActivity(intent);

	}
}
