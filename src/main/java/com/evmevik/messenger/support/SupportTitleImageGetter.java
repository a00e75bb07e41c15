/*
 * Maps img sources in conversation titles to drawable resources for Html.fromHtml. A numeric
 * source is taken as a resource id and any other source falls back to e001. The drawable is
 * bounded to a 20dp square using the density of the adapter's activity.
 */
package com.evmevik.messenger.support;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.Hala.Messenger.R;

class SupportTitleImageGetter implements Html.ImageGetter {

    final SupportAdapter supportListAdapter;

    SupportTitleImageGetter(SupportAdapter supportAdapter) {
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
        Drawable d = supportListAdapter.activity.getResources().getDrawable(RESOURCE_ID);
        int size = (int) (supportListAdapter.activity.getResources().getDisplayMetrics().density * 20 + 0.5f);
        d.setBounds(0,0,size,size);

        return d;
    }

}
