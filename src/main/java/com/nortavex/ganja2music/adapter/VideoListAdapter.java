/*
 * Shows Post items as cell_music rows with track, name, view and like counts, a cover, and a video
 * icon for posts whose type is video. It works like SingleListAdapter with the same row layout,
 * but its loader options also show the placeholder when a cover fails to load and use
 * EXACTLY_STRETCHED scaling. Options are built once in the constructor, and covers go through the
 * shared Universal Image Loader instance. Items only grow through appendItems, and each call
 * notifies the list.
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
import com.nortavex.ganja2music.parts.Post;

import java.util.ArrayList;

public class VideoListAdapter extends BaseAdapter{

    /**
     * Shared loader singleton; it must be initialised with ImageLoader.init before the first
     * displayImage call.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();

    private Context mContext;
    private DisplayImageOptions displayImageOptions;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter; appendItems copies the given elements into it, so the caller's list is
     * never kept.
     */
    private ArrayList<Post> items = new ArrayList<>();
    private ImageLoadingProgressListener loadingProgressListener = new ImageLoadingProgressListener() {
        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {

        }
    };


    public VideoListAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        configImageLoaderDisplayOptions();
    }


    public VideoListAdapter(Context mContext, ArrayList<Post> items){
        // Runs the one-argument constructor first so the inflater and display options exist before
        // items are appended.
        this(mContext);
        this.appendItems(items);

    }


    private void configImageLoaderDisplayOptions() {

        // Read once; the placeholder and every cover are sized from this width, so a later change
        // in display width keeps the old size until a new adapter is made.
        final int deviceWidth = Assist.getDisplaySize(mContext, true).getWidth();
        Bitmap placeHolderBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder);
        // The placeholder is scaled to the same square as covers, so loading and failed rows show
        // an image the same size as a loaded cover.
        BitmapDrawable placeHolderDrawable =  new BitmapDrawable(mContext.getResources(),
                Bitmap.createScaledBitmap(placeHolderBitmap, deviceWidth, deviceWidth, false));
        placeHolderBitmap.recycle();
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeHolderDrawable)
                .showImageOnFail(placeHolderDrawable)
                .preProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        // Preprocessing runs before the bitmap goes into the memory cache, so the
                        // cache holds squares: a 640 × 360 cover on a 1080-wide display becomes
                        // 1080 × 1080.
                        return Bitmap.createScaledBitmap(bitmap, deviceWidth, deviceWidth, false);
                    }
                })
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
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
            // The icon view is looked up once per inflated row and reused when the row is
            // recycled, so each bind must set or clear it.
            holder.icon = v.findViewById(R.id.cellMusicIcon);
            v.setTag(holder);
            Assist.overrideFonts(mContext, v, "GOTHAM.TTF");

        }else
        {
            holder = (Holder)v.getTag();
        }
        // position indexes the current items list and getCount bounds it, so appended rows appear
        // only after the notifyDataSetChanged in appendItems.
        holder.musicName.setText(items.get(position).getTrack());
        holder.singerName.setText(items.get(position).getName());
        // setText(int) would look up a string resource, hence Integer.toString for the counts.
        holder.views.setText(Integer.toString(items.get(position).getViews()));
        holder.like.setText(Integer.toString(items.get(position).getLike()));
         // resetViewBeforeLoading in the options clears the recycled row's previous cover before
         // this load starts.
         imageLoader.displayImage(items.get(position).getCover(), holder.image, displayImageOptions);
        // getType() must not be null here, since equals is called on it. Only the exact string
        // "video" sets the video icon; any other type clears the icon of a reused row.
        if(items.get(position).getType().equals("video")){
            holder.icon.setImageResource(R.drawable.video_64);
        }else{
            holder.icon.setImageDrawable(null);
        }

        return v;
    }

    public void appendItems(ArrayList<Post> appendData) {
        // Null appendData throws from ArrayList.addAll; an empty list still triggers a redraw.
        this.items.addAll(appendData);
        notifyDataSetChanged();
    }

    private class Holder
    {
        ImageView image;
        ImageView icon;
        TextView musicName;
        TextView singerName;
        TextView views;
        TextView like;
    }

    public ArrayList<Post> getItems() {
        return this.items;
    }
}
