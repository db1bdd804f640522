/*
 * Feeds a RecyclerView with M3UItem rows for one folder, laid out according to folder_type. For
 * "movies" and "featured", every row is an item in the slider layout. For other types, a banner-ad
 * row sits at every eighth position and item rows use the lineal layout. update stores the list
 * together with the folder, file, group and route strings, and the count, view creation and
 * binding all read folder_type, so update must run before the list is laid out. Each ItemHolder
 * loads the icon with Glide or draws a letter badge, and a click maps the row back to its item and
 * starts ContinueActivity.
 */
package com.obnevel.peliculasyseries.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obnevel.peliculasyseries.ContinueActivity;
import com.obnevel.peliculasyseries.R;
import com.obnevel.peliculasyseries.items.M3UItem;
import com.obnevel.peliculasyseries.util.BannerAds;
import com.obnevel.peliculasyseries.util.NetworkUtils;
import com.obnevel.peliculasyseries.util.SecureRequestTokensGenerator;
import com.obnevel.peliculasyseries.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PremiumItemAdapterSlider extends RecyclerView.Adapter<PremiumItemAdapterSlider.ItemHolder> {

    /**
     * Rows are read from this list; update points both this field and mItem at the same list
     * instance.
     */
    private List<M3UItem> mDataFiltered;
    private List<M3UItem> mItem = new ArrayList<>();
    private final Context mContext;
    private int columnWidth;
    String folder_type;
    String file_name;
    /**
     * Ad spacing for the non-slider types: rows 8, 16, 24 and so on are ads, and row 0 is always
     * an item.
     */
    private static final int LIST_AD_DELTA = 8;
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_Ad = 2;
    private final LayoutInflater mInflater;
    private TextDrawable textDrawable;
    String file_route;
    String groupTitle;

    public PremiumItemAdapterSlider(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        columnWidth = NetworkUtils.getScreenWidth(mContext);
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Slider types never contain ads, so viewType is ignored and every row gets the slider
        // layout.
        if (folder_type.equals("movies") || folder_type.equals("featured")){
            return new ItemHolder(mInflater.inflate(R.layout.item_premium_slider, parent, false));
        }else if (viewType == VIEW_TYPE_Ad) {
            // The banner is loaded into the ad container when the ad view is created, not when it
            // is bound.
            View view = mInflater.inflate(R.layout.ad_adapter, parent, false);
            LinearLayout linearLayout = view.findViewById(R.id.linearLayout_ad_adapter);
            BannerAds.ShowSmartBannerAds(mContext, linearLayout);
            return new ItemHolder(view);
        } else {
            // folder_type is already known to be neither movies nor featured here, so this test
            // always picks the lineal layout.
            if (!folder_type.equals("movies") && !folder_type.equals("featured")) {
                return new ItemHolder(mInflater.inflate(R.layout.item_premium_lineal, parent, false));
            } else {
                return new ItemHolder(mInflater.inflate(R.layout.item_premium_slider, parent, false));
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        // Slider types use the adapter position directly, while the other types first skip past
        // the ad rows.
        if (folder_type.equals("movies") || folder_type.equals("featured")){
            final M3UItem m3UItem = mDataFiltered.get(position);
            if (m3UItem != null) {
                holder.update(m3UItem);
            }
        }else {
            // Example: row 9 reads item 9 - 9/8 = 8, and row 17 reads item 17 - 2 = 15.
            final M3UItem m3UItem = mDataFiltered.get(getRealPosition(position));
            if (m3UItem != null) {
                holder.update(m3UItem);
            }
        }
    }

    // Every LIST_AD_DELTA-th row is an ad, so map the adapter position back to the data index
    private int getRealPosition(int position){
        return position - position / LIST_AD_DELTA;
    }

    @Override
    public int getItemViewType(int position) {
        // With LIST_AD_DELTA 8, rows 8 and 16 are ads, while rows 0, 7 and 9 are items.
        return (position > 0 && position % LIST_AD_DELTA == 0) ? VIEW_TYPE_Ad : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        if (folder_type.equals("movies") || folder_type.equals("featured")){
            return mDataFiltered.size();
        }else {
            int itemsCount = mDataFiltered.size();
            // Adds one ad row per 8 items: 16 items give 18 rows, with ads at 8 and 16 and row 17
            // showing item 15.
            return itemsCount + itemsCount / LIST_AD_DELTA;
        }
    }

    /**
     * Replaces the data and the whole folder context in one call, then redraws every row.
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
        TextView name;
        View view_adapter;
        ImageView cImg;
        final PackageManager pm = mContext.getPackageManager();

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            cImg = itemView.findViewById(R.id.cimg);
            view_adapter = itemView.findViewById(R.id.view_adapter);
            name = itemView.findViewById(R.id.item_name);
        }

        @SuppressLint({"RestrictedApi", "CheckResult"})
        void update(M3UItem item) {
            // Any failure while binding, such as a null icon or an empty name, ends binding
            // silently and leaves the view as it was.
            try{
            name.setText(item.getItemName());

            if (folder_type.equals("movies")) {
            }else if(folder_type.equals("featured")){
            }
            int color = mContext.getResources().getColor(R.color.colorAccent);

            // Only icons that contain "http" are fetched; any other value falls back to the letter
            // badge.
            if (!item.getItemIcon().isEmpty() && !item.getItemIcon().equals("") && !item.getItemIcon().equals(" ") && item.getItemIcon().contains("http")) {
                if (Utils.getInstance().isNetworkAvailable(mContext)) {
                    // Featured icons set no disk cache strategy, while other types request
                    // AUTOMATIC; both show a 10% thumbnail while loading.
                    if (folder_type.equals("featured")) {
                        Glide.with(mContext)
                                .load(item.getItemIcon())
                                .thumbnail(0.10f)
                                .placeholder(R.mipmap.ic_launcher_foreground)
                                .into(cImg);
                    }else {
                        Glide.with(mContext)
                                .load(item.getItemIcon())
                                .thumbnail(0.10f)
                                .placeholder(R.mipmap.ic_launcher_foreground)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .into(cImg);
                    }
                } else {
                    // Offline, the badge is the upper-cased first letter of the name on the accent
                    // color, with corner radius 100.
                    textDrawable = TextDrawable.builder()
                            .buildRoundRect(String.valueOf(item.getItemName().toUpperCase().charAt(0)), color, 100);
                    cImg.setImageDrawable(textDrawable);
                }
            } else {
                textDrawable = TextDrawable.builder()
                        .buildRoundRect(String.valueOf(item.getItemName().toUpperCase().charAt(0)), color, 100);
                cImg.setImageDrawable(textDrawable);
            }
            } catch (Exception ex){

            }
        }
        @Override
        public void onClick(View view) {
            String dataSrc;
            String dataUrl;
            String dataIcon;
            String dataimdb = "";
            M3UItem m3UItem;
            // Any failure on click, such as a position outside the current list, is swallowed and
            // nothing opens.
            try {
                // getLayoutPosition gives the row as currently drawn, and it is mapped back to the
                // item the same way binding does.
                int position = getLayoutPosition();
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

                Intent sendData = new Intent(mContext, ContinueActivity.class);
                sendData.putExtra("Name", dataSrc);
                // The stored URL is passed through SecureRequestTokensGenerator.decodeHash before
                // it is handed to ContinueActivity.
                sendData.putExtra("Url", SecureRequestTokensGenerator.decodeHash(dataUrl));
                sendData.putExtra("imageUrl", dataIcon);
                // Joins route, group and item name with slashes, e.g. route/group/Title.
                sendData.putExtra("episode_name", file_route + "/" + groupTitle + "/" + dataSrc);
                sendData.putExtra("folder_type", folder_type);
                sendData.putExtra("file_name", file_name);
                // Only movies carry imdb_id; featured items opened from this adapter do not.
                if (folder_type.equals("movies")) {
                    sendData.putExtra("imdb_id", dataimdb);
                }
                mContext.startActivity(sendData);
            } catch (Exception ex) {

            }
        }
    }
}
