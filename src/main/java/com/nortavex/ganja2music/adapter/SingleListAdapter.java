/*
 * Shows PlayListBean items as cell_music rows with track, name, view and like counts and a cover
 * image. Covers go through the shared Universal Image Loader instance using display options built
 * once in the constructor, which scale every cover and the placeholder to a square as wide as the
 * display. Items are only ever appended, and each append notifies the list to redraw. Rows are
 * recycled through a Holder stored in the view's tag.
 */
package com.nortavex.ganja2music.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.nortavex.ganja2music.R;
import com.nortavex.ganja2music.assist.Assist;
import com.nortavex.ganja2music.parts.PlayListBean;

import java.util.ArrayList;

public class SingleListAdapter extends BaseAdapter{

    /**
     * Process-wide loader instance; it must have been set up with ImageLoader.init before
     * displayImage is called.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();

    private Context mContext;
    private DisplayImageOptions displayImageOptions;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter: both constructors and appendItems copy elements into this list rather
     * than keeping the caller's.
     */
    private ArrayList<PlayListBean> items = new ArrayList<PlayListBean>();
    private ImageLoadingProgressListener loadingProgressListener = new ImageLoadingProgressListener() {
        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {

        }
    };

    public SingleListAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        configImageLoaderDisplayOptions();
    }

    public SingleListAdapter(Context mContext, ArrayList<PlayListBean> items){
        // Chaining to the one-argument constructor sets up the inflater and display options before
        // any items arrive.
        this(mContext);
        this.appendItems(items);
    }

    private void configImageLoaderDisplayOptions() {
        // Final so the anonymous preprocessor below can capture it; read once, so covers keep this
        // size for the adapter's lifetime.
        final int deviceWidth = Assist.getDisplaySize(mContext, true).getWidth();
        Bitmap placeHolderBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder);
        BitmapDrawable placeHolderDrawable =  new BitmapDrawable(mContext.getResources(), Bitmap.createScaledBitmap(placeHolderBitmap, deviceWidth, deviceWidth, false));
        placeHolderBitmap.recycle();
        // resetViewBeforeLoading clears a recycled row's old cover, and the scaled placeholder
        // shows until the new one loads.
        displayImageOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .preProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        // Every decoded cover is forced to deviceWidth by deviceWidth, ignoring
                        // its aspect ratio; on a 1080-pixel-wide display that is 1080 × 1080 × 4
                        // bytes, about 4.7 MB per bitmap in ARGB_8888.
                        return Bitmap.createScaledBitmap(bitmap, deviceWidth, deviceWidth, false);
                    }
                })
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageOnLoading(placeHolderDrawable)
                .displayer(new SimpleBitmapDisplayer())
                .build();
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

            v = inflater.inflate(R.layout.cell_music, null);
            holder = new Holder();
            holder.musicName = v.findViewById(R.id.cellMusicMusicNameTextView);
            holder.singerName = v.findViewById(R.id.cellMusicSingerTextView);
            holder.views = v.findViewById(R.id.cellMusicViewsTextView);
            holder.like = v.findViewById(R.id.cellMusicLikeTextView);
            holder.image = v.findViewById(R.id.cellMusicCoverImageView);
            v.setTag(holder);
            Assist.overrideFonts(mContext, v, "GOTHAM.TTF");
        }else
        {
            holder = (Holder)v.getTag();
        }

        PlayListBean p = items.get(position);
        holder.musicName.setText(p.getTrack());
        holder.singerName.setText(p.getName());
        // Counts are turned into strings because setText(int) would treat the number as a string
        // resource id.
        holder.views.setText(Integer.toString(p.getViews()));
        holder.like.setText(Integer.toString(p.getLike()));
        // Loads are asynchronous; the loader ties each request to the ImageView, so a recycled row
        // shows only its latest cover.
        imageLoader.displayImage(p.getCover(), holder.image, displayImageOptions);

        return v;
    }

    /**
     * appendData must not be null, since ArrayList.addAll throws on a null collection; an empty
     * list still triggers a redraw.
     */
    public void appendItems(ArrayList<PlayListBean> appendData) {
        this.items.addAll(appendData);
        notifyDataSetChanged();
    }

    private class Holder
    {
        ImageView image;
        TextView musicName;
        TextView singerName;
        TextView views;
        TextView like;
    }

    public ArrayList<PlayListBean> getItems() {
        return this.items;
    }
}
