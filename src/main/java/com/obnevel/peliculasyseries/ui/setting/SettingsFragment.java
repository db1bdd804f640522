/*
 * Settings screen built entirely in onCreateView: it fills the version and developer labels, the
 * cached-data size and an auto-update switch, and wires each icon to a dialog or an external link.
 * Rating, clearing and legal pages each go through a factory method that inflates a layout,
 * creates the dialog and closes it from its own buttons. The four clear actions share one
 * confirmation dialog whose action string picks what is removed. Cache clearing then recomputes
 * the size with the same helpers used at startup. The auto-update flag lives in shared preferences
 * under "autoUpdate".
 */
package com.obnevel.peliculasyseries.ui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obnevel.peliculasyseries.R;
import com.obnevel.peliculasyseries.db.DatabaseHelper;
import com.obnevel.peliculasyseries.util.BannerAds;
import com.obnevel.peliculasyseries.util.Constant;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Random;

import org.apache.commons.io.FileUtils;

public class SettingsFragment extends Fragment {

    ImageView img_rate, img_share_facebook, img_share_instagram,
            img_privacy, img_terms, img_third, img_clear_cache, img_clear_data, img_clear_content, img_clear_downloads;
    View rootView;
    TextView txt_version, txt_developer, txt_cache_size;
    Switch switch_auto_update;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // banner
        LinearLayout adView = rootView.findViewById(R.id.adViewBanner);
        // Fills the banner container on the main screen; the delete dialog loads a medium banner
        // through the same helper class.
        BannerAds.ShowBannerAds(getActivity(), adView);

