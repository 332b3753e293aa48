/*
 * Robolectric tests that drive MainActivity through its lifecycle and check the torch, sounds,
 * screen images, ads, policy link and rate prompt. Each test sets the flash feature and the
 * network through shadows, starts the screen, then waits for the background task that opens the
 * camera before it taps or presses back. setUp records every MediaPlayer into the sounds list, and
 * assertTorch reads the newest entry. Dialogs are read through ShadowDialog's latest dialog, and
 * each answer idles the main looper so its click handling runs before the checks.
 */
package com.app.tools.asuper.flashlighten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.tools.asuper.flashlighten.Handler.AdsHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Jobs of the screen, run through MainActivity as Robolectric starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application context gives the package manager and connectivity service whose shadows the
     * tests change, and resolves the strings the screen is expected to show or open.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per test, so this list holds only the players created in the
     * current test, in creation order.
     */
    private final List<ShadowMediaPlayer> sounds = new ArrayList<>();

    @Before
    public void setUp() {
        // Stands for the device's decoder, which MediaPlayer.create needs to answer a player.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        // Every MediaPlayer created while the screen runs adds its shadow here; an empty list
        // means no sound was ever created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
    }

    @Test
    public void startOpensCameraWithTorchOffAndRequestsInterstitial() throws Exception {
        MainActivity activity = start(true);
        // A non-zero result of the bitwise AND means the fullscreen flag is set on the window.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertShows(activity, R.drawable.ic_off, R.drawable.background_off);
        assertFalse(shadowOf(camera(activity)).isReleased());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(activity).getParameters().getFlashMode());
        assertTrue(ads(activity).getmInterstitialAd().isLoaded());
    }

    @Test
    public void powerButtonTogglesTorch() throws Exception {
        MainActivity activity = start(true);
        tapPower(activity);
        // After the first tap the interstitial requested at start no longer reports loaded.
        assertFalse(ads(activity).getmInterstitialAd().isLoaded());
        // The three taps must alternate on, off, on; each step checks the flash mode, the images,
        // and that the newest player uses the matching sound and is started.
        assertTorch(activity, Camera.Parameters.FLASH_MODE_TORCH, R.drawable.ic_on, R.drawable.background_on, R.raw.light_switch_on);
        tapPower(activity);
        assertTorch(activity, Camera.Parameters.FLASH_MODE_OFF, R.drawable.ic_off, R.drawable.background_off, R.raw.light_switch_off);
        tapPower(activity);
        assertTorch(activity, Camera.Parameters.FLASH_MODE_TORCH, R.drawable.ic_on, R.drawable.background_on, R.raw.light_switch_on);
    }

    @Test
    public void policyLinkOpensPageOnlineAndWarnsOffline() throws Exception {
        MainActivity activity = start(true);
        activity.findViewById(R.id.activity_main_tevi_policy).performClick();
        // getNextStartedActivity removes the intent it returns, so the null check after going
        // offline proves the second click started nothing new.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(context.getString(R.string.policy_website), intent.getDataString());

        // With no active network info, Handler.isConnectedToInternet answers false.
        goOffline();
        activity.findViewById(R.id.activity_main_tevi_policy).performClick();
        assertEquals(context.getString(R.string.message_connection), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backReleasesCameraAndRateOpensStoreOnce() throws Exception {
        MainActivity activity = start(true);
        tapPower(activity);
        // The camera is kept before back so its flash mode and release can still be checked on the
        // same object.
        Camera camera = camera(activity);
        activity.onBackPressed();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isReleased());
        // Back first shows the rate prompt rather than finishing.
        assertFalse(activity.isFinishing());
        // The positive answer stores false for rateApp, opens the store page and closes the
        // screen.
        answerAlert(R.string.rate_message, DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + context.getPackageName(), intent.getDataString());
        assertTrue(activity.isFinishing());
        // With the stored false, a new screen's back finishes without asking again.
        assertBackFinishesWithoutPrompt();
    }

    @Test
    public void backFinishesOnLaterOrOffline() throws Exception {
        MainActivity activity = start(true);
        activity.onBackPressed();
        // The negative answer closes the screen but stores nothing and starts no activity.
        answerAlert(R.string.rate_message, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Offline, back finishes with no prompt even though rateApp still reads true.
        goOffline();
        assertBackFinishesWithoutPrompt();
    }

    @Test
    public void noFlashShowsAlertAtStartAndOnPower() throws Exception {
        // Without a flash the alert shows at start and again on each power tap, and no sound
        // player is created.
        MainActivity activity = start(false);
        answerAlert(R.string.alert_message, DialogInterface.BUTTON_POSITIVE);
        tapPower(activity);
        answerAlert(R.string.alert_message, DialogInterface.BUTTON_POSITIVE);
        assertTrue(sounds.isEmpty());
    }

    @Test
    public void tapAndBackBeforeCameraOpensDoNotCrashAndDestroyReleasesCamera() throws Exception {
        // The feature is set here rather than through start, which would wait for the background
        // task this test holds back.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Holds AsyncTask's queue, so SetParams has not run when the user taps.
        CompletableFuture<Void> hold = new CompletableFuture<>();
        // The serial executor runs one job at a time, so the screen's background task queues
        // behind this blocked job.
        AsyncTask.SERIAL_EXECUTOR.execute(hold::join);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            tapPower(controller.get());
            controller.get().onBackPressed();
        } finally {
            // Completing in finally frees the executor even when a tap throws, so later tasks are
            // not left blocked.
            hold.complete(null);
        }
        awaitBackgroundTask();
        Camera camera = camera(controller.get());
        // Back pressed before the camera opened leaves the later-opened camera unreleased; only
        // destroy releases it.
        assertFalse(shadowOf(camera).isReleased());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    /**
     * Start the screen and wait for its background task, which opens the camera.
     */
    private MainActivity start(boolean hasFlash) throws InterruptedException {
        // The feature must be set before setup, because the screen is created during setup.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, hasFlash);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitBackgroundTask();
        return activity;
    }

    private void awaitBackgroundTask() throws InterruptedException {
        // AsyncTask runs its tasks one by one, so this marker runs once SetParams is done.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The wait fails the test after ten seconds instead of hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Idling the main looper runs any work the finished task posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapPower(MainActivity activity) {
        activity.findViewById(R.id.activity_main_imbu_power).performClick();
    }

    /**
     * Start the screen again and press back: it finishes with no new prompt.
     */
    private void assertBackFinishesWithoutPrompt() throws InterruptedException {
        // The latest dialog is kept so the assertSame after back proves no new prompt was made.
        Dialog prompt = ShadowDialog.getLatestDialog();
        MainActivity activity = start(true);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    private void goOffline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
    }

    /**
     * Check the shown alert's message, then answer it.
     */
    private void answerAlert(int messageId, int button) {
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // The dialog's text is read from the platform message view and compared with the expected
        // string.
        assertEquals(context.getString(messageId), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(button).performClick();
        // The click's effects are posted to the main looper, so it is idled before checking that
        // the alert closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
    }

    private void assertTorch(MainActivity activity, String flashMode, int icon, int background, int sound) {
        assertEquals(flashMode, camera(activity).getParameters().getFlashMode());
        assertShows(activity, icon, background);
        // The newest player is the sound made by the latest tap.
        ShadowMediaPlayer player = sounds.get(sounds.size() - 1);
        assertEquals(sound, player.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    private void assertShows(MainActivity activity, int icon, int background) {
        ImageButton power = activity.findViewById(R.id.activity_main_imbu_power);
        View main = activity.findViewById(R.id.activity_main_lila_activity);
        // getCreatedFromResId tells which resource each shown drawable came from.
        assertEquals(icon, shadowOf(power.getDrawable()).getCreatedFromResId());
        assertEquals(background, shadowOf(main.getBackground()).getCreatedFromResId());
    }

    private Camera camera(MainActivity activity) {
        // Reads the private flashLight field, then its camera field, so renaming either field
        // breaks these tests.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "flashLight"), "camera");
    }

    private AdsHandler ads(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "adsHandler");
    }
}
