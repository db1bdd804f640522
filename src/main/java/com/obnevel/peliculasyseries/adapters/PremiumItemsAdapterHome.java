/*
 * Shows a list of M3UItem entries as image cards in a RecyclerView and opens ContinueActivity when
 * one is tapped. The owner hands in the list, together with folder type, file name, group title
 * and route, through update. Update stores these in shared fields and redraws every row. Each
 * ItemHolder reads those fields when binding, to size its card and choose how the icon loads, and
 * again on click, to fill the launch intent. Rows without a usable icon, or bound while offline,
 * show a rounded tile with the first letter of the name.
 */
package com.obnevel.peliculasyseries.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obnevel.peliculasyseries.ContinueActivity;
import com.obnevel.peliculasyseries.R;
import com.obnevel.peliculasyseries.items.M3UItem;
import com.obnevel.peliculasyseries.util.NetworkUtils;
import com.obnevel.peliculasyseries.util.SecureRequestTokensGenerator;
import com.obnevel.peliculasyseries.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PremiumItemsAdapterHome extends RecyclerView.Adapter<PremiumItemsAdapterHome.ItemHolder> {
    private static final int LIST_AD_DELTA = 8;
    private List<M3UItem> mDataFiltered;
    private List<M3UItem> mItem = new ArrayList<>();
    private final LayoutInflater mInflater;
    private final Context mContext;
    private final int VIEW_TYPE_ITEM = 1;

    private final int VIEW_TYPE_Ad = 2;

    private TextDrawable textDrawable;

    /**
     * Screen width read once at construction; the card sizes for movies and featured are derived
     * from it.
     */
    private int columnWidth;

    /**
     * Set only by update and read by every holder, so they apply to the whole list rather than to
     * single items.
     */
    String folder_type, file_name, groupTitle, file_route;

    public PremiumItemsAdapterHome(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        columnWidth = NetworkUtils.getScreenWidth(mContext);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; viewType is not consulted.
        View view = mInflater.inflate(R.layout.item_premium_home, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // mDataFiltered is only assigned in update, so binding and getItemCount need update to
        // have run first. Null entries are skipped and keep whatever the recycled holder last
        // showed.
        M3UItem entry = mDataFiltered.get(position);
        if (entry != null) {
            holder.update(entry);
        }
    }


    @Override
    public int getItemCount() {
        return mDataFiltered.size();
    }

    public void update(List<M3UItem> m3UItemList, String folder_type, String file_name, String groupTitle, String file_route) {
        mItem = m3UItemList;
        // Both fields point at the list passed in.
        mDataFiltered = m3UItemList;
        this.folder_type = folder_type;
        this.file_name = file_name;
        this.groupTitle = groupTitle;
        this.file_route = file_route;
        // The whole list may have been replaced, so every row is rebound.
        notifyDataSetChanged();
    }

    public class ItemHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        ImageView cImg;

        View view_adapter;
        TextView name;

        final PackageManager pm = mContext.getPackageManager();

        ItemHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            cImg = itemView.findViewById(R.id.cimg);

            view_adapter = itemView.findViewById(R.id.view_adapter);
            name = itemView.findViewById(R.id.item_name);
        }

        void update(M3UItem entry) {
            try {
                name.setText(entry.getItemName());

                // Only movies and featured get a fixed card size of screen/4+40 wide by
                // screen/3+80 high; on a 1080-pixel screen that is 310 by 440. Other folder types
                // keep the layout's own size.
                if(folder_type.equals("movies") || folder_type.equals("featured")){
                    cImg.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth/4+40, columnWidth/3+80));
                    view_adapter.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth/4+40, columnWidth/3+80));
                }

                int color = mContext.getResources().getColor(R.color.colorAccent);

                // An icon is loaded only when it contains http and is not blank; anything else
                // falls through to the letter tile.
                if (!entry.getItemIcon().isEmpty() && !entry.getItemIcon().equals("") && !entry.getItemIcon().equals(" ") && entry.getItemIcon().contains("http")) {
                    if (Utils.getInstance().isNetworkAvailable(mContext)) {

                        // Featured images load at their natural size, while other types are scaled
                        // to 250 by 342 and use automatic disk caching.
                        if(folder_type.equals("featured")){
                            Glide.with(mContext)
                                    .load(entry.getItemIcon())
                                    .thumbnail(0.1f)
                                    .placeholder(R.mipmap.ic_launcher_foreground)
                                    .into(cImg);
                        }else{
                            Glide.with(mContext)
                                    .load(entry.getItemIcon())
                                    .thumbnail(0.1f)
                                    .placeholder(R.mipmap.ic_launcher_foreground)
                                    .override(250, 342)
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .into(cImg);
                        }

                    } else {
                        // Offline: show the first letter of the name instead of the icon
                        textDrawable = TextDrawable.builder()
                                .buildRoundRect(String.valueOf(entry.getItemName().toUpperCase().charAt(0)), color, 100);
                        cImg.setImageDrawable(textDrawable);
                    }
                } else {
                    // The same letter tile as in the offline case, tinted with the accent color
                    // and drawn with corner radius 100.
                    textDrawable = TextDrawable.builder()
                            .buildRoundRect(String.valueOf(entry.getItemName().toUpperCase().charAt(0)), color, 100);
                    cImg.setImageDrawable(textDrawable);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onClick(View v) {
            try {
                String itemName;
                String itemUrl;
                String icon;
                // The row's index in the current layout is used directly as an index into
                // mDataFiltered.
                int position = getLayoutPosition();
                M3UItem m3UItem = mDataFiltered.get(position);
                // A missing name, URL or icon falls back to the app name string, so these extras
                // are never null.
                if (m3UItem.getItemName() != null)
                    itemName = m3UItem.getItemName();
                else itemName = mContext.getString(R.string.app_name);
                if (m3UItem.getItemUrl() != null)
                    itemUrl = m3UItem.getItemUrl();
                else itemUrl = mContext.getString(R.string.app_name);
                if (m3UItem.getItemIcon() != null)
                    icon = m3UItem.getItemIcon();
                else icon = mContext.getString(R.string.app_name);

                String imdbId = "";
                if (m3UItem.getItemId() != null)
                    imdbId = m3UItem.getItemId();


                Intent intent = new Intent(mContext, ContinueActivity.class);
                intent.putExtra("Name", itemName);
                // The stored URL goes through decodeHash before ContinueActivity receives it.
                intent.putExtra("Url", SecureRequestTokensGenerator.decodeHash(itemUrl));
                intent.putExtra("imageUrl", icon);
                // Joins route, group and name with slashes; for example, route Series, group Drama
                // and name Pilot give Series/Drama/Pilot.
                intent.putExtra("episode_name", file_route + "/" + groupTitle + "/" + itemName);
                intent.putExtra("folder_type", folder_type);
                intent.putExtra("file_name", file_name);

                // imdb_id is added only for movies, and it is an empty string when the item has no
                // id.
                if (folder_type.equals("movies")) {
                    intent.putExtra("imdb_id", imdbId);
                }
                mContext.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }
}
