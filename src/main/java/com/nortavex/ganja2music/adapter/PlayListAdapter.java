/*
 * Lists the entries held by PlaylistManager, each with track, name and a delete button, without
 * keeping a copy of its own. getCount and getView both read
 * PlaylistManager.with(mContext).getPlaylist() on each call, so rows follow whatever that playlist
 * holds when the ListView asks. A delete removes the entry from the manager and then notifies the
 * adapter, so the list redraws at the new size.
 */
package com.nortavex.ganja2music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nortavex.ganja2music.R;
import com.nortavex.ganja2music.assist.Assist;
import com.nortavex.ganja2music.parts.PlayListBean;
import com.nortavex.ganja2music.player.PlaylistManager;

public class PlayListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;

    public PlayListAdapter(Context context) {
        super();
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private class Holder {
        TextView songName;
        TextView singerName;
        ImageButton deleteButton;
    }

    @Override
    public int getCount() {
        // The count comes straight from the manager, so it stays in step with getView's lookup by
        // position.
        return PlaylistManager.with(mContext).getPlaylist().size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; callers read entries from PlaylistManager.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.cell_offline_playlist, null);
            Holder holder = new Holder();

            holder.songName = v.findViewById(R.id.cellOfflinePlayListSongName);
            holder.singerName = v.findViewById(R.id.cellOfflinePlayListSingerName);
            holder.deleteButton = v.findViewById(R.id.cellOfflinePlayListDeletButton);

            v.setTag(holder);

            Assist.overrideFonts(mContext, v, "GOTHAM.TTF");
        }

        Holder holder = (Holder) v.getTag();

        // The bean is captured at each bind, and the listener is set again each time. The delete
        // button therefore removes exactly the entry shown in this row, even after the view is
        // reused.
        final PlayListBean bean = PlaylistManager.with(mContext).getPlaylist().get(position);
        holder.songName.setText(bean.getTrack());
        holder.singerName.setText(bean.getName());

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaylistManager.with(mContext).removeFromPlaylist(bean);

                // Without this redraw the ListView would keep the old count and could ask for a
                // position past the end of the shortened playlist.
                notifyDataSetChanged();
            }
        });


        return v;
    }
}
