/*
 * Lists what the PlayerService is playing, in one of two modes chosen by isTrack. In track mode
 * each row is an entry of the service's playlist, and the play indicator marks
 * getPlayListPosition. Otherwise each row is a file of the current play bean, all rows share that
 * bean's name and cover, and the indicator marks getAlbumListPosition. The service is read on
 * every getCount and getView call, so the list reflects its state at each redraw.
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
import com.squareup.picasso.Picasso;
import com.nortavex.ganja2music.R;
import com.nortavex.ganja2music.assist.Assist;
import com.nortavex.ganja2music.assist.ImageHelper;
import com.nortavex.ganja2music.parts.FileBean;
import com.nortavex.ganja2music.parts.PlayListBean;
import com.nortavex.ganja2music.services.PlayerService;
import com.nortavex.ganja2music.uiextentions.PlayPauseNotification;

public class PopupPlaylistAdapter extends BaseAdapter {

    private Context mContext;
    private PlayerService playerService;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;

    /**
     * The service must be non-null, since every count and bind call reads from it.
     */
    public PopupPlaylistAdapter(Context context, PlayerService playerService) {
        super();
        mContext = context;
        this.playerService = playerService;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder)
                .cacheInMemory(true)
                .build();
    }

    private class Holder {
        TextView songName, singerName;
        ImageView thumbnail, playIndicator;
    }

    @Override
    public int getCount() {
        int count = 0;

        // With nothing playing the count is 0, and the play/pause notification is cancelled as a
        // side effect, so each redraw of an idle list also clears that notification.
        if (playerService.getCurrentPlayBean() == null) {
            PlayPauseNotification.cancelNotification(mContext);
            count = 0;
        } else {
            // Example: a current bean with 12 files and a service playlist of 3 entries gives 3
            // rows in track mode and 12 otherwise.
            count = (isTrack) ? playerService.getPlaylist().size() : playerService.getCurrentPlayBean().getFiles().size();
        }

        return count;
    }

    /**
     * No item object is exposed; rows are read from the service by position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.cell_popup_playlist, null);
            Holder holder = new Holder();

            holder.songName = v.findViewById(R.id.cellPopupPlaylistSongName);
            holder.singerName = v.findViewById(R.id.cellPopupPlaylistSingerName);
            holder.thumbnail = v.findViewById(R.id.cellPopupPlaylistCoverImageView);
            holder.playIndicator = v.findViewById(R.id.cellPopupPlaylistPlayIndicatorImageView);

            v.setTag(holder);

            Assist.overrideFonts(mContext, v, "GOTHAM.TTF");
        }

        Holder holder = (Holder) v.getTag();


        if (isTrack) {
            PlayListBean bean = playerService.getPlaylist().get(position);

            holder.songName.setText(bean.getTrack());
            holder.singerName.setText(bean.getName());

            // Picasso cancels the earlier request on a reused ImageView, so a recycled row does
            // not end up with the previous row's cover.
            Picasso.with(parent.getContext())
                    .load(bean.getCover())
                    .placeholder(R.drawable.player_default_artwork)
                    .transform(new ImageHelper.RoundedTransformation(50, 0))
                    .into(holder.thumbnail);

            // INVISIBLE, unlike GONE, keeps the indicator's space, so row text stays in the same
            // place whether or not the row is playing.
            if (playerService.getPlayListPosition() == position) {
                holder.playIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.playIndicator.setVisibility(View.INVISIBLE);
            }

        } else {
            // In album mode the singer text and cover come from the current bean; only the song
            // name comes from the file.
            PlayListBean bean = playerService.getCurrentPlayBean();
            FileBean file = bean.getFiles().get(position);

            holder.songName.setText(file.getName());
            holder.singerName.setText(bean.getName());

            Picasso.with(parent.getContext())
                    .load(bean.getCover())
                    .placeholder(R.drawable.player_default_artwork)
                    .transform(new ImageHelper.RoundedTransformation(50, 0))
                    .into(holder.thumbnail);

            if (playerService.getAlbumListPosition() == position) {
                holder.playIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.playIndicator.setVisibility(View.INVISIBLE);
            }

        }


        return v;
    }

    /**
     * Starts in album-file mode until setIsTrack(true) is called.
     */
    private boolean isTrack = false;

    public boolean isTrack() {
        return isTrack;
    }

    /**
     * Switching mode changes both the row count and how each row is bound, so the list is redrawn
     * at once.
     */
    public void setIsTrack(boolean isTrack) {
        this.isTrack = isTrack;
        notifyDataSetChanged();
    }
}
