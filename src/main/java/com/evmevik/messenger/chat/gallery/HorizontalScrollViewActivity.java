/*
 * Previews a list of image paths handed in under the "imagesArray" extra. A ViewPager shows each
 * image at full size, while a centring thumbnail strip lists the same paths plus an extra add
 * cell. Changing the page re-centres the strip, tapping a thumbnail moves the pager there, and
 * tapping the add cell closes the screen. The send action returns the paths with RESULT_OK under
 * "images_selected", while up and cancel return RESULT_CANCELED.
 */
package com.evmevik.messenger.chat.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.Hala.Messenger.R;
import com.evmevik.messenger.chat.gallery.utils.CenterLockHorizontalScrollview;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

public class HorizontalScrollViewActivity extends AppCompatActivity implements OnItemClickListener{

    ViewPager viewPager;
    CenterLockHorizontalScrollview scrollView;
    GalleryImageAdapter imageAdapter;
    public Toolbar mToolbar;
    ArrayList<String> imagePaths;
    ArrayList<String> imagePathsWithAdd;
    /**
     * Pager copy of the paths without the add entry, so pager page i and strip cell i name the
     * same image for every i below imagePaths.size().
     */
    String[] imagePathArray;
    int currentPosition = 0;
    private TextView titleView;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horizontal_scroll_view);
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.app_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imagePaths = new ArrayList<String>();
        // A missing "imagesArray" extra gives null here, and the size call below then throws.
        imagePaths = getImagePaths();
        imagePathArray = new String[imagePaths.size()];
        imagePaths.toArray(imagePathArray);

        // The extra last entry stands for the "add more" button
        imagePathsWithAdd = new ArrayList<>(imagePaths);
        imagePathsWithAdd.add("0000");

        scrollView = (CenterLockHorizontalScrollview) findViewById(R.id.scrollView);
        // This activity is the click listener; the adapter's constructor also initialises the
        // shared ImageLoader that both adapters draw from.
        imageAdapter = new GalleryImageAdapter(this, R.layout.gallery_image_list_item, imagePathsWithAdd, HorizontalScrollViewActivity.this);
        scrollView.setAdapter(this, imageAdapter);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter(this, imagePathArray);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        // Page 0 is shown first, so the strip starts centred on its first cell.
        scrollView.setCenter(0);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the strip in step when the user swipes the pager.
                scrollView.setCenter(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });

        // By this point the adapter constructor has already initialised the ImageLoader, so this
        // call comes second.
        initImageLoader(getApplicationContext());
    }

    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(5)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Reads the list as a serialised ArrayList; the cast is unchecked, so the caller must put a
     * string list under this key.
     */
    private ArrayList<String> getImagePaths() {
        Intent intent = getIntent();
        ArrayList<String> imagesArray = (ArrayList<String>) intent.getSerializableExtra("imagesArray");
        return imagesArray;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cancel_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        switch (item.getItemId()) {

            // Up and cancel both finish with RESULT_CANCELED and no data.
            case android.R.id.home:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;

            case R.id.id_send:
                Intent intent = new Intent();
                // Sends imagePaths, not imagePathsWithAdd, so the "0000" marker never reaches the
                // caller; "images_selected" is the key ImagePickerActivity.onActivityResult reads.
                intent.putExtra("images_selected", imagePaths);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;

            case R.id.id_cancel:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;

            default:
                result = false;
        }
        return result;
    }


    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

    @Override
    public void onItemClick(View view, int position) {
        // The last strip cell is the add entry and only finishes, leaving the result at
        // RESULT_CANCELED unless one was set; any other cell moves the pager and the strip
        // together.
        if(position == imagePathsWithAdd.size() - 1) finish();
        else{
            viewPager.setCurrentItem(position);
            scrollView.setCenter(position);
        }

    }
}
