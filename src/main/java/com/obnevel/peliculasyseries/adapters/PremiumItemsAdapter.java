/*
 * Shows one folder of M3UItem entries in a RecyclerView, lets the user search them by name and
 * mark them as viewed. update loads the list and the folder context (type, file, group, route).
 * For "movies" and "featured", every row is an item with its own layout; for other types, a banner
 * row goes at every eighth position and positions are mapped back to items. Each ItemHolder reads
 * and toggles a viewed flag in DatabaseHelper, keyed by route, group and item name plus
 * folder_type, and loads the icon with Glide. A click marks the item viewed and starts
 * ContinueActivity, while getFilter narrows the shown list and mItem keeps the full one.
 */
package com.obnevel.peliculasyseries.adapters;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obnevel.peliculasyseries.ContinueActivity;
import com.obnevel.peliculasyseries.R;
import com.obnevel.peliculasyseries.db.DatabaseHelper;
import com.obnevel.peliculasyseries.items.M3UItem;
import com.obnevel.peliculasyseries.util.BannerAds;
import com.obnevel.peliculasyseries.util.NetworkUtils;
import com.obnevel.peliculasyseries.util.SecureRequestTokensGenerator;
import com.obnevel.peliculasyseries.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PremiumItemsAdapter extends RecyclerView.Adapter<PremiumItemsAdapter.ItemHolder> implements Filterable {

    /**
     * Rows are read from mDataFiltered; getFilter replaces it with a subset while mItem keeps the
     * full list from update.
     */
    private List<M3UItem> mDataFiltered;
    private List<M3UItem> mItem = new ArrayList<>();
    private final Context mContext;
    /**
     * Screen width, used to size the image and its frame in the movies and featured layouts.
     */
    private int columnWidth;
    String folder_type;
    String file_name;
    /**
     * Ad spacing for types other than movies and featured: rows 8, 16, 24 and so on are ads.
     */
    private static final int LIST_AD_DELTA = 8;
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_Ad = 2;
    private final LayoutInflater mInflater;
    private TextDrawable textDrawable;
    String file_route;
    String groupTitle;
    /**
     * Holds the viewed flags that every holder reads on bind and writes on tap or open.
     */
    DatabaseHelper databaseHelper;

    public PremiumItemsAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        databaseHelper = new DatabaseHelper(mContext);
        columnWidth = NetworkUtils.getScreenWidth(mContext);

    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Movies and featured each have a fixed layout and never ad rows, so viewType is only
        // consulted for other types.
        if (folder_type.equals("movies")){
            return new ItemHolder(mInflater.inflate(R.layout.item_premium, parent, false));
        } else if (folder_type.equals("featured")){
            return new ItemHolder(mInflater.inflate(R.layout.item_premium_featured, parent, false));
        }else if (viewType == VIEW_TYPE_Ad) {
            View view = mInflater.inflate(R.layout.ad_adapter, parent, false);
            LinearLayout linearLayout = view.findViewById(R.id.linearLayout_ad_adapter);
            BannerAds.ShowSmartBannerAds(mContext, linearLayout);
            return new ItemHolder(view);
        } else {
            // By this point folder_type is neither movies nor featured, so this nesting always
            // ends in the lineal layout.
            if (folder_type.equals("movies")) {
                return new ItemHolder(mInflater.inflate(R.layout.item_premium, parent, false));
            } else {
                if (folder_type.equals("featured")) {
                    return new ItemHolder(mInflater.inflate(R.layout.item_premium_featured, parent, false));
                } else {
                    return new ItemHolder(mInflater.inflate(R.layout.item_premium_lineal, parent, false));
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        if (folder_type.equals("movies") || folder_type.equals("featured")) {
            final M3UItem m3UItem = mDataFiltered.get(position);
            if (m3UItem != null) {
                holder.update(m3UItem);
            }
        }else if (getItemViewType(position) != VIEW_TYPE_Ad) {
            // Example: row 9 reads item 9 - 1 = 8, and row 17 reads item 17 - 2 = 15.
            final M3UItem m3UItem = mDataFiltered.get(getRealPosition(position));
            if (m3UItem != null) {
                holder.update(m3UItem);
            }
        }
    }

    // Every LIST_AD_DELTA-th row is an ad, so map the adapter position back to the data index
    private int getRealPosition(int position) {
        return position - position / LIST_AD_DELTA;
    }

    @Override
    public int getItemViewType(int position) {
        return (position > 0 && position % LIST_AD_DELTA == 0) ? VIEW_TYPE_Ad : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        if (folder_type.equals("movies") || folder_type.equals("featured")){
            return mDataFiltered.size();
        }else {
            // Rows 0 to 7 are items, then each ad is followed by 7 items: the last row is the last item
            int itemsCount = mDataFiltered.size();
            // Examples: 9 items give 9 + 7/7 = 10 rows with the ad at 8; 8 items give 8 + 0 = 8
            // rows and no ad; 0 or 1 items add nothing, since -2/7 and -1/7 are 0 in integer
            // division.
            return itemsCount + (itemsCount - 2) / (LIST_AD_DELTA - 1);
        }
    }

    /**
     * Replaces the data and the whole folder context in one call; both lists start as the same
     * instance, so any earlier filter is dropped.
     */
    public void update(List<M3UItem> item, String FolderType, String FileName, String groupTitle, String file_route) {
        mItem = item;
        mDataFiltered = item;
        folder_type = FolderType;
        file_name = FileName;
        this.groupTitle = groupTitle;
        this.file_route = file_route;
        notifyDataSetChanged();
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView cImg;
        TextView name;
        ImageView img_viewed;
        View view_adapter;
        final PackageManager pm = mContext.getPackageManager();

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            cImg = itemView.findViewById(R.id.cimg);
            view_adapter = itemView.findViewById(R.id.view_adapter);
            name = itemView.findViewById(R.id.item_name);
            try {
                img_viewed = itemView.findViewById(R.id.img_viewed);
            } catch (Exception e){

            }
        }

        @SuppressLint({"RestrictedApi", "CheckResult"})
        void update(M3UItem item) {
            // The viewed-state block has its own try. If a layout has no img_viewed, the null view
            // only logs here, and the name and image below still bind.
            try {
                // Key of the viewed record: route, group and item name joined by spaces, stored
                // with folder_type as content_type. onClick builds the same key.
                String content_name = file_route + " " + groupTitle + " " + item.getItemName();
                ContentValues viewedContent = new ContentValues();
                viewedContent.put("content_title", content_name);
                viewedContent.put("content_type", folder_type);
                // The accent color marks an item as viewed; bar_icon_tint_color marks it as not
                // viewed.
                if (databaseHelper.getViewedContent(content_name, folder_type)) {
                    img_viewed.setColorFilter(ContextCompat.getColor(mContext, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                } else {
                    img_viewed.setColorFilter(ContextCompat.getColor(mContext, R.color.bar_icon_tint_color), PorterDuff.Mode.SRC_IN);
                }
                // Toggles the viewed mark of this item
                img_viewed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap re-reads the database rather than the drawn color, so the
                        // toggle always follows the stored state.
                        if (databaseHelper.getViewedContent(content_name, folder_type)) {
                            databaseHelper.removeViewedContent(content_name, folder_type);
                            img_viewed.setColorFilter(ContextCompat.getColor(mContext, R.color.bar_icon_tint_color), PorterDuff.Mode.SRC_IN);
                        } else {
                            databaseHelper.addViewedContent(viewedContent, null);
                            img_viewed.setColorFilter(ContextCompat.getColor(mContext, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                        }
                    }
                });
            } catch (Exception ex){
                Log.e("EXCEPCION", ex.toString());
            }
            try {
                name.setText(item.getItemName());

                if (folder_type.equals("movies") || folder_type.equals("featured")) {
                    // Images span the screen width with height width/3 + 130, e.g. a 1080 px
                    // screen gives 1080 x 490.
                    cImg.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth, (columnWidth / 3) + 130));
                    view_adapter.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth, (columnWidth / 3) + 130));
                }
                int color = mContext.getResources().getColor(R.color.colorAccent);

                // A null icon throws here after the name is set, and the catch leaves the image
                // unchanged.
                if (!item.getItemIcon().isEmpty() && !item.getItemIcon().equals("") && !item.getItemIcon().equals(" ")) {
                    if (Utils.getInstance().isNetworkAvailable(mContext)) {

                        // Only featured and movies load an image; for other types the image view
                        // is not touched while online.
                        if (folder_type.equals("featured")) {
                            Glide.with(mContext)
                                    .load(item.getItemIcon())
                                    .thumbnail(0.10f)
                                    .placeholder(R.mipmap.ic_launcher_foreground)
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .into(cImg);
                        } else if (folder_type.equals("movies")){
                            // Movie posters are requested at 250 x 342 pixels.
                            Glide.with(mContext)
                                    .load(item.getItemIcon())
                                    .thumbnail(0.10f)
                                    .placeholder(R.mipmap.ic_launcher_foreground)
                                    .override(250, 342)
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .into(cImg);
                        }
                    } else {
                        // Offline, a non-blank icon is replaced by a badge with the upper-cased
                        // first letter of the name on the accent color.
                        textDrawable = TextDrawable.builder()
                                .buildRoundRect(String.valueOf(item.getItemName().toUpperCase().charAt(0)), color, 100);
                        cImg.setImageDrawable(textDrawable);
                    }
                } else {
                    // Blank icons are still passed to Glide for featured and movies; offline, no
                    // image is set in this case.
                    if (Utils.getInstance().isNetworkAvailable(mContext)) {
                        if (folder_type.equals("featured")) {
                            Glide.with(mContext)
                                    .load(item.getItemIcon())
                                    .thumbnail(0.10f)
                                    .placeholder(R.mipmap.ic_launcher_foreground)
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .into(cImg);
                        } else if (folder_type.equals("movies")){
                            Glide.with(mContext)
                                    .load(item.getItemIcon())
                                    .thumbnail(0.10f)
                                    .placeholder(R.mipmap.ic_launcher_foreground)
                                    .override(250, 342)
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .into(cImg);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onClick(View view) {
            String dataSrc;
            String dataUrl;
            String dataIcon;
            String dataimdb = "";
            M3UItem m3UItem;
            try {
                int position = getLayoutPosition();

                // Movies and featured rows map one to one, other types skip ad rows, and tapping
                // an ad row returns without opening anything.
                if (folder_type.equals("movies") || folder_type.equals("featured")) {
                    m3UItem = mDataFiltered.get(position);
                } else if (getItemViewType() != VIEW_TYPE_Ad) {
                    m3UItem = mDataFiltered.get(getRealPosition((position)));
                } else {
                    return;
                }
                // A missing name, URL or icon is replaced by the app name string so no extra is
                // null; the id stays empty when absent.
                if (m3UItem.getItemName() != null) {
                    dataSrc = m3UItem.getItemName();
                } else {
                    dataSrc = mContext.getString(R.string.app_name);
                }
                if (m3UItem.getItemUrl() != null) {
                    dataUrl = m3UItem.getItemUrl();
                } else {
                    dataUrl = mContext.getString(R.string.app_name);
                }
                if (m3UItem.getItemIcon() != null) {
                    dataIcon = m3UItem.getItemIcon();
                } else {
                    dataIcon = mContext.getString(R.string.app_name);
                }
                if (m3UItem.getItemId() != null) {
                    dataimdb = m3UItem.getItemId();
                }

                // Opening an item records it as viewed under the same key update uses and recolors
                // the mark; an item already viewed is left as is.
                String content_name = file_route +  " " + groupTitle + " " + m3UItem.getItemName();
                ContentValues viewedContent = new ContentValues();
                viewedContent.put("content_title", content_name);
                viewedContent.put("content_type", folder_type);
                if (!databaseHelper.getViewedContent(content_name, folder_type)) {
                    databaseHelper.addViewedContent(viewedContent, null);
                    img_viewed.setColorFilter(ContextCompat.getColor(mContext, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                }


                Intent sendData;
                sendData = new Intent(mContext, ContinueActivity.class);
                // Featured items are opened as movies; the adapter keeps its own type and route
                String sentType = folder_type;
                String sentFileName = file_name;
                String sentRoute = file_route;
                if(folder_type.equals("featured")) {
                    sentType = "movies";
                    sentFileName = "movies";
                    sentRoute = "movies";
                }
                sendData.putExtra("Name", dataSrc);
                // The stored URL is passed through SecureRequestTokensGenerator.decodeHash before
                // it is sent.
                sendData.putExtra("Url", SecureRequestTokensGenerator.decodeHash(dataUrl));
                sendData.putExtra("imageUrl", dataIcon);
                // Uses the sent route, so a featured item gets an episode_name such as
                // movies/group/Title.
                sendData.putExtra("episode_name", sentRoute + "/" + groupTitle + "/" + dataSrc);
                sendData.putExtra("folder_type", sentType);
                sendData.putExtra("file_name", sentFileName);
                // Featured has already been turned into movies, so every item opened from movies
                // or featured carries imdb_id.
                if (sentType.equals("movies") || sentType.equals("featured")) {
                    sendData.putExtra("imdb_id", dataimdb);
                }
                mContext.startActivity(sendData);
            } catch (Exception ex) {
                // Failures while opening, such as a null img_viewed or a position outside the
                // list, are only logged, and nothing opens.
                Log.d("CLIC PREMIUM", ex.toString());
            }
        }
    }
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Runs on a worker thread: the shown list changes only in publishResults
                List<M3UItem> found;
                // An empty query shows the full list from update again.
                if (charString.isEmpty()) {
                    found = mItem;

                } else {
                    List<M3UItem> filteredList = new ArrayList<>();
                    for (M3UItem row : mItem) {
                        // Case-insensitive substring match on the item name, e.g. the query "LuNa"
                        // matches "La luna".
                        if (row.getItemName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    found = filteredList;

                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = found;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // The result replaces the shown list. mItem is left intact, so each new query
                // searches the full list.
                mDataFiltered = (List<M3UItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
