package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.zennelia.chinaunicom.wxh.android.Host;
import com.zennelia.chinaunicom.wxh.android.MainActivity;
import com.zennelia.chinaunicom.wxh.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What a person does on the screens of the account jobs: read the top screen, tap a text, open a menu. */
public final class AccountSteps {

    private AccountSteps() {
    }

    /** The screen in the activity's container. */
    public static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The home tab ("我的") of the main screen. */
    public static HomeFragment home(MainActivity activity) {
        return (HomeFragment) top(activity).getChildFragmentManager().findFragmentByTag("meFragment");
    }

    /** Taps the text shown exactly so, in a showing dialog first, else on the activity's screen. */
    public static void tap(MainActivity activity, String text) {
        View found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (found == null && dialog.isShowing()) {
                found = find(dialog.getWindow().getDecorView(), text);
            }
        }
        if (found == null) {
            found = find(activity.getWindow().getDecorView(), text);
        }
        if (found == null) {
            throw new AssertionError("nothing shows " + text + ": " + Host.screenTexts(activity));
        }
        // A touch on a label reaches the nearest clickable view around it.
        while (!found.isClickable() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        found.performClick();
        Host.idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** First use: agrees to the terms and skips the guide, which leaves the login screen on top. */
    public static LoginFragment agreeAndSkipGuide(MainActivity activity) {
        tap(activity, "同意");
        top(activity).getView().findViewById(R.id.skipGuideIcon).performClick();
        Host.idle();
        return (LoginFragment) top(activity);
    }

    /** Opens Settings from the home tab's icon. */
    public static SettingsFragment openSettings(MainActivity activity) {
        home(activity).getView().findViewById(R.id.home_settings_icon).performClick();
        Host.idle();
        return (SettingsFragment) top(activity);
    }

    /** Answers the open image picker as the phone's document picker does, with a JPEG. */
    public static void answerPicker(MainActivity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        Intent picking = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picking.getAction());
        File photo = new File(activity.getCacheDir(), "card.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(picking, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Host.idle();
    }

    /** Taps the settings row labelled label (rows are list items, not plain texts). */
    public static void menu(MainActivity activity, String label) {
        ListView list = top(activity).getView().findViewById(R.id.settingsMenuList);
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("itemname"))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                Host.idle();
                return;
            }
        }
        throw new AssertionError("no settings row " + label);
    }
}
