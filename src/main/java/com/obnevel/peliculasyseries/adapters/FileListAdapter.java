/*
 * Shows a list of downloaded file paths, sorted case-insensitively once in the constructor and
 * kept in mItem. onBindViewHolder cuts each path at the app folder plus " DL/" and picks a display
 * title and folder from the segments that follow. It then shows the capitalized title with a
 * letter tile. Rows for ".mp4" entries also get a delete button and a continue button. Delete
 * opens the dialog from createDeleteDialogo, which deletes the file and removes the entry from
 * mItem. Continue starts ContinueActivity with the full path.
 */
package com.obnevel.peliculasyseries.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.obnevel.peliculasyseries.ContinueActivity;
import com.obnevel.peliculasyseries.R;
import com.obnevel.peliculasyseries.util.BannerAds;
import com.obnevel.peliculasyseries.util.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private ArrayList<String> mItem = new ArrayList<>();
    private TextDrawable textDrawable;
    private ColorGenerator generator = ColorGenerator.MATERIAL;

    public FileListAdapter(Context context, ArrayList<String> item) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // Sorts the caller's list in place, and mItem then refers to that same list object, so
        // later removals also change the caller's list.
        Collections.sort(item, new Comparator<String>() {
            @Override
            public int compare(String p1, String p2) {
                return p1.compareToIgnoreCase(p2);
            }
        });
        mItem = item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View mItemView = mInflater.inflate(
                R.layout.item_file_list, parent, false);
        return new ItemHolder(mItemView);
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        ImageView cImg, deleteImg,checkImg;

        ItemHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_name);
            cImg = itemView.findViewById(R.id.cimg);
            deleteImg = itemView.findViewById(R.id.img_delete_list);
            checkImg = itemView.findViewById(R.id.img_check_list);
        }

        @Override
        public void onClick(View v) {
        }
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final String name = mItem.get(position);
        Log.d("Files", "FileName:" + name);
        String externalPath = Constant.appFolder(mContext);
        // split takes a regex built from the app folder path plus " DL/", and to_array[1] is
        // everything after it. For "<folder> DL/series/Show/Ep - App.mp4", where App is app_name,
        // to_array1 becomes ["series", "Show", "Ep - App.mp4"].
        String[] to_array = name.split(externalPath + " DL/");
        String[] to_array1 = to_array[1].split("/");
        Log.d("PART", to_array[1]);
        String title = null;
        String folder=null;
        if (to_array1[0] != null) {
            folder = to_array1[0];
        } else {
            folder = null;
        }
        // With a single segment after " DL/", index 1 throws ArrayIndexOutOfBoundsException, which
        // is swallowed so title and folder keep their earlier values.
        try {
            if (to_array1[1] != null) {
                title = to_array1[1].replace(" - " + mContext.getResources().getString(R.string.app_name) + ".mp4", "");
                folder = to_array1[1].replace(" - " + mContext.getResources().getString(R.string.app_name) + ".mp4", "");
            }
        } catch (Exception ignored) {
        }
        // Series paths have three segments: from the example above, title becomes "Ep" and folder
        // "Show". For "movies/Film - App.mp4", the else branch gives title "Film". A folder entry
        // such as "series/Show" has no index 2, so it throws here and keeps title "Show" from the
        // block above.
        try {
            if (to_array1[0] != null && !to_array1[0].equals("movies")) {
                if (to_array1[2] != null) {
                    title = to_array1[2].replace(" - " + mContext.getResources().getString(R.string.app_name) + ".mp4", "");
                    folder = to_array1[1].replace(" - " + mContext.getResources().getString(R.string.app_name) + ".mp4", "");
                }
            } else {
                title = to_array1[1].replace(" - " + mContext.getResources().getString(R.string.app_name) + ".mp4", "");
            }
        } catch (Exception ignored) {

        }

        String capitalized_name1;
        // Entries that are not video files are shown by folder name, without delete/continue actions
        if (!name.endsWith(".mp4")) {
            title = folder;
            ((ItemHolder) holder).deleteImg.setVisibility(View.GONE);
            ((ItemHolder) holder).checkImg.setVisibility(View.GONE);
        } else {
            ((ItemHolder) holder).deleteImg.setVisibility(View.VISIBLE);
            ((ItemHolder) holder).checkImg.setVisibility(View.VISIBLE);
        }
        if (!name.endsWith(".mp4") && folder != null) {
            title = folder;
            ((ItemHolder) holder).deleteImg.setVisibility(View.GONE);
            ((ItemHolder) holder).checkImg.setVisibility(View.GONE);
        }

        // Requires title to be non-null and at least one character long; "ep" is shown as "Ep".
        capitalized_name1 = title.substring(0, 1).toUpperCase() + title.substring(1);
        ((ItemHolder) holder).name.setText(capitalized_name1);
        int color1 = mContext.getResources().getColor(R.color.colorAccent);
        // The round tile shows the first letter of the title in upper case, in colorAccent, with
        // corner radius 100.
        textDrawable = TextDrawable.builder().buildRoundRect(String.valueOf(title.toUpperCase().charAt(0)), color1, 100);
        ((ItemHolder) holder).cImg.setImageDrawable(textDrawable);
        ((ItemHolder) holder).deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the index at bind time. The dialog removes that index from mItem
                // when the delete succeeds.
                AlertDialog a = createDeleteDialogo(name, position);
                a.show();
            }
        });

        ((ItemHolder) holder).checkImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the full file path to ContinueActivity under the "path" extra.
                Intent intent = new Intent(mContext, ContinueActivity.class);
                intent.putExtra("path", name);
                mContext.startActivity(intent);
            }
        });
    }


    public int getItemCount() {
        return mItem.size();
    }
    /**
     * Builds, but does not show, a dialog from delete_list_dialog with a medium banner inside it.
     * The delete button removes the entry only if File.delete() returns true; on failure the list
     * is left unchanged. Both buttons dismiss the dialog.
     */
    public AlertDialog createDeleteDialogo(String fileName, int pos){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = mInflater.inflate(R.layout.delete_list_dialog,null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        LinearLayout adViewBanner = view.findViewById(R.id.adViewBannerDelete);
        // Fills the dialog's banner container before the caller shows the dialog.
        BannerAds.ShowMediumBannerAds(mContext,adViewBanner);
        view.findViewById(R.id.btn_delete_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                File file = new File(fileName);
                if (file.delete()) {
                    mItem.remove(pos);
                    // Rebinding every row refreshes the positions captured by the remaining rows'
                    // delete listeners, because they shift down by one after the removal.
                    notifyDataSetChanged();
                }
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.btn_keep_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

}
