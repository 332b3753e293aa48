package com.app.tools.asuper.flashlighten.Handler;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.app.tools.asuper.flashlighten.MainActivity;
import com.app.tools.asuper.flashlighten.R;

/**
 * Class to manage the connection check, messages and the rate prompt
 */
public class Handler {

    private static final String PREFERENCE_RATE_APP = "rateApp";

    private Context context;

    public Handler(Context context) {
        this.context = context;
    }

    /**
     * Check if the phone is connected to internet.
     *
     * @return boolean value (active network connected true else false)
     */
    public boolean isConnectedToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, so the null check
        // makes that case read as offline instead of throwing.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Show a short message
     *
     * @param message text shown in the toast
     */
    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Check if the rate prompt is still to be asked.
     *
     * @return boolean value (user has not chosen to rate true else false)
     */
    public boolean rateApp() {
        // The default is true, so a fresh install with nothing stored still gets the prompt. Only
        // the rate-now answer stores false.
        return getPreferences().getBoolean(PREFERENCE_RATE_APP, true);
    }

    /**
     * Show the rate prompt; both answers close the screen.
     */
    public void showRate() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(context.getString(R.string.rate_message)).setPositiveButton(context.getString(R.string.rate_now),
                new DialogInterface.OnClickListener() {
                    // Both answers cast the context to MainActivity, so any other Context throws
                    // on the click.
                    public void onClick(DialogInterface dialog, int id) {
                        // This is stored before the store is opened, so the flag is already set if
                        // startActivity fails.
                        getPreferences().edit().putBoolean(PREFERENCE_RATE_APP, false).apply();
                        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        ((MainActivity) context).close();
                    }
                }).setNegativeButton(context.getString(R.string.rate_later),
                new DialogInterface.OnClickListener() {
                    // Later stores nothing, so rateApp() still answers true on the next back
                    // press.
                    public void onClick(DialogInterface dialog, int id) {
                        ((MainActivity) context).close();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private SharedPreferences getPreferences() {
        // The file is named after the package, so rateApp and the click share one store.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
