/*
 * Feeds a RecyclerView with music rows, optionally preceded by one image-slider row at position 0
 * while slider items are set. Because the slider takes an adapter position, getItemCount,
 * getItemViewType and resolvePosition each check sliderItems.isEmpty() and shift row positions by
 * one when it is not empty. Rows load covers with Picasso, pick a type icon, and pad themselves by
 * column parity. Taps on rows or slides are passed to the ActionTriggerDelegate with the item and
 * its position in a parameter map.
 */
package com.nortavex.ganja2music.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Transformers.DepthPageTransformer;
import com.squareup.picasso.Picasso;
import com.nortavex.ganja2music.R;
import com.nortavex.ganja2music.assist.ActionTriggerDelegate;
import com.nortavex.ganja2music.assist.Assist;
import com.nortavex.ganja2music.parts.PlayListBean;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The slider type is used only for position 0, and only while slider items exist.
     */
    private static final int VIEW_TYPE_SLIDER = 0;
    private static final int VIEW_TYPE_ROW = 1;

    private ArrayList<PlayListBean> items = new ArrayList<PlayListBean>();
    private ArrayList<PlayListBean> sliderItems = new ArrayList<PlayListBean>();

    /**
     * Keys of the parameter map handed to the delegate on row and slide clicks.
     */
    public static final String PARAM_ITEM = "param_item";
    public static final String PARAM_POSITION = "param_position";

    private Context ctx;
    private ActionTriggerDelegate delegate;

    /**
     * The delegate may be null, in which case clicks do nothing.
     */
    public HomeRecyclerAdapter(Context ctx, ActionTriggerDelegate delegate) {
        this.ctx = ctx;
        this.delegate = delegate;
    }


    @Override
    public int getItemViewType(int position) {
        return (position == 0 && !sliderItems.isEmpty()) ? VIEW_TYPE_SLIDER : VIEW_TYPE_ROW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_SLIDER) {
            View sliderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_recycler_slider, null);
            HomeSliderRecyclerHolder holder = new HomeSliderRecyclerHolder(sliderView);

            holder.slider.setPagerTransformer(false, new DepthPageTransformer());

            // Slider height is the screen width divided by 2.33. For example, 1080 px wide gives
            // 463 px (463.5 truncated). GridLayoutManager.LayoutParams is used as the
            // RecyclerView.LayoutParams subtype.
            int sliderHeight = (int) ((float) Assist.getDisplaySize(ctx, true).getWidth() / 2.33f);
            RecyclerView.LayoutParams lp = new GridLayoutManager.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, sliderHeight);

            holder.slider.setLayoutParams(lp);

            return holder;
        } else {
            View cellView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_recycler_music, null);
            return new HomeRowRecyclerHolder(cellView);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HomeSliderRecyclerHolder) {
            final HomeSliderRecyclerHolder sliderHolder = (HomeSliderRecyclerHolder) holder;
            // Slides are loaded at each bind, so a reused slider shows the current slider items.
            updateImageSliderItems(sliderHolder.slider);
        } else {
            // resolvePosition undoes the slider shift: with slider items present, adapter position
            // 3 reads items[2].
            final PlayListBean item = items.get(resolvePosition(position));
            HomeRowRecyclerHolder rowHolder = (HomeRowRecyclerHolder) holder;

            Picasso.with(ctx)
                    .load(item.getCover())
                    .placeholder(R.drawable.placeholder)
                    .into(rowHolder.coverView);

            // "video" and "album" get their own icons; any other type string gets the music icon.
            int typeResource = 0;
            switch (item.getType()) {
                case "video":
                    typeResource = R.drawable.video_64;
                    break;
                case "album":
                    typeResource = R.drawable.album_64;
                    break;
                default:
                    typeResource = R.drawable.music_64;
            }
            rowHolder.musicTypeIconView.setImageResource(typeResource);

            rowHolder.artistTitleView.setText(item.getName());
            rowHolder.musicTitleView.setText(item.getTrack());

            // Each cell gets 10dp on its outer side and 5dp toward its neighbour, so two adjacent
            // cells sit 10dp apart, the same as the outer edges. The parity test flips with the
            // slider. Without a slider, positions 0, 2 and 4 get the wide left edge; with one,
            // positions 1, 3 and 5 do. Either way items[0], items[2] and so on get 10dp on the
            // left and 5dp on the right.
            int padding = Assist.dipValue(ctx, 10);
            int paddingHalf = Assist.dipValue(ctx, 5);
            if (position % 2 != ((sliderItems.isEmpty()) ? 1 : 0)) {
                holder.itemView.setPadding(padding, padding, paddingHalf, 0);
            } else {
                holder.itemView.setPadding(paddingHalf, padding, padding, 0);
            }

            // The position is read at click time through getAdapterPosition rather than captured
            // at bind, so it stays correct after rows shift; the item is the one bound here. Code
            // 1002 marks a row click.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (delegate != null) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put(PARAM_ITEM, item);
                        params.put(PARAM_POSITION, resolvePosition(holder.getAdapterPosition()));

                        delegate.actionTrigger(v, 1002, params);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Example: 4 items with 3 slider items give 5 positions, and 4 items with no slider items
        // give 4.
        return (sliderItems.isEmpty()) ? items.size() : items.size() + 1;
    }

    /**
     * Appends and redraws everything; the slider row is unaffected.
     */
    public void addData(ArrayList<PlayListBean> items) {
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    /**
     * Keeps the given list itself, not a copy. It must not be null, because every count and
     * position check calls isEmpty on it. An empty list removes the slider row and unshifts all
     * row positions.
     */
    public void setSliderItems(ArrayList<PlayListBean> sliderItems) {
        this.sliderItems = sliderItems;

        notifyDataSetChanged();
    }

    /**
     * Returns the live row list; changes made through it need a notify call from the caller.
     */
    public ArrayList<PlayListBean> getItems() {
        return this.items;
    }

    /**
     * Clears rows only. Slider items stay, so the count drops to 1 while a slider is shown.
     */
    public void clearData() {
        this.items.clear();
        notifyDataSetChanged();
    }

    public boolean isSliderAvailable() {
        return (!sliderItems.isEmpty());
    }

    private int resolvePosition(int recyclePosition) {
        return (!sliderItems.isEmpty()) ? recyclePosition - 1 : recyclePosition;
    }

    /**
     * Rebuilds the slider from scratch on each bind. Cycling stops and all old slides are removed
     * so repeated binds do not pile up duplicates. Then one slide per item is added, with name and
     * track on two lines, and cycling restarts.
     */
    private void updateImageSliderItems(final SliderLayout sliderView) {
        sliderView.stopAutoCycle();
        sliderView.removeAllSliders();

        for (final PlayListBean p : sliderItems) {
            final TextSliderView tsv = new TextSliderView(ctx);
            tsv.description(p.getName() + "\n" + p.getTrack())
                    .image(p.getImage());

            // The click reads the slider's current position at click time and looks up sliderItems
            // at that index, then sends code 1003 to the delegate.
            tsv.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView slider) {

                    if (delegate != null) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put(PARAM_POSITION, sliderView.getCurrentPosition());
                        params.put(PARAM_ITEM, sliderItems.get(sliderView.getCurrentPosition()));

                        delegate.actionTrigger(slider, 1003, params);
                    }
                }
            });

            sliderView.addSlider(tsv);
        }

        sliderView.startAutoCycle();
    }

    private class HomeSliderRecyclerHolder extends RecyclerView.ViewHolder {

        SliderLayout slider;

        public HomeSliderRecyclerHolder(View itemView) {
            super(itemView);

            slider = itemView.findViewById(R.id.cell_recycler_slider_sliderView);
        }
    }

    private class HomeRowRecyclerHolder extends RecyclerView.ViewHolder {

        ImageView coverView, musicTypeIconView;
        TextView artistTitleView, musicTitleView;

        public HomeRowRecyclerHolder(View itemView) {
            super(itemView);

            coverView = itemView.findViewById(R.id.cell_music_recycler_coverView);
            musicTypeIconView = itemView.findViewById(R.id.cell_music_recycler_musicTypeImageView);
            musicTitleView = itemView.findViewById(R.id.cell_music_recycler_musicTitleView);
            artistTitleView = itemView.findViewById(R.id.cell_music_recycler_artistTitleView);
        }
    }
}
