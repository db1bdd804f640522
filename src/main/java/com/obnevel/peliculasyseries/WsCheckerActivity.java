/*
 * Requires one share through WhatsApp before the app continues to SplashActivity. The "isShared"
 * preference records the share, and when it is already set onCreate forwards at once. Otherwise it
 * shows a poster and a share button. The button sends a text intent aimed at WhatsApp for a
 * result, and onActivityResult either records the share and forwards, or clears the flag and shows
 * a dialog.
 */
package com.obnevel.peliculasyseries;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obnevel.peliculasyseries.util.Constant;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class WsCheckerActivity extends AppCompatActivity {

    Button btn_share;

    SharedPreferences pref;
    /**
     * Editor kept open for the whole activity so onActivityResult can write the flag without
     * getting a new one.
     */
    SharedPreferences.Editor editor;

    /**
     * Tags the share request so onActivityResult can tell its result apart from others.
     */
    private static final int SHARE_REQUEST_CODE = 1234;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ws_checker);
        pref = getApplicationContext().getSharedPreferences(Constant.MY_DEFAULT_LIST_PREF, Context.MODE_PRIVATE);
        editor = pref.edit();

        // A user who shared before skips this screen; finish keeps it off the back stack.
        if (pref.getBoolean("isShared", false)) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else {
            if (Constant.isNotBot(this)) {
                final ImageView imageView = findViewById(R.id.img_poster);
                if (!Constant.isSmartTV(this)) {
                    Glide.with(this)
                            .load("https://storage.googleapis.com/pl-storage.appspot.com/iptv_app/featured_poster/featured.png")
                            .thumbnail(0.1f)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(imageView);
                } else {
                    Glide.with(this)
                            .load("https://storage.googleapis.com/pl-storage.appspot.com/iptv_app/featured_poster/fondo.png")
                            .thumbnail(0.1f)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(imageView);
                }
            }

            btn_share = findViewById(R.id.btn_share);
            btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareWhatsapp();
                }
            });
        }
    }


    /**
     * The text is share_content formatted with share_content_2 and the app name, then followed by
     * this app's package name; setPackage makes only WhatsApp handle it.
     */
    public void shareWhatsapp() {
        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.whatsapp");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content, getString(R.string.share_content_2), getString(R.string.app_name)) + getApplicationInfo().packageName);
        startActivityForResult(sendIntent, SHARE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code first and the request code second, so only results for
        // SHARE_REQUEST_CODE change the flag.
        switch (resultCode) {
            // The send action sets no result, so coming back from it counts as the share
            case Activity.RESULT_CANCELED:
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case SHARE_REQUEST_CODE:
                        editor.putBoolean("isShared", true);
                        editor.commit();
                        startActivity(new Intent(this, SplashActivity.class));
                        finish();
                        break;
                }
                break;

            // Any other result code clears the flag and shows the dialog, leaving the user on this
            // screen to try again.
            default:
                switch (requestCode) {
                    case SHARE_REQUEST_CODE:
                        editor.putBoolean("isShared", false);
                        editor.commit();
                        createShareLayout(WsCheckerActivity.this).show();
                }
        }
    }

    /**
     * Builds the notice shown when the share is not counted; it is returned unshown, and its
     * button only closes it.
     */
    public AlertDialog createShareLayout(Activity activity) {

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        final View view = activity.getLayoutInflater().inflate(R.layout.no_share_layout, null);
        alert.setView(view);

        final AlertDialog dialog = alert.create();

        Button btn_continue = view.findViewById(R.id.btn_continue);

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }
}
