/*
 * Tests the about, policy and changes screens. Each of the about screen's four social buttons must
 * fire an ACTION_VIEW intent to its expected host, and its donate button must start SaldoEnviar
 * with the donar extra set to true. The policy and changes screens must each show their text
 * resource. Buttons and texts are found by their visible text, so the lookups follow the string
 * resources rather than view ids.
 */
package com.jalveza.etk.Views.Main;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.jalveza.etk.R;
import com.jalveza.etk.Views.Saldo.SaldoEnviar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActionAboutTest {

    /**
     * Returns the first view whose text matches the resource string. findViewsWithText does a
     * case-insensitive substring match, and an empty result throws IndexOutOfBoundsException.
     */
    private static View button(MainActionAbout about, int text) {
        ArrayList<View> found = new ArrayList<>();
        about.getWindow().getDecorView().findViewsWithText(found, about.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void socialLinksOpenTheirPagesAndDonarOpensSaldoEnviarToDonate() {
        MainActionAbout about = Robolectric.buildActivity(MainActionAbout.class).setup().get();
        int[] links = {R.string.main_action_about_facebook, R.string.main_action_about_twitter,
                R.string.main_action_about_instagram, R.string.main_action_about_googleplus};
        String[] hosts = {"www.facebook.com", "twitter.com", "www.instagram.com", "plus.google.com"};
        // links and hosts are parallel arrays, so entry i of one pairs with entry i of the other;
        // for example, the twitter label must open a URI with host twitter.com.
        for (int i = 0; i < links.length; i++) {
            button(about, links[i]).performClick();
            // Each click's intent is popped as soon as it is made, so every button is checked
            // against its own intent and not a stale one.
            Intent page = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(hosts[i], page.getData().getHost());
        }

        about.findViewById(R.id.main_action_about_donar_button).performClick();
        Intent donate = shadowOf(about).getNextStartedActivity();
        assertEquals(SaldoEnviar.class.getName(), donate.getComponent().getClassName());
        // The false default means a missing extra fails the check instead of passing it.
        assertTrue(donate.getBooleanExtra("donar", false));
    }

    @Test
    public void policyAndChangesShowTheirTexts() {
        MainActionPolicy policy = Robolectric.buildActivity(MainActionPolicy.class).setup().get();
        assertTrue(shows(policy.getWindow().getDecorView(), policy.getString(R.string.main_action_policy_text)));
        MainChanges changes = Robolectric.buildActivity(MainChanges.class).setup().get();
        assertTrue(shows(changes.getWindow().getDecorView(), changes.getString(R.string.main_changes_text)));
    }

    /**
     * Returns true only when a view containing the text exists and the first such view is also
     * shown. isShown also requires every ancestor to be visible, so a text hidden inside a
     * collapsed parent fails.
     */
    private static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty() && found.get(0).isShown();
    }
}
