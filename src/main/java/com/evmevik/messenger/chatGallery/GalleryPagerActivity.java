/*
 * Shows chat media in a full-screen pager. onCreate reads the chosen item from the intent extras
 * and seeds the list with that one item. It then wires the adapter, the "n/total" label and the
 * grid, next and previous buttons, and starts a GalleryLoadTask with this activity. While the
 * activity is resumed, a broadcast receiver turns swiping on or off. The grid button passes the
 * current list on to GridActivity.
 */
package com.evmevik.messenger.chatGallery;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GalleryPagerActivity extends AppCompatActivity
{

	private ImageView gridButton, nextButton, previousButton;

	private int position;

	JazzyViewPager viewPager;

	private Bundle bundle;

	ViewPagerAdapter pagerAdapter;

	private String contactName, path, type, date;

	String contactId, itemId;

	/**
	 * The same list instance goes to the adapter, the page listener, the position label and the
	 * grid intent.
	 */
	ArrayList<GridItem> gridItems;

	TextView positionText;

	public Toolbar mToolbar;

	private RelativeLayout controlsLayout;

	com.evmevik.messenger.provider.MessengerDatabase database;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_pager);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);

		database = com.evmevik.messenger.provider.MessengerDatabase.getInstance();
		
		gridItems = new ArrayList<>();

		bundle = getIntent().getExtras();

		/* Get the bundled values */

		if (bundle != null)
		{
			// Bundle.getInt returns 0 when POSITION is absent, so the pager then opens at the
			// first page.
			position = bundle.getInt("POSITION");
			contactName = bundle.getString("CONTACTNAME");
			path = bundle.getString("PATH");
			itemId = bundle.getString("ID");
			type = bundle.getString("TYPE");
			date = bundle.getString("DATE");
			contactId = bundle.getString("CONTACTID");
		}

		getSupportActionBar().setTitle(contactName);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	
		/* Add the chosen file as GridItem to the arraylist */
			gridItems.add(new GridItem(path, itemId, type, Long.valueOf(date),
					contactName, "", "", 0));

		gridButton = (ImageView) findViewById(R.id.grid_button);

		positionText = (TextView) findViewById(R.id.position);

		nextButton = (ImageView) findViewById(R.id.next);

		previousButton = (ImageView) findViewById(R.id.previous);

		controlsLayout = (RelativeLayout) findViewById(R.id.fullscreen_content_controls);

		viewPager = (JazzyViewPager) findViewById(R.id.view_pager);
		// Keeps up to 30 pages on each side of the current one alive instead of rebuilding them
		// while swiping.
		viewPager.setOffscreenPageLimit(30);
		viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Stack);
		viewPager.setFadeEnabled(true);

		pagerAdapter = new ViewPagerAdapter(this, viewPager, getSupportActionBar(), controlsLayout);
		pagerAdapter.setItems(gridItems);
		pagerAdapter.setCount(gridItems.size());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(position);
		// The label is 1-based: position 0 in a one-item list shows "1/1".
		positionText.setText((position + 1) + "/" + gridItems.size());

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageSelected(int arg0)
			{
				// The toolbar title follows the contact name of the page just selected.
				getSupportActionBar().setTitle(
						gridItems.get(arg0).getContactName());
				positionText
						.setText((arg0 + 1) + "/" + gridItems.size());

			}
		});
		
		/* Open Grid view */
		gridButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(
						GalleryPagerActivity.this, GridActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("LIST", gridItems);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		nextButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (viewPager.getCurrentItem() >= gridItems.size())
				{
					viewPager.setCurrentItem(gridItems.size());
				}
				else
				{
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				}
			}
		});
		
		previousButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// On the first page the pager stays at index 0; otherwise it moves back one page.
				if (viewPager.getCurrentItem() <= 0)
				{
					viewPager.setCurrentItem(0);
				}
				else
				{
					viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
				}
			}
		});

		GalleryLoadTask task = new GalleryLoadTask(this);
		
		// From API 11 on, execute() runs tasks one at a time, so the thread pool lets this load
		// run alongside other AsyncTasks.
		if (Build.VERSION.SDK_INT >= 11)
		{
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			task.execute();
		}
		
	}

	@Override
	public void onResume()
	{
		/* Register BroadCast receiver that enables or disables paging */
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_ENABLE_VIEW_PAGER");
		// Only senders holding BROADCAST_PERMISSION can reach this receiver. It is paired with the
		// unregister in onPause, so it receives only while the activity is in the foreground.
		registerReceiver(pageReceiver, filter, ApplicationContext.BROADCAST_PERMISSION, null);
		
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		// Must stay paired with the registration in onResume, because unregistering a receiver
		// that is not registered throws IllegalArgumentException.
		unregisterReceiver(pageReceiver);
		super.onPause();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			// The toolbar's up arrow behaves like the back button.
			onBackPressed();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/* Broadcast receiver to enable or disable paging of the view pager */
	private BroadcastReceiver pageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("ACTION_ENABLE_VIEW_PAGER"))
			{
				// getBoolean returns false when ENABLED is missing, so such a broadcast turns
				// paging off.
				boolean enable = intent.getExtras().getBoolean("ENABLED");
				/* Enable or disable the view pager */
				viewPager.setPagingEnabled(enable);
			}
		}
	};
}
