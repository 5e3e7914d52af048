/*
 * Binds a list of Post items to a RecyclerView, showing each one's cover, name and track in
 * cell_recycler_related cells. Covers load through Picasso with a placeholder and a rounded
 * transformation. A tap on a cell goes to the optional delegate as action code 1002, with the
 * tapped adapter position under PARAM_POSITION, so the receiver can look the Post up through
 * getItems.
 */
package com.nortavex.ganja2music.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.nortavex.ganja2music.R;
import com.nortavex.ganja2music.assist.ActionTriggerDelegate;
import com.nortavex.ganja2music.assist.ImageHelper;
import com.nortavex.ganja2music.parts.Post;

import java.util.ArrayList;
import java.util.HashMap;

public class RelatedRecyclerAdapter extends RecyclerView.Adapter<RelatedRecyclerAdapter.RelatedViewHolder> {

    /**
     * Key of the tapped position in the params map sent to the delegate; the int is boxed, so
     * receivers read it back as an Integer.
     */
    public static final String PARAM_POSITION = "param_position";

    private ActionTriggerDelegate delegate;
    /**
     * Starts empty, so getItemCount is 0 until setItems is called.
     */
    private ArrayList<Post> items = new ArrayList<>();
    private Context ctx;

    public RelatedRecyclerAdapter(Context context, @Nullable ActionTriggerDelegate delegate) {
        this.ctx = context;
        this.delegate = delegate;
    }

    @Override
    public RelatedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_recycler_related, null);
        return new RelatedViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(RelatedViewHolder holder, int position) {
        Post item = items.get(position);
        // Picasso cancels any earlier request for the same ImageView, so a recycled holder does
        // not end up showing the previous row's cover.
        Picasso.with(ctx)
                .load(item.getCover())
                .placeholder(R.drawable.player_default_artwork)
                .transform(new ImageHelper.RoundedTransformation(50, 0))
                .into(holder.coverView);
        holder.artistView.setText(item.getName());
        holder.titleView.setText(item.getTrack());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList<Post> items) {
        // The caller's list becomes the adapter's list, and notifyDataSetChanged rebinds every
        // visible row; later changes the caller makes to that list need their own notify call.
        this.items = items;
        this.notifyDataSetChanged();
    }

    public ArrayList<Post> getItems() {
        return items;
    }

    class RelatedViewHolder extends RecyclerView.ViewHolder {

        ImageView coverView;
        TextView titleView;
        TextView artistView;

        public RelatedViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.cell_recycler_related_coverView);
            titleView = itemView.findViewById(R.id.cell_recycler_related_titleView);
            artistView = itemView.findViewById(R.id.cell_recycler_related_artistView);

            // The listener is attached once per holder, not on each bind, so it must work out
            // which item was tapped at click time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reading the position at click time follows inserts and removals; NO_POSITION
                    // means the holder no longer matches an item, and the click is dropped.
                    if(delegate != null && RelatedViewHolder.this.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        if(delegate != null) {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put(PARAM_POSITION, RelatedViewHolder.this.getAdapterPosition());
                            delegate.actionTrigger(v, 1002, params);
                        }
                    }
                }
            });
        }
    }
}
