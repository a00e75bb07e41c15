package com.evmevik.messenger.support;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.Hala.Messenger.R;

/**
 * Reads img sources in message previews as drawable resource ids. A source that is not a number,
 * or no drawable's id, shows e001.
 */
class SupportMessageImageGetter implements Html.ImageGetter {

    final SupportAdapter supportListAdapter;

    SupportMessageImageGetter(SupportAdapter supportAdapter) {
        supportListAdapter = supportAdapter;
    }

    @Override
    public Drawable getDrawable(String source) {
        int RESOURCE_ID;
        try {
            RESOURCE_ID = Integer.parseInt(source);
        } catch (NumberFormatException e) {
            RESOURCE_ID = R.drawable.e001;
        }
        Drawable d;
        try {
            d = supportListAdapter.activity.getResources().getDrawable(RESOURCE_ID);
        } catch (Resources.NotFoundException e) {
            d = supportListAdapter.activity.getResources().getDrawable(R.drawable.e001);
        }
        // The drawable is 20dp square, rounded to whole pixels. For example, density 0.75 gives
        // 15.5, which is 15px.
        int size = (int) (supportListAdapter.activity.getResources().getDisplayMetrics().density * 20 + 0.5f);
        d.setBounds(0, 0, size, size);

        return d;
    }

}
