/*
 * Feeds a ListView from a list of PlayListBean rows, each drawn in one of three ways picked by its
 * post type: a shared image slider, a wide header image, or a music cell with texts and a square
 * cover. The constructor builds the Universal Image Loader display options and the slider once.
 * setImageSliderItems fills the slider, and appendItems grows the row list. getView reuses a
 * recycled cell's tagged holder when one comes in, then binds the row's fields, with images loaded
 * through the shared ImageLoader instance.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.nortavex.ganja2music.R;
import com.nortavex.ganja2music.assist.Assist;
import com.nortavex.ganja2music.parts.PlayListBean;
import com.nortavex.ganja2music.parts.Post;

import java.util.ArrayList;

public class HomeAdapter extends BaseAdapter {

    /**
     * Rows in display order. The list grows through appendItems or through callers holding it from
     * getItems, and this class never clears it.
     */
    private ArrayList<PlayListBean> items = new ArrayList<PlayListBean>();
    private Context mContext;
    private LayoutInflater inflater;
    private SliderLayout slider;

    /**
     * The display options must exist before any getView call, so they are built first. The slider
     * layout is inflated with no parent, and only its SliderLayout child is kept, to be returned
     * for every slider row.
     */
    public HomeAdapter(Context context) {
        super();
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        configImageLoaderDisplayOptions();

        View sliderView = inflater.inflate(R.layout.cell_slider, null);
        slider = sliderView.findViewById(R.id.cellSliderView);
    }

    public HomeAdapter(Context context, ArrayList<PlayListBean> items) {
        this(context);
        appendItems(items);
    }

    /**
     * Adds one text slide per post, showing its track over its image. Existing slides are kept, so
     * repeated calls append to the slider. Auto-cycling is stopped while slides are added.
     */
    public void setImageSliderItems(ArrayList<Post> sliderItems) {
        slider.stopAutoCycle();
        for (Post p : sliderItems) {
            TextSliderView tsv = new TextSliderView(mContext);
            tsv.description(p.getTrack())
                    .image(p.getImage());
            slider.addSlider(tsv);
        }
        slider.startAutoCycle();
    }

    private class HeaderHolder {
        ImageView imageHeader;
        ProgressBar progressBar;
    }

    /**
     * Caches the music cell's views in the inflated view's tag, so findViewById runs once per cell
     * rather than once per bind.
     */
    private class PostHolder {
        TextView musicName, singerName, views, like;
        ImageView image;
    }

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions headerDisplayOption;
    private DisplayImageOptions specialDisplayOption;
    private ImageLoadingProgressListener loadingProgressListener = new ImageLoadingProgressListener() {
        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {

        }
    };

    /**
     * Builds both option sets from the screen width in pixels. Example with a 1080 px wide
     * display: header images end up 1080 by 198 (1080 / 5.44 = 198.5, truncated), while music
     * covers and the loading placeholder are 1080 by 1080.
     */
    private void configImageLoaderDisplayOptions() {
        final int deviceWidth = Assist.getDisplaySize(mContext, true).getWidth();

        // The placeholder is decoded once, scaled to a width-by-width square for the loading
        // image, and the decoded bitmap is then recycled because only the scaled drawable is kept.
        Bitmap placeHolderBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder);
        BitmapDrawable scaledPlaceHolder = new BitmapDrawable(mContext.getResources(), Bitmap.createScaledBitmap(placeHolderBitmap, deviceWidth, deviceWidth, false));
        placeHolderBitmap.recycle();

        // Header views are not reset before loading, so a recycled header keeps its previous image
        // until the new one is displayed.
        headerDisplayOption = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .postProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        int height = (int) ((float) deviceWidth / 5.44f);
                        return Bitmap.createScaledBitmap(bitmap, deviceWidth, height, false);
                    }
                })
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer())
                .build();


        // Covers reset to the square placeholder before each load, so a recycled cell does not
        // show the previous row's cover. The pre-processor squares every decoded bitmap to the
        // screen width whatever its aspect ratio.
        specialDisplayOption = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .preProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        return Bitmap.createScaledBitmap(bitmap, deviceWidth, deviceWidth, false);
                    }
                })
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageOnLoading(scaledPlaceHolder)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    /**
     * Must cover every value getItemViewType can return, which is 0, 1 or 2.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Post type 1 maps to the header and 2 to a music cell. Any other value, including 0 or an
     * unknown type, falls to 0, the slider.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = 0;

        switch (items.get(position).getPostType()) {
            case 1:
                viewType = 1;
                break;
            case 2:
                viewType = 2;
                break;
        }

        return viewType;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Every row reports id 0, so ids do not tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * ListView hands back a convertView only from a row of the same view type, so the tag casts
     * below match the holder created for that type.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View v = convertView;
        if (v == null) {

            // Slider rows inflate nothing here; they are given the shared slider further down.
            switch (getItemViewType(position)) {
                case 1:
                    v = inflater.inflate(R.layout.cell_header, null);
                    HeaderHolder headerHolder = new HeaderHolder();

                    headerHolder.imageHeader = v.findViewById(R.id.cellHeaderCoverImage);
                    headerHolder.progressBar = v.findViewById(R.id.cellHeaderProgressBar);

                    v.setTag(headerHolder);

                    break;
                case 2:
                    v = inflater.inflate(R.layout.cell_music, null);
                    PostHolder postHolder = new PostHolder();

                    postHolder.musicName = v.findViewById(R.id.cellMusicMusicNameTextView);
                    postHolder.singerName = v.findViewById(R.id.cellMusicSingerTextView);
                    postHolder.views = v.findViewById(R.id.cellMusicViewsTextView);
                    postHolder.like = v.findViewById(R.id.cellMusicLikeTextView);
                    postHolder.image = v.findViewById(R.id.cellMusicCoverImageView);

                    v.setTag(postHolder);

                    break;
            }
            // Fonts are overridden only on fresh inflation, since a recycled view already carries
            // them.
            Assist.overrideFonts(mContext, v, "GOTHAM.TTF");
        }

        PlayListBean p = items.get(position);

        switch (getItemViewType(position)) {
            case 0:
                // Every slider row returns the same SliderLayout instance, whatever convertView
                // held.
                v = slider;
                break;
            case 1:
                HeaderHolder headerHolder = (HeaderHolder) v.getTag();

                imageLoader.displayImage(p.getImage(), headerHolder.imageHeader, headerDisplayOption, null);

                break;
            case 2:
                PostHolder postHolder = (PostHolder) v.getTag();

                postHolder.musicName.setText(p.getTrack());
                postHolder.singerName.setText(p.getName());
                // Selected state is what lets a marquee-ellipsized TextView scroll its text.
                postHolder.singerName.setSelected(true);
                postHolder.views.setText(Integer.toString(p.getViews()));
                // The like view is filled with the post's date.
                postHolder.like.setText(p.getDate());
                imageLoader.displayImage(p.getCover(), postHolder.image, specialDisplayOption, null);

                break;
        }


        return v;
    }

    /**
     * Appends in the order given and redraws. A null list throws from addAll.
     */
    public void appendItems(ArrayList<PlayListBean> appendData) {
        items.addAll(appendData);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so a caller that changes it must call notifyDataSetChanged itself.
     */
    public ArrayList<PlayListBean> getItems() {
        return items;
    }
}
