/*
 * Lists ".m3u" file names in a searchable grid, sorted case-insensitively in the constructor. Each
 * name without its extension is Base64 text. Once decoded and split on "-iptv-", part 0 is used as
 * an image URL and part 1 as the title. mItem holds the full list and mDataFiltered holds the rows
 * shown. The Filter builds a new list of matching titles and swaps it into mDataFiltered. Tapping
 * a row starts LoadMoviesActivity with the encoded name, folder_type and the title.
 */
package com.obnevel.peliculasyseries.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obnevel.peliculasyseries.LoadMoviesActivity;
import com.obnevel.peliculasyseries.R;
import com.obnevel.peliculasyseries.util.NetworkUtils;
import com.obnevel.peliculasyseries.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileListPremiumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>implements Filterable {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private ArrayList<String> mItem = new ArrayList<>();
    /**
     * Starts as the same list object as mItem. It is replaced wholesale by publishResults, and
     * getItemCount and onBindViewHolder both read it.
     */
    ArrayList<String> mDataFiltered;
    private TextDrawable textDrawable;
    private ColorGenerator generator = ColorGenerator.MATERIAL;
    String folder_type;
    /**
     * Width from NetworkUtils.getScreenWidth, used to size every row's image and overlay.
     */
    private int columnWidth;

    public FileListPremiumAdapter(Context context, ArrayList<String> item,String type) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        folder_type=type;
        Collections.sort(item, new Comparator<String>() {
            @Override
            public int compare(String p1, String p2) {
                return p1.compareToIgnoreCase(p2);
            }
        });
        mItem = item;
        mDataFiltered = item;
        columnWidth = NetworkUtils.getScreenWidth(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View mItemView = mInflater.inflate(
                R.layout.item_premium, parent, false);
        return new ItemHolder(mItemView);
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        ImageView cImg;
        View view_adapter;

        ItemHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_name);
            cImg = itemView.findViewById(R.id.cimg);
            view_adapter = itemView.findViewById(R.id.view_adapter);
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String searchWord = charSequence.toString();
                // Runs on a worker thread: the shown list changes only in publishResults
                ArrayList<String> found;
                if (searchWord.isEmpty()) {
                    // An empty query restores the full sorted list object, not a copy.
                    found = mItem;
                } else {
                    //Match search query with the title encoded in the file name
                    ArrayList<String> filteredList = new ArrayList<>();
                    for (int i = 0; i < mItem.size(); i++) {
                        String name = mItem.get(i);
                        // Strips ".m3u" and decodes the rest as Base64; new String uses the
                        // platform default charset.
                        byte[] data = Base64.decode(name.replace(".m3u", ""), Base64.DEFAULT);
                        String text = new String(data);
                        String[] s = text.split("-iptv-");
                        // Without the separator the whole decoded text serves as the title. The
                        // match ignores case, so the query "man" keeps a title "Batman".
                        String title = s.length > 1 ? s[1] : text;
                        if (title.toLowerCase().contains(searchWord.toLowerCase())) {
                            filteredList.add(mItem.get(i));
                        }
                    }
                    //files to be displayed
                    found = filteredList;
                }

                FilterResults results = new FilterResults();
                results.values = found;

                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds because performFiltering only ever stores an ArrayList<String> in
                // values.
                mDataFiltered = (ArrayList<String>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            // position indexes the filtered list, so indices differ from mItem while a query is
            // active.
            final String name = mDataFiltered.get(position);
            byte[] data = Base64.decode(name.replace(".m3u",""), Base64.DEFAULT);
            String      text = new String(data);
            // Part 0 is tested for an image URL and part 1 is the title. The two following lines
            // size the image and overlay to the full width and a height of width/3 + 130; a 1080
            // width gives 1080 by 490.
            String[]   s =text.split("-iptv-");

            ((ItemHolder) holder).cImg.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth, columnWidth / 3 + 130));
            ((ItemHolder) holder).view_adapter.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth, columnWidth / 3 + 130));

            int color = mContext.getResources().getColor(R.color.colorAccent);
            // A remote image is loaded only when part 0 contains "http" and the network is
            // available. Otherwise the tile shows the first letter of the encoded file name, not
            // of the decoded title.
            if (!name.isEmpty() && !name.equals("") && !name.equals(" ") && s[0].contains("http")) {
                if (Utils.getInstance().isNetworkAvailable(mContext)) {
                    // Glide shows a 10% thumbnail first, then the placeholder until loading
                    // finishes. It decodes at 250 by 342 and lets Glide choose the disk cache
                    // strategy.
                    Glide.with(mContext)
                            .load(s[0])
                            .thumbnail(0.1f)
                            .placeholder(R.mipmap.ic_launcher_foreground)
                            .override(250, 342)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(((ItemHolder) holder).cImg);
                }else {
                    textDrawable = TextDrawable.builder().buildRoundRect(String.valueOf(name.toUpperCase().charAt(0)), color, 100);
                    ((ItemHolder) holder).cImg.setImageDrawable(textDrawable);
                }

            } else {
                textDrawable = TextDrawable.builder().buildRoundRect(String.valueOf(name.toUpperCase().charAt(0)), color, 100);
                ((ItemHolder) holder).cImg.setImageDrawable(textDrawable);
            }

            ((ItemHolder) holder).view_adapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, LoadMoviesActivity.class);
                    intent.putExtra("file_name", name.replace(".m3u", ""));
                    intent.putExtra("file_type", folder_type);
                    // Uses the same title rule as the filter: part 1 when the separator exists,
                    // otherwise the whole decoded text.
                    intent.putExtra("serie_name", s.length > 1 ? s[1] : text);
                    mContext.startActivity(intent);
                }
            });

        }catch (Exception e) {
            // A name that is not Base64 leaves no image or listener of the row's last item
            ((ItemHolder) holder).cImg.setImageDrawable(null);
            ((ItemHolder) holder).view_adapter.setOnClickListener(null);
        }
    }

    public int getItemCount() {
        return mDataFiltered.size();
    }

}
