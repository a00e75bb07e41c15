/*
 * Pager adapter that builds one full-screen page per gallery item. Content is chosen by how the
 * path is written (content URI, absolute path, or anything else passed straight to the image
 * loader) and by the item's type string. Images load through the shared ImageLoader with zoom
 * enabled, audio and record items show a fixed icon, and videos show a decoded thumbnail or an
 * icon. Each page's photo view is the key object: it is registered with the JazzyViewPager by
 * position, matched in isViewFromObject as the page's first child, and looked up by position in
 * destroyItem. Items and count are supplied separately through setItems and setCount.
 */
package com.evmevik.messenger.chatGallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Hala.Messenger.R;
import com.evmevik.messenger.chatGallery.ImageViewTouchBase.DisplayType;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
	Activity activity;
	ArrayList<GridItem> items;
	private JazzyViewPager pager;
	/**
	 * Page count returned to the pager. It is kept apart from items, so it must equal
	 * items.size(), otherwise instantiateItem indexes past the end of the list.
	 */
	private int mCount;
	private ImageLoader imageLoader;
	ActionBar actionBar;
	RelativeLayout overlayLayout;

	public ViewPagerAdapter(Activity activity, JazzyViewPager pager,ActionBar actionBar,RelativeLayout overlayLayout) {
		this.activity = activity;
		this.pager = pager;
		this.actionBar=actionBar;
        this.overlayLayout=overlayLayout;
        imageLoader = ImageLoader.getInstance();

        // Configures the ImageLoader singleton before any page calls displayImage.
        ImageLoaderConfig.initImageLoader(activity);


	}

	@SuppressLint("NewApi")
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final GalleryPhotoView photoView;
		photoView = new GalleryPhotoView(activity,pager);
		// The play overlay starts at the default VISIBLE and changes only where a branch sets it.
		// A type that matches no branch therefore keeps the button shown over an empty photo view.
		final ImageView playBtnImageView = new ImageView(activity);
		playBtnImageView.setImageResource(R.drawable.btn_play);

		String chatType;

		if(position==5)
			chatType = items.get(position).type;

		if(items.get(position).path.startsWith("content://")){

			String filePath = FileUtils.toFileUri(FileUtils.getPathFromUri(activity,Uri.parse(items.get(position).path)));

			// Images get fit-to-screen display, pinch zoom and double-tap zoom. The loader shows
			// the placeholder until the decoded bitmap arrives.
			if (items.get(position).type.equals("LEFT_CHAT_IMAGE") || items.get(position).type.equals("RIGHT_CHAT_IMAGE")){
				photoView.setDisplayType(DisplayType.FIT_TO_SCREEN);
				photoView.setScaleEnabled(true);
				photoView.setDoubleTapEnabled(true);
				playBtnImageView.setVisibility(View.GONE);
				imageLoader.displayImage(filePath,photoView,ImageLoaderConfig.createDisplayOptions());
			}else if (items.get(position).type.equals("LEFT_CHAT_AUDIO") || items.get(position).type.equals("RIGHT_CHAT_AUDIO") ||
					items.get(position).type.equals("LEFT_CHAT_RECORD") || items.get(position).type.equals("RIGHT_CHAT_RECORD")){
				// Audio and voice records cannot be zoomed and show a fixed large icon.
				photoView.setDisplayType(DisplayType.NONE);
                photoView.setScaleEnabled(false);
                photoView.setDoubleTapEnabled(false);
				playBtnImageView.setVisibility(View.GONE);
				photoView.setImageResource(R.drawable.audio_large);
			}else if(items.get(position).type.equals("LEFT_CHAT_VIDEO") || items.get(position).type.equals("RIGHT_CHAT_VIDEO")){
			    Uri videoUri = Uri.fromFile(new File(items.get(position).path));
			    String videoPath = videoUri.getPath();
				Bitmap thumb= ThumbnailUtils.createVideoThumbnail(videoPath,MediaStore.Video.Thumbnails.FULL_SCREEN_KIND); //fill the screen.
				photoView.setScaleEnabled(false);
				photoView.setDoubleTapEnabled(false);

				if(thumb!=null) {

					photoView.setDisplayType(DisplayType.FIT_TO_SCREEN);
					photoView.setImageBitmap(thumb);
				}else{
					playBtnImageView.setVisibility(View.VISIBLE);
					photoView.setDisplayType(DisplayType.NONE);
                    photoView.setImageResource(R.drawable.video_large);

				}

			}

		}else if(items.get(position).path.startsWith("/")){
			String filePath = FileUtils.toFileUri(items.get(position).path);
			if (items.get(position).type.equals("LEFT_CHAT_IMAGE") || items.get(position).type.equals("RIGHT_CHAT_IMAGE")){
				photoView.setDisplayType(DisplayType.FIT_TO_SCREEN);
				photoView.setScaleEnabled(true);
				photoView.setDoubleTapEnabled(true);
				playBtnImageView.setVisibility(View.GONE);
				imageLoader.displayImage(filePath, photoView, ImageLoaderConfig.createDisplayOptions());
			}else if (items.get(position).type.equals("LEFT_CHAT_AUDIO") || items.get(position).type.equals("RIGHT_CHAT_AUDIO") ||
					items.get(position).type.equals("LEFT_CHAT_RECORD") || items.get(position).type.equals("RIGHT_CHAT_RECORD")){
				photoView.setDisplayType(DisplayType.NONE);
                photoView.setScaleEnabled(false);
                photoView.setDoubleTapEnabled(false);
				playBtnImageView.setVisibility(View.GONE);
				photoView.setImageResource(R.drawable.audio_large);
			}else if(items.get(position).type.equals("LEFT_CHAT_VIDEO") || items.get(position).type.equals("RIGHT_CHAT_VIDEO")) {
                Uri videoUri = Uri.fromFile(new File(items.get(position).path));
                String videoPath = videoUri.getPath();
                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND); //fill the screen.
                photoView.setScaleEnabled(false);
                photoView.setDoubleTapEnabled(false);

                // The thumbnail is decoded synchronously on the calling thread. A null result, as
                // when the file cannot be decoded, switches to the video icon with the play button
                // shown. When the thumbnail is non-null, the play button is left at its default
                // and stays visible over it.
                if(thumb!=null) {

                    photoView.setDisplayType(DisplayType.FIT_TO_SCREEN);
                    photoView.setImageBitmap(thumb);
                }else{
                    playBtnImageView.setVisibility(View.VISIBLE);
                    photoView.setDisplayType(DisplayType.NONE);
                    photoView.setImageResource(R.drawable.video_large);

                }
            }
		}else{
			// Any other path, such as a remote URL, goes to the loader unchanged, and the loader
			// picks how to fetch it from its scheme.
			if (items.get(position).type.equals("LEFT_CHAT_IMAGE")
					|| items.get(position).type.equals("RIGHT_CHAT_IMAGE")) {
				photoView.setScaleEnabled(true);
				photoView.setDoubleTapEnabled(true);
				playBtnImageView.setVisibility(View.GONE);
				imageLoader.displayImage(items.get(position).path,photoView,ImageLoaderConfig.createDisplayOptions());

			} else if (items.get(position).type.equals("LEFT_CHAT_AUDIO") ||
					items.get(position).type.equals("RIGHT_CHAT_AUDIO") ||
					items.get(position).type.equals("LEFT_CHAT_RECORD") ||
					items.get(position).type.equals("RIGHT_CHAT_RECORD")){
				photoView.setDisplayType(DisplayType.FIT_TO_SCREEN);
                photoView.setScaleEnabled(false);
                photoView.setDoubleTapEnabled(false);
				playBtnImageView.setVisibility(View.GONE);
				photoView.setImageResource(R.drawable.audio_large);
			}else if (items.get(position).type.equals("LEFT_CHAT_VIDEO") || items.get(position).type.equals("RIGHT_CHAT_VIDEO")){
				Uri videoUri = Uri.fromFile(new File(items.get(position).path));
				String videoPath = videoUri.getPath();
				Bitmap thumb= ThumbnailUtils.createVideoThumbnail(videoPath,MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
				photoView.setScaleEnabled(false);
				photoView.setDoubleTapEnabled(false);

				if(thumb!=null) {

					photoView.setDisplayType(DisplayType.FIT_TO_SCREEN);
					photoView.setImageBitmap(thumb);
				}else{
					photoView.setDisplayType(DisplayType.NONE);
					playBtnImageView.setVisibility(View.VISIBLE);
					photoView.setImageResource(R.drawable.video_large);

				}
			}
		}

		// destroyItem looks the view up by position, so every instantiated page must be registered
		// here.
		// The page is an OutlineContainer: the photo view first, the play button centred over it.
		OutlineContainer page = new OutlineContainer(activity);
		page.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		page.addView(playBtnImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// The page wraps the photo view, but the photo view is what gets registered and returned.
		// isViewFromObject relies on the photo view staying child 0, so it must be added before
		// the play button.
		container.addView(page,ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.MATCH_PARENT);
		pager.setObjectForPosition(photoView, position);

		// Video and audio or record items open an external ACTION_VIEW viewer with a file or content URI.
		// Images toggle the action bar, the full-screen flag and the overlay. The listener
		// captures position, so items must keep their order while the page exists.
		photoView.setSingleTapListener(new SingleTapListener() {
			@Override
			public void onSingleTap() {
				// Media items launch an external ACTION_VIEW activity, and toViewUri keeps content
				// URIs while turning plain paths into file URIs. If no installed app handles the
				// MIME type, startActivity throws ActivityNotFoundException.
				if(items.get(position).type.equals("LEFT_CHAT_VIDEO") || items.get(position).type.equals("RIGHT_CHAT_VIDEO")){
					Intent intent=new Intent();
					// Clear-when-task-reset removes the external player from this task when the
					// task is reset, for example on relaunch from the launcher.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					intent.setAction(Intent.ACTION_VIEW); // setting the Action
					intent.setDataAndType(toViewUri(items.get(position).path), "video/*");
					activity.startActivity(intent);
				}else if(items.get(position).type.equals("LEFT_CHAT_AUDIO") ||
						items.get(position).type.equals("RIGHT_CHAT_AUDIO") ||
						items.get(position).type.equals("LEFT_CHAT_RECORD") ||
						items.get(position).type.equals("RIGHT_CHAT_RECORD")){
					Intent intent=new Intent();
					intent.setAction(Intent.ACTION_VIEW); // setting the Action
					intent.setDataAndType(toViewUri(items.get(position).path), "audio/*");
					activity.startActivity(intent);
				}else {
					// The toggle is keyed on the action bar. Hiding adds the full-screen and
					// layout-in-screen window flags and fades the overlay out over 400 ms, with
					// fillAfter holding it at alpha 0.
					if (actionBar.isShowing()) {
						actionBar.hide();
						activity.getWindow()
								.setFlags(
										WindowManager.LayoutParams.FLAG_FULLSCREEN,
										WindowManager.LayoutParams.FLAG_FULLSCREEN);
						activity.getWindow().addFlags(
								WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
						Animation anim = new AlphaAnimation(1.0f, 0.0f);
						anim.setDuration(400);
						anim.setFillAfter(true);
						overlayLayout.startAnimation(anim);

					}else{
						// Showing clears only FLAG_FULLSCREEN, so FLAG_LAYOUT_IN_SCREEN stays set
						// from the earlier hide.
						actionBar.show();
						activity.getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
						Animation anim = new AlphaAnimation(0.0f, 1.0f);
						anim.setDuration(400);
						anim.setFillAfter(true);
						overlayLayout.startAnimation(anim);
					}
				}

			}
		});

		return photoView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view found through the pager's per-position registry and ignores the object
		// argument.
		container.removeView(pager.findViewFromObject(position));

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are OutlineContainers whose first child is the photo view returned from
		// instantiateItem; any other view is compared directly.
		if (view instanceof OutlineContainer) {
			return ((OutlineContainer) view).getChildAt(0) == object;
		} else {
			return view == object;
		}
	}

	public void setCount(int count) {
		mCount = count;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list appear in pages
	 * built afterwards.
	 */
	public void setItems(ArrayList<GridItem> items) {
		this.items = items;
	}

	private Uri toViewUri(String path) {
		return path.startsWith("content://") ? Uri.parse(path) : Uri.fromFile(new File(path));
	}
}
