/*
 * Lays the emoticon codes out across ViewPager pages, each a single-row GridView of up to
 * PAGE_SIZE images. The codes are copied once from EmoticonsMap in keyboard order. Every page
 * works on a subList window of that list and reports taps by absolute index, so the indexes stay
 * valid across pages.
 */
package com.evmevik.messenger.emojikeyboard;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/** Pages of the emoticon keyboard, PAGE_SIZE emoticons each; a tap hands the code to the listener. */
public class EmoticonsPagerAdapter extends PagerAdapter {

    private static final int PAGE_SIZE = 4;
    private final Context context;
    private final EmoticonSelectListener listener;
    private final List<String> codes = new ArrayList<String>(EmoticonsMap.emoticons.keySet());

    public EmoticonsPagerAdapter(Context context, EmoticonSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Ceiling division: 8 codes give (8 + 3) / 4 = 2 pages, and 9 codes would give 3, with one
        // code on the last page.
        return (codes.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    /** A page's tab shows its first emoticon. */
    @Override
    public CharSequence getPageTitle(int position) {
        return codes.get(position * PAGE_SIZE);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int page) {
        // For example, page 1 starts at 4 and, with 8 codes, covers indexes 4 to 7; min keeps the
        // last page from running past the end.
        final int first = page * PAGE_SIZE;
        final List<String> pageCodes = codes.subList(first, Math.min(first + PAGE_SIZE, codes.size()));
        GridView grid = new GridView(context);
        grid.setNumColumns(PAGE_SIZE);
        grid.setAdapter(new ArrayAdapter<String>(context, 0, pageCodes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
                // 48 dp in pixels, for example 96 px at density 2, with a sixth of that (16 px) as
                // padding on each side.
                int size = (int) (48 * context.getResources().getDisplayMetrics().density);
                image.setLayoutParams(new GridView.LayoutParams(size, size));
                image.setPadding(size / 6, size / 6, size / 6, size / 6);
                // Every code in the list came from the map's keys, so the lookup always finds an
                // id.
                image.setImageResource(EmoticonsMap.emoticons.get(getItem(position)));
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // first + position turns the position within the grid into the keyboard-wide
                // index.
                listener.onEmoticonSelected(first + position, pageCodes.get(position));
            }
        });
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the grid itself as the page key.
        return view == object;
    }
}
