/*
 * Supplies the rows of a popup list of FileBean entries, one centred bold text cell per entry,
 * labelled from the entry's quality and, for non-track lists, its name. Rows are recycled through
 * a Holder kept in each view's tag, so the gravity, bold style and font override run only when a
 * cell is first inflated.
 */
package com.nortavex.ganja2music.adapter;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortavex.ganja2music.R;
import com.nortavex.ganja2music.assist.Assist;
import com.nortavex.ganja2music.parts.FileBean;

import java.util.ArrayList;
import java.util.Locale;

public class PopupQualityListAdapter extends BaseAdapter {

    /**
     * Held as the caller's own list, not a copy; getItems returns this same object.
     */
    private ArrayList<FileBean> items;
    private boolean isTrack = false;

    /**
     * True isTrack gives the download_mp3_s format with the quality filled in. False gives the
     * name followed by the quality.
     */
    public PopupQualityListAdapter(ArrayList<FileBean> items, boolean isTrack) {
        this.items = items;
        this.isTrack = isTrack;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        View v = row;
        Holder holder;
        if(v==null)
        {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_simple_text, null);
            holder = new Holder();
            // The Holder caches the TextView so a recycled row skips findViewById and keeps the
            // styling applied below.
            holder.textView = v.findViewById(R.id.cellSimpleText);
            holder.textView.setGravity(Gravity.CENTER);
            holder.textView.setTypeface(null, Typeface.BOLD);
            Assist.overrideFonts(parent.getContext(), v, "GOTHAM.TTF");
            v.setTag(holder);
        }else
        {
            holder = (Holder)v.getTag();
        }
        // The resource format is built for every row and then overwritten when isTrack is false;
        // for an entry named Song with quality 320 the non-track label becomes Song 320.
        String textToQuality = String.format(Locale.US,
                parent.getContext().getString(R.string.download_mp3_s), items.get(position).getQuality());
        if(!isTrack) {
            textToQuality = String.format(Locale.US, "%s %s",
                    items.get(position).getName(), items.get(position).getQuality());
        }

        holder.textView.setText(textToQuality);
        return v;
    }

    private class Holder
    {
        TextView textView;
    }

    public ArrayList<FileBean> getItems() {
        return items;
    }
}
