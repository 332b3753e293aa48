/*
 * Shows a full-screen torch switch with a banner, an interstitial and a policy link. onCreate
 * builds the controls and ads on the main thread, then SetParams creates the FlashLightHandler and
 * opens the camera on a worker thread. The flashLight field is the state shared between that
 * thread and the click handlers. The power button toggles the torch once flashLight exists, and
 * both back and destroy release the camera before the activity goes.
 */
package com.app.tools.asuper.flashlighten;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.tools.asuper.flashlighten.Handler.AdsHandler;
import com.app.tools.asuper.flashlighten.Handler.FlashLightHandler;
import com.app.tools.asuper.flashlighten.Handler.Handler;
import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity {

    private Handler handler;
    /**
     * Volatile because it is written in doInBackground and read by main-thread listeners and
     * lifecycle methods.
     */
    private volatile FlashLightHandler flashLight;
    private AdsHandler adsHandler;
    private ImageButton imbuPower;
    private LinearLayout lilaMain;
    private TextView teviPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // Listeners are wired before the camera is opened in the background, so early taps may
        // come before the handler exists.
        getControls();
        // AsyncTask runs doInBackground off the main thread, so opening the camera happens after
        // the layout is set up.
        new SetParams().execute();
    }

    @Override
    public void onBackPressed() {
        // The camera is released before leaving so other apps can open it; flashLight is null if
        // the background task has not run.
        if (flashLight != null) {
            flashLight.destroyCameraPhone();
        }
        // The activity finishes directly unless rateApp is true and the device is online; in that
        // case showRate is called instead of finish.
        if (handler.rateApp()) {
            if (handler.isConnectedToInternet()) {
                handler.showRate();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving without back must release the camera too.
        if (flashLight != null) {
            flashLight.destroyCameraPhone();
        }
        super.onDestroy();
    }

    /**
     * Retrieve all component ui.
     */
    private void getControls() {
        handler = new Handler(MainActivity.this);
        // Ads load before the listeners are set, so getmInterstitialAd is non-null when either
        // click runs.
        loadAds();
        imbuPower = findViewById(R.id.activity_main_imbu_power);
        lilaMain = findViewById(R.id.activity_main_lila_activity);
        teviPolicy = findViewById(R.id.activity_main_tevi_policy);
        teviPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (handler.isConnectedToInternet()) {
                    // Shows the ad only once it has loaded, then opens the policy URL in whatever
                    // app handles ACTION_VIEW.
                    if (adsHandler.getmInterstitialAd().isLoaded()) {
                        adsHandler.getmInterstitialAd().show();
                    }
                    Uri uri = Uri.parse(getString(R.string.policy_website));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    handler.showMessage(getString(R.string.message_connection));
                }
            }
        });
        imbuPower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap before SetParams has assigned flashLight still shows a loaded interstitial
                // but does not toggle the torch.
                if (adsHandler.getmInterstitialAd().isLoaded()) {
                    adsHandler.getmInterstitialAd().show();
                }
                if (flashLight != null) {
                    flashLight.turnFlash();
                }
            }
        });
    }

    private void loadAds() {
        AdView adView = findViewById(R.id.activity_main_advi_banner);
        adsHandler = new AdsHandler(MainActivity.this, adView);
        adsHandler.createAdd();
    }

    public void close() {
        finish();
    }

    private class SetParams extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The Activity is passed as the context here, which is what getCameraPhone casts to
            // post its no-flash alert on the UI thread.
            flashLight = new FlashLightHandler(MainActivity.this, imbuPower, lilaMain);
            flashLight.getCameraPhone();
            // Sets the flash state to off without sound or an icon change; it does nothing if the
            // camera failed to open, since params then stays null.
            flashLight.turnOffFlashWithoutSound();
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
        }
    }
}
