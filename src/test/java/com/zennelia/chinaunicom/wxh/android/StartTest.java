/*
 * Runs two starts of MainActivity against the local Server: a fresh install from the launcher to
 * the login screen, and a returning user restored straight to the main screen. The fresh-install
 * test follows the consent dialog, the version check and the guide's skip button, reading which
 * fragment sits in fragment_container after each step. The returning-user test signs in through
 * Host.signIn before launching, so consent and guide are already marked passed.
 */
package com.zennelia.chinaunicom.wxh.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.GuideFragment;
import app.ui.LoginFragment;
import app.ui.MainFragment;

/** A fresh install, from the launcher to the login screen, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void startHost() throws Exception {
        Host.start();
    }

    @After
    public void stopHost() {
        Host.stop();
    }

    @Test
    public void freshInstallAgreesThenPassesSplashAndGuideToLogin() {
        MainActivity activity = Host.launch().get();
        // The agree button's text is found only while the consent dialog is showing, since
        // screenTexts skips dialogs that are not.
        assertTrue(Host.screenTexts(activity).contains("同意"));

        android.app.Dialog consent = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.agreement_agree).performClick();
        Host.idle();
        // The read defaults to true, so the assertion passes only if agreeing stored isfirstuse as
        // false.
        assertFalse(activity.getSharedPreferences("wxh", Context.MODE_PRIVATE).getBoolean("isfirstuse", true));

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The version check is expected to find no update due and move straight on to the guide.
        assertTrue("the version check (no update due) leads on to the guide", shown instanceof GuideFragment);
        assertNotNull("the version record came from the server", ((WxhApplication) activity.getApplication()).getNotifyUrl());

        // Skipping the guide is expected to replace it with the login screen after the looper
        // idles.
        shown.getView().findViewById(R.id.skipGuideIcon).performClick();
        Host.idle();
        shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof LoginFragment);
    }

    @Test
    public void storedLoginRestoresTheSessionAndShowsTheMainScreen() throws Exception {
        Host.signIn("18600000001");
        MainActivity activity = Host.launch().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainFragment);
        // The main screen alone is not enough: the sub-accounts list must also have been filled
        // from the server.
        assertFalse("the user's numbers came from the server", ((WxhApplication) activity.getApplication()).getSubAccounts().isEmpty());
    }
}
