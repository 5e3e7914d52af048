/*
 * Fills a search result list with PlayListBean rows, each showing track, name and a rounded cover
 * loaded through Picasso. The list can be given at construction, swapped whole by addAll or
 * emptied by clearData, and both of those methods call notifyDataSetChanged afterwards. Views are
 * recycled through a Holder stored in each row's tag.
 */
package com.nortavex.ganja2music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.squareup.picasso.Picasso;
import com.nortavex.ganja2music.R;
import com.nortavex.ganja2music.assist.Assist;
import com.nortavex.ganja2music.assist.ImageHelper;
import com.nortavex.ganja2music.parts.PlayListBean;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter{

    ImageLoader imageLoader = ImageLoader.getInstance();

    private Context mContext;
    private DisplayImageOptions displayImageOptions;
    private LayoutInflater inflater;
    /**
     * Starts empty; the two-argument constructor and addAll replace this reference with the
     * caller's list rather than copying it.
     */
    private ArrayList<PlayListBean> items = new ArrayList<PlayListBean>();
    private ImageLoadingProgressListener loadingProgressListener = new ImageLoadingProgressListener() {
        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {

        }
    };

    /**
     * Clears whatever list is currently held, which after addAll or the two-argument constructor
     * is the caller's own list, so the caller sees it emptied too.
     */
    public void clearData(){
         items.clear();
        notifyDataSetChanged();
    }

    public SearchResultAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public SearchResultAdapter(Context mContext, ArrayList<PlayListBean> items){
        this.mContext = mContext;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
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

    /**
     * Replaces the rows instead of adding to them: after a call, getCount equals newData.size().
     */
    public void addAll(ArrayList<PlayListBean> newData) {
        this.items = newData;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        View v = row;
        Holder holder;
        if(v==null)
        {

            v = inflater.inflate(R.layout.cell_result_search, null);
            holder = new Holder();
            holder.image = v.findViewById(R.id.cellSearch_imageCover);
            holder.musicName = v.findViewById(R.id.cellSearch_textMusicName);
            holder.singerName = v.findViewById(R.id.cellSearch_textArtistName);

            v.setTag(holder);
            // Fonts are overridden only on first inflation; a recycled row already carries them.
            Assist.overrideFonts(mContext, v, "GOTHAM.TTF");
        }else
        {
            holder = (Holder)v.getTag();
        }

        PlayListBean p = items.get(position);
        holder.musicName.setText(p.getTrack());
        holder.singerName.setText(p.getName());
        // Picasso cancels a pending load for the recycled ImageView and shows the placeholder
        // until the new cover arrives.
        Picasso.with(mContext)
                .load(p.getCover())
                .placeholder(R.drawable.player_default_artwork)
                .transform(new ImageHelper.RoundedTransformation(50, 0))
                .into(holder.image);
        return v;
    }

    private class Holder
    {
        ImageView image;
        TextView musicName;
        TextView singerName;
    }

}