        // rate the app
        img_rate = rootView.findViewById(R.id.img_rate);
        img_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new rate dialog is built on every tap, so its heading and button texts are
                // drawn at random again each time.
                AlertDialog rateAlert = createRateDialogo(getActivity());
                rateAlert.show();
            }
        });

        // facebook
        img_share_facebook = rootView.findViewById(R.id.img_share_facebook);
        img_share_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both social links open in whatever app or browser handles the https URL, and
                // both build the account path from the same string resource.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + getString(R.string.instagram_account) + "/"));
                startActivity(intent);
            }
        });

        // instagram
        img_share_instagram = rootView.findViewById(R.id.img_share_instagram);
        img_share_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/" + getString(R.string.instagram_account) + "/"));
                startActivity(intent);
            }
        });

        // privacy policy
        img_privacy = rootView.findViewById(R.id.img_privacy);
        img_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page key names an HTML file in the app assets, here privacy.html, which
                // createPrivacy loads.
                androidx.appcompat.app.AlertDialog privacyDialog = createPrivacy(getActivity(), "privacy");
                privacyDialog.show();
            }
        });

        img_terms = rootView.findViewById(R.id.img_terms);
        img_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.appcompat.app.AlertDialog termsDialog = createPrivacy(getActivity(), "terms");
                termsDialog.show();
            }
        });

        img_third = rootView.findViewById(R.id.img_third);
        img_third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.appcompat.app.AlertDialog termsDialog = createPrivacy(getActivity(), "disclaimer");
                termsDialog.show();
            }
        });

        // version
        txt_version = rootView.findViewById(R.id.txt_version);
        try {
            // The version name comes from the installed package info; if the lookup fails, the
            // label keeps its layout text and the stack trace is only printed.
            txt_version.setText(getActivity().getString(R.string.app_version_text, getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // developer
        txt_developer = rootView.findViewById(R.id.txt_developer);
        txt_developer.setText(getActivity().getString(R.string.app_developer_text, getActivity().getString(R.string.developer_name)));

        // auto update switch
        switch_auto_update = rootView.findViewById(R.id.switch_auto_update);

        // automatic update switch, created pref for first use on saving setting now grab it
        SharedPreferences pref = getActivity().getSharedPreferences(Constant.MY_DEFAULT_LIST_PREF, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        // A missing key defaults to true, so auto update is on until the user first turns it off.
        boolean state = pref.getBoolean("autoUpdate", true);
        if (state) {
            switch_auto_update.setChecked(true);
        } else {
            switch_auto_update.setChecked(false);
        }

        // The listener is attached after the initial setChecked, so restoring the saved state does
        // not write it back to preferences.
        switch_auto_update.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Boolean autoUpdate;

                if (switch_auto_update.isChecked()) {
                    autoUpdate = true;
                } else {
                    autoUpdate = false;
                }

                editor.putBoolean("autoUpdate", autoUpdate);
                // The single editor created above is reused for every toggle; commit writes
                // synchronously before returning.
                editor.commit();
            }
        });


        //cache
        txt_cache_size = rootView.findViewById(R.id.txt_cache_size);
        // The size shown is the sum of the internal and external cache directories, formatted by
        // readableFileSize.
        txt_cache_size.setText(getActivity().getString(R.string.clear_cache_text, getAppCacheSize()));

        img_clear_cache = rootView.findViewById(R.id.img_clear_cache);
        img_clear_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four clear icons share createDeleteDialogo with only the action string
                // differing; nothing is removed until the dialog's delete button is pressed.
                androidx.appcompat.app.AlertDialog deleteAlert = createDeleteDialogo("clear_cache");
                deleteAlert.show();
            }
        });

        //data
        img_clear_data = rootView.findViewById(R.id.img_clear_data);
        img_clear_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.appcompat.app.AlertDialog deleteAlert = createDeleteDialogo("clear_data");
                deleteAlert.show();
            }
        });

        //content
        img_clear_content = rootView.findViewById(R.id.img_clear_content);
        img_clear_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.appcompat.app.AlertDialog deleteAlert = createDeleteDialogo("clear_content");
                deleteAlert.show();
            }
        });

        //downloads
        img_clear_downloads = rootView.findViewById(R.id.img_clear_downloads);
        img_clear_downloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.appcompat.app.AlertDialog deleteAlert = createDeleteDialogo("clear_downloads");
                deleteAlert.show();
            }
        });

        return rootView;
    }

    // rate the app
    public AlertDialog createRateDialogo(Activity activity) {
        // Builds the rate prompt with the framework AlertDialog, unlike the other dialogs here,
        // which use the appcompat one; the caller must show it.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
        View mView = activity.getLayoutInflater().inflate(R.layout.in_app_rate, null);

        mBuilder.setView(mView);
        final AlertDialog alertDialog = mBuilder.create();

        TextView header_text = mView.findViewById(R.id.txt_title_rate);
        final Button btn_leave, btn_rate;
        ImageView closeBtn;

        btn_leave = mView.findViewById(R.id.btn_exit_rate);
        btn_rate = mView.findViewById(R.id.btn_rate_rate);
        closeBtn = mView.findViewById(R.id.close_rate_rate);

        Random random = new Random();
        // nextInt(3) yields 0 to 2, so m is 1 to 3 and picks one of three headings. Only variant 2
        // also relabels both buttons, with the rate_dialog_not_really and exit_yes strings.
        int m = random.nextInt(3) + 1;

        switch (m) {
            case 1:
                header_text.setText(R.string.rate_dialog_title1);
                break;
            case 2:
                header_text.setText(R.string.rate_dialog_title2);
                btn_leave.setText(R.string.rate_dialog_not_really);
                btn_rate.setText(R.string.exit_yes);
                break;
            case 3:
                header_text.setText(R.string.rate_dialog_title3);
                break;
            default:
                header_text.setText(R.string.rate_dialog_title1);
                break;
        }

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        btn_leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        btn_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores rated = 1 in RatePref before leaving the app, so the flag is written even
                // if no store page can be opened.
                SharedPreferences rated = getActivity().getApplicationContext().getSharedPreferences("RatePref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = rated.edit();
                editor.putInt("rated", 1); // 1 rated
                editor.commit();

                try {
                    // The market scheme targets an installed store app. When nothing resolves it,
                    // startActivity throws ActivityNotFoundException, and the same package id is
                    // opened as a web URL instead.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getActivity().getApplicationInfo().packageName));
                    startActivity(intent);
                    alertDialog.dismiss();
                } catch (ActivityNotFoundException e) { // Google Play app is not installed, you may want to open the app store link
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getApplicationInfo().packageName));
                    startActivity(intent);
                    alertDialog.dismiss();
                }

            }
        });

        return alertDialog;
    }

    //delete list in app dialog
    public androidx.appcompat.app.AlertDialog createDeleteDialogo(final String action) {
        androidx.appcompat.app.AlertDialog.Builder mBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        View mView = getActivity().getLayoutInflater().inflate(R.layout.delete_list_dialog, null);

        mBuilder.setView(mView);
        final androidx.appcompat.app.AlertDialog alertDialog = mBuilder.create();

        Button delete_list = mView.findViewById(R.id.btn_delete_list);
        Button keep_list = mView.findViewById(R.id.btn_keep_list);

        LinearLayout adbanner = mView.findViewById(R.id.adViewBannerDelete);
        // A medium banner is loaded into the dialog layout each time a delete dialog is created.
        BannerAds.ShowMediumBannerAds(getActivity(), adbanner);// banner ads

        delete_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action checks are independent ifs; an unknown action string deletes nothing
                // and just closes the dialog.
                if (action.equals("clear_cache")) {
                    // deleteDir returns false without throwing for a null external cache dir. The
                    // label is refreshed afterwards from whatever remains in both directories.
                    deleteDir(getActivity().getCacheDir());
                    deleteDir(getActivity().getExternalCacheDir());
                    txt_cache_size.setText(getActivity().getString(R.string.clear_cache_text, getAppCacheSize()));
                }

                if (action.equals("clear_data")) {
                    // A fresh DatabaseHelper is created on each press, and its clearDataBase does
                    // the removal.
                    DatabaseHelper mDBHelper = new DatabaseHelper(getActivity());
                    mDBHelper.clearDataBase();
                }

                if (action.equals("clear_content")) {
                    // The path is the external storage root, then the app folder name, then
                    // "/Premium Lists". deleteDirectory removes it with its contents, and an
                    // IOException is only printed.
                    File dir = new File(Environment.getExternalStorageDirectory() + "/" + Constant.appFolder(getActivity()) + "/Premium Lists");
                    try {
                        FileUtils.deleteDirectory(dir);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (action.equals("clear_downloads")) {
                    // Downloads sit in a sibling folder named after the app folder with " DL"
                    // appended, not in a subfolder of it.
                    File dir = new File(Environment.getExternalStorageDirectory() + "/" + Constant.appFolder(getActivity()) + " DL");
                    try {
                        FileUtils.deleteDirectory(dir);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The dialog is dismissed whatever the outcome of the delete.
                alertDialog.dismiss();
            }
        });

        keep_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        return alertDialog;
    }

    /**
     * Deletes a tree depth first, because File.delete only removes empty directories. It returns
     * false for null or for a path that is neither file nor directory. It stops at the first child
     * that cannot be deleted, leaving the remaining children and the directory itself in place.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    // get cache size of the app
    public String getAppCacheSize() {
        long size = 0;
        size += getDirSize(getActivity().getCacheDir());
        size += getDirSize(getActivity().getExternalCacheDir());
        return readableFileSize(size);
    }

    /**
     * Recursively sums file lengths under dir; a null dir or one that cannot be listed counts as
     * 0, and directory entries themselves add nothing.
     */
    public long getDirSize(File dir) {
        long size = 0;
        // external cache dir is null when shared storage is unavailable
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return size;
        }
        for (File file : files) {
            if (file != null && file.isDirectory()) {
                size += getDirSize(file);
            } else if (file != null && file.isFile()) {
                size += file.length();
            }
        }
        return size;
    }

    public static String readableFileSize(long size) {
        // Zero and negative sizes return "0 Bytes" at once, since log10 of them is not finite.
        if (size <= 0) return "0 Bytes";
        final String[] units = new String[]{"Bytes", "kB", "MB", "GB", "TB"};
        // digitGroups is the integer part of log base 1024 of size and selects the unit. For
        // example, 1536 gives 3.186 / 3.010 = 1.06, so group 1, and 1536 / 1024 = 1.5 reads "1.5
        // kB"; 500 stays in group 0 and reads "500 Bytes".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        // The pattern keeps at most one decimal and groups thousands, so 1000 bytes (log ratio
        // 0.997, group 0) reads "1,000 Bytes" rather than switching to kB.
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    // app privacy policy
    public androidx.appcompat.app.AlertDialog createPrivacy(Activity activity, final String page) {
        // Shared by the privacy, terms and disclaimer icons; only the page key differs.
        androidx.appcompat.app.AlertDialog.Builder mBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        View mView = activity.getLayoutInflater().inflate(R.layout.privacy_dialog, null);

        mBuilder.setView(mView);
        final androidx.appcompat.app.AlertDialog alertDialog = mBuilder.create();

        Button btn_understood;
        WebView privacy_webView = mView.findViewById(R.id.privacy_webview);

        // JavaScript is enabled for the local page, and overview mode zooms out so wide content
        // fits the dialog width.
        privacy_webView.getSettings().setJavaScriptEnabled(true);
        privacy_webView.getSettings().setLoadWithOverviewMode(true);
        privacy_webView.getSettings().setAppCacheEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        privacy_webView.setWebViewClient(new WebViewClient());
        privacy_webView.loadUrl("file:///android_asset/" + page + ".html");

        btn_understood = mView.findViewById(R.id.btn_understood);
        btn_understood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        return alertDialog;
    }
}
