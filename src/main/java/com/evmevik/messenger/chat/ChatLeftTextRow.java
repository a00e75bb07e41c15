/*
 * Shows a received text message as a list row. It renders the message's HTML with inline images
 * taken from app drawables and turns URLs, phone numbers and addresses into links. The text size
 * follows a stored font preference, and the width is capped at 80% of the screen.
 */
package com.evmevik.messenger.chat;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.chat.utils.ImageLoader;
import com.evmevik.messenger.utils.AppUtils;

import java.util.HashMap;

public class ChatLeftTextRow implements ChatRow
{
    MessageObject message;
    int imageSize;
    public ChatLeftTextRow(MessageObject message)
    {
        this.message=message;
        // Converts 24 dp to pixels and rounds the result, e.g. a density of 2.0 gives 48.5, which
        // is stored as 48.
        imageSize = (int) (ApplicationContext.getContext().getResources().getDisplayMetrics().density * 24 + 0.5f);
    }
    @Override
    public MessageObject getMessageObject() {
        return message;
    }

    @Override
    public int getViewType()
    {
        return ChatBaseAdapter.RowType.LEFT_CHAT_TEXT.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflator, View convertView, int position, ImageLoader loader, HashMap<String , Integer> selected)
    {


        ChatLeftTextHolder holder = null;

        if(convertView == null)
        {
            convertView = inflator.inflate(R.layout.chat_left_chat_row, null);
            holder = new ChatLeftTextHolder(this,convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ChatLeftTextHolder) convertView.getTag();
        }

        if(selected.get(message.thumbUrl) == null)
        {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        else
        {
            convertView.setBackgroundColor(0x9972BCE1);
        }

        ((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        holder.messageText.get().setText(Html.fromHtml(message.getMessage(), new ImageGetter( ) {
            @Override
            public Drawable getDrawable(String source) {

                // Each img source is read as a drawable resource id. A non-numeric source, or an
                // id with no matching resource, falls back to e001.
                int id = R.drawable.e001;

                try{
                    id = Integer.parseInt(source);
                }catch (NumberFormatException e){

                }

                Drawable d;
                try{
                    d = ApplicationContext.getContext().getResources().getDrawable(id);
                }catch (Resources.NotFoundException e){
                    d = ApplicationContext.getContext().getResources().getDrawable(R.drawable.e001);
                }
                // Every inline image is drawn as a square with sides of imageSize pixels.
                d.setBounds(0, 0, imageSize, imageSize);

                return d;
            }
        }, null));

        String fontsize = AppUtils.getPrefString(ApplicationContext.getContext(), "FONT_SIZE");

        // An empty preference keeps the layout's text size. Otherwise the value is parsed as a
        // float, and a non-numeric value throws.
        if(!fontsize.equals(""))
        {
            float font = Float.parseFloat(fontsize);
            holder.messageText.get().setTextSize(font);
        }

        holder.messageText.get().setMaxWidth((int) (MediaHelper.screenSize.x * 0.8));
        holder.timeText.get().setText(message.getDate().split("%%")[1]);
        // Runs after setText so the links are added to the text already rendered.
        Linkify.addLinks(holder.messageText.get(), Linkify.ALL);
        return convertView;

    }

    @Override
    public String getDate()
    {
        return message.getDate() ;
    }

}
