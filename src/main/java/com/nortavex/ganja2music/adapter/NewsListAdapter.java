/*
 * Feeds a ListView with News rows, each showing title, view count and date in a cell_news layout.
 * Rows are appended through appendItems, which the second constructor also uses. getView reuses a
 * recycled cell's tagged holder, so view lookups and the font override happen only when a cell is
 * first inflated.
 */
package com.nortavex.ganja2music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortavex.ganja2music.R;
import com.nortavex.ganja2music.assist.Assist;
import com.nortavex.ganja2music.parts.News;

import java.util.ArrayList;

public class NewsListAdapter extends BaseAdapter {

    private ArrayList<News> items = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;

    public NewsListAdapter(Context context) {
        super();
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public NewsListAdapter(Context context, ArrayList<News> items) {
        this(context);
        appendItems(items);
    }

    /**
     * Caches the three text views of one inflated cell in its tag.
     */
    private class Holder {
        TextView title, viewCount, date;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    private News news = new News();

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.cell_news, null);
            Holder holder = new Holder();

            holder.title = v.findViewById(R.id.cellNewsTitleTextView);
            holder.viewCount = v.findViewById(R.id.cellNewsViewCountTextView);
            holder.date = v.findViewById(R.id.cellNewsDateTextView);

            v.setTag(holder);
            Assist.overrideFonts(mContext, v, "GOTHAM.TTF");
        }

        Holder holder = (Holder) v.getTag();

        holder.title.setText(items.get(position).getTitle());
        // The integer count is turned into text first, because an int passed straight to setText
        // would be read as a string resource id.
        holder.viewCount.setText(Integer.toString(items.get(position).getViews()));
        holder.date.setText(items.get(position).getDate());

        return v;
    }

    /**
     * Appends in the order received and redraws.
     */
    public void appendItems(ArrayList<News> appendData) {
        items.addAll(appendData);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list; callers changing it must notify the adapter themselves.
     */
    public ArrayList<News> getItems() {
        return items;
    }
}
