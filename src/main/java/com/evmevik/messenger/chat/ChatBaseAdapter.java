/*
 * Adapts a list of ChatRow items to a list view, handing the rendering of each row to the row
 * itself along with a shared ImageLoader and the current selection map. Rows are grouped into
 * sections by the part of each row's date string before "%%". Section start positions and titles
 * are computed once, from the list given to the constructor, and serve both the SectionIndexer
 * lookups and the sticky header ids and texts. A multi-selection keyed by message key is also
 * kept, with separate counts for text, location and other rows, and the list is refreshed after
 * every change to it.
 */
package com.evmevik.messenger.chat;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.Hala.Messenger.R;
import com.evmevik.messenger.chat.stickylistheader.StickyHeaderAdapter;
import com.evmevik.messenger.chat.utils.ImageLoader;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatBaseAdapter extends BaseAdapter implements SectionIndexer, StickyHeaderAdapter {

    public enum RowType {
        LEFT_CHAT_TEXT,
        RIGHT_CHAT_TEXT,

        LEFT_CHAT_IMAGE,
        RIGHT_CHAT_IMAGE,

        LEFT_CHAT_FILE,
        RIGHT_CHAT_FILE,

        LEFT_CHAT_RECORD,
        RIGHT_CHAT_RECORD,

        LEFT_CHAT_LOCATION,
        RIGHT_CHAT_LOCATION,

        LEFT_CHAT_AUDIO,
        RIGHT_CHAT_AUDIO,

        LEFT_CHAT_VIDEO,
        RIGHT_CHAT_VIDEO,

        LEFT_CHAT_DOCUMENT,
        RIGHT_CHAT_DOCUMENT,

        INFO_TEXT_ROW;

        /**
         * Any text that names no constant falls back to LEFT_CHAT_TEXT, because valueOf's
         * exception is caught; this includes null and a wrong letter case.
         */
        public static RowType fromString(String text) {
            try {
                return ChatBaseAdapter.RowType.valueOf(text);
            } catch (Exception e) {
                return ChatBaseAdapter.RowType.LEFT_CHAT_TEXT;
            }
        }
    }

    public enum FileStatus {
        NOT_FILE,
        FILE_PLAYING,
        FILE_PAUSED,

        FILE_PENDING,
        FILE_IN_PROGRESS,
        FILE_COMPLETED,
        FILE_STARTING;

        /**
         * Any unknown or null text falls back to NOT_FILE rather than throwing.
         */
        public static FileStatus fromString(String text) {
            try {
                return ChatBaseAdapter.FileStatus.valueOf(text);
            } catch (Exception e) {
                return ChatBaseAdapter.FileStatus.NOT_FILE;
            }
        }
    }

    private LayoutInflater mInflater;
    private List<ChatRow> items;
    ImageLoader renderCache;

    /**
     * Ascending positions where a new date section begins; the first entry is 0 when there are
     * items, and the array is empty when there are none.
     */
    private int[] sectionStarts;

    private String[] sectionTitles;

    /**
     * Maps a message key to the position passed when it was selected; a key being present is what
     * marks that message as selected.
     */
    private HashMap<String, Integer> selectedKeys;
    /**
     * These three counts are kept only by toggleSelection and clearSelection, so their sum matches
     * selectedKeys.size() when all changes go through those methods.
     */
    private int selectedTextCount = 0;
    private int selectedOtherCount = 0;
    private int selectedLocationCount = 0;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * sectionStarts must be computed before sectionTitles, because the titles are read from items
     * at those start positions.
     */
    public ChatBaseAdapter(Activity context, List<ChatRow> items) {
        this.items = items;
        mInflater = LayoutInflater.from(context);
        sectionStarts = computeSectionStarts();
        sectionTitles = computeSectionTitles();
        renderCache = new ImageLoader();
        selectedKeys = new HashMap<>();
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ChatRow item = items.get(position);
        // Each row builds or reuses its own view; the selection map is passed so the row can show
        // whether it is selected.
        return item.getView(mInflater, contentView, position, renderCache, selectedKeys);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ChatAdapterHolder holder;
        // A recycled header keeps its holder in the view tag, so findViewById runs only once per
        // inflated header.
        if (convertView == null) {
            holder = new ChatAdapterHolder(this);
            convertView = mInflater.inflate(R.layout.header_chat_list, parent, false);
            holder.textView = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ChatAdapterHolder) convertView.getTag();
        }

        //header text is the date part, with its month number replaced by the month name
        String headerText = "";
        if(items.size()>0){
            String[] d = items.get(position).getDate().split("%%");
            // Finds the first one- or two-digit number with whitespace on both sides, e.g. the
            // middle token " 3 " in a space-separated date part.
            Matcher match =  Pattern.compile("\\s([0-9]|[0-9][0-9])\\s").matcher(d[0]);
            if(match.find()){
                // replaceAll swaps every such token for the name of the first match's number;
                // getMonthName indexes the month names from zero, so 3 gives the fourth month's
                // name.
                d[0]= d[0].replaceAll("\\s([0-9]|[0-9][0-9])\\s"," "+getMonthName(Integer.parseInt(match.group(0).trim()))+" ");
            }
            headerText = d[0];
        }
        holder.textView.setText(headerText);

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        // Each view type returned by getItemViewType must lie below this count of 17, so row view
        // types are expected to be RowType ordinals.
        return ChatBaseAdapter.RowType.values().length;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public ChatRow getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a message when the list changes.
        return position;
    }


    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections are clamped: with starts {0,4,9}, section 5 gives 9 and section -2
        // gives 0.
        if (section >= sectionStarts.length) {
            section = sectionStarts.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionStarts[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the index of the last section starting at or before position: with starts
        // {0,4,9}, position 6 stops at i=2 and gives 1, and position 12 runs off the end and gives
        // 2.
        for (int i = 0; i < sectionStarts.length; i++) {
            if (position < sectionStarts[i]) {
                return i - 1;
            }
        }
        return sectionStarts.length - 1;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }
    public String getMonthName(int month){
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        // getMonths() is zero-based, so index 0 is the first month of the default locale.
        return months[month ];
    }
    @Override
    public long getHeaderId(int position) {
        // Strips the spaces from the date part and parses the rest as a number, so rows with the
        // same date part share a header; a date part of "1 2 3" gives 123, and a part with
        // anything but digits and spaces throws NumberFormatException.
        return items.size()>0?Long.parseLong(items.get(position).getDate().split("%%")[0].replace(" ","").trim()):0;
    }

    private int[] computeSectionStarts() {
        int[] result;
        if (items.size() > 0) {
            ArrayList<Integer> list = new ArrayList<Integer>();

            String current = "";
            String[] d = items.get(0).getDate().split("%%");
            current = d[0];
            list.add(0);

            // Compares each row only with the previous section's date part: date parts A,A,B,B,A
            // give starts {0,2,4}, so a date that comes back later opens a new section.
            for (int i = 1; i < items.size(); i++) {
                String next = items.get(i).getDate();
                String[] nextD = next.split("%%");
                if (!nextD[0].equals(current)) {
                    list.add(i);
                    current = nextD[0];
                }
            }
            result = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                result[i] = list.get(i);
            }
        } else {
            result = new int[0];
        }
        return result;
    }

    private String[] computeSectionTitles() {
        String[] res = new String[sectionStarts.length];
        for (int i = 0; i < sectionStarts.length; i++) {
            String[] d = items.get(sectionStarts[i]).getDate().split("%%");
            res[i] = d[0];
        }
        return res;
    }

    public void toggleSelectionIfChatRow(int position, String messageKey) {

        // Info rows are skipped, so they never enter the selection map or the counts.
        if (items.get(position).getViewType() == RowType.INFO_TEXT_ROW.ordinal()) {
            //don't add info messages ...
        } else {
            toggleSelection(position, messageKey);
        }
    }

    public void clearSelection() {
        // Assigns a new map instead of clearing the old one, so a map fetched earlier through
        // getSelectedKeys keeps its old entries.
        selectedKeys = new HashMap<>();
        selectedTextCount = 0;
        selectedOtherCount = 0;
        selectedLocationCount = 0;
        notifyDataSetChanged();
    }

    public void toggleSelection(int position, String messageKey) {
        // Whether the key is present decides between adding and removing; the category is read
        // from the row at the given position, so a removal must pass the same kind of row as the
        // add for the counts to stay balanced.
        if (selectedKeys.get(messageKey) == null) {
            selectedKeys.put(messageKey, position);
            if (items.get(position).getViewType() == RowType.LEFT_CHAT_TEXT.ordinal() ||
                    items.get(position).getViewType() == RowType.RIGHT_CHAT_TEXT.ordinal()) {
                selectedTextCount++;
            } else if (items.get(position).getViewType() == RowType.LEFT_CHAT_LOCATION.ordinal() ||
                    items.get(position).getViewType() == RowType.RIGHT_CHAT_LOCATION.ordinal()) {
                selectedLocationCount++;
            } else
                selectedOtherCount++;
        } else {
            selectedKeys.remove(messageKey);
            if (items.get(position).getViewType() == RowType.LEFT_CHAT_TEXT.ordinal() ||
                    items.get(position).getViewType() == RowType.RIGHT_CHAT_TEXT.ordinal()) {
                selectedTextCount--;
            } else if (items.get(position).getViewType() == RowType.LEFT_CHAT_LOCATION.ordinal() ||
                    items.get(position).getViewType() == RowType.RIGHT_CHAT_LOCATION.ordinal()) {
                selectedLocationCount--;
            } else
                selectedOtherCount--;
        }
        // Redraws the rows, because each row reads the selection map when its view is built.
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedKeys.size();
    }

    /**
     * Returns the live map, so changes a caller makes also change the adapter's selection, but not
     * the three counts.
     */
    public HashMap<String, Integer> getSelectedKeys() {
        return selectedKeys;
    }

    public int getSelectedTextCount() {
        return selectedTextCount;
    }

    public int getSelectedOtherCount() {
        return selectedOtherCount;
    }

    public int getSelectedLocationCount() {
        return selectedLocationCount;
    }
}
