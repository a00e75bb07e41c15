package com.evmevik.messenger.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import com.Hala.Messenger.R;
import com.nostra13.universalimageloader.b.d;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.b.c;
import com.nostra13.universalimageloader.core.d_2;
import com.nostra13.universalimageloader.core.e_2;
import com.nostra13.universalimageloader.core.f;
import com.nostra13.universalimageloader.core.h;
import com.nostra13.universalimageloader.core.i;

public class ImageLoaderManager {

	Context context;
	private f imageLoader;
	public d_2 avatarOptions;
	com.nostra13.universalimageloader.core.d.a loadingListener;
	public d_2 imageOptions;

	public ImageLoaderManager(Context context) {
		this.context = context;
		imageLoader = f.iB();
		// Configures the same process-wide instance that f.iB() returned for imageLoader above.
		initImageLoader(context);
		d.jp();
		
		avatarOptions = new e_2()
				.au(R.drawable.avatar_contact)
				.av(R.drawable.avatar_contact)
				.aw(R.drawable.avatar_contact).v(true)
				.a(new c(150)).x(true).a(Bitmap.Config.ARGB_8888)
				 .iA();
		
		loadingListener=new FadeInImageListener();
		
		imageOptions = new e_2()
		.v(true)
		.x(true).a(ImageScaleType.EXACTLY)
		.a(Bitmap.Config.ARGB_8888)
		 .iA();

	}

	/**
	 * Passes the config to the instance from f.iB(), not to a new loader, so every holder of that
	 * instance is affected.
	 */
	public void initImageLoader(Context context) {
		
		h config = new i(context)
				.ax(5)
				.iF().b(new com.nostra13.universalimageloader.a.a.b.c())
				.a(QueueProcessingType.LIFO).iG();
		
		f.iB().a(config);
	}
	
	public f getImageLoader(){
		return  imageLoader;
	}
}
