/*
 * Robolectric tests of MainActivity's navigation. They cover which fragment the app opens on, and
 * how drawer picks and the floating button change the screen, the title and the button. They also
 * cover how back treats an open drawer, what survives recreation, and when the banner shows. Each
 * test builds a fresh activity with setup(), which runs it through create, start and resume, and
 * uses App to pick drawer items and read the current fragment.
 */
package com.daldetia.notamapps;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, moving between screens, About Us and the banner (jobs 1, 2, 3 and 12). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnAboutUsWithNoAdhpsAndOnTheListWithOne() {
        // With an empty adhps table the app opens on About Us with the small page; storing one
        // aerodrome makes the next start open on the list, with its drawer item checked.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(App.screen(first) instanceof AboutUsFragment);
        assertEquals("NotamApps", first.getTitle().toString());
        WebView page = first.findViewById(R.id.about_us_web_view);
        assertEquals("file:///android_asset/intro.html", shadowOf(page).getLastLoadedUrl());

        App.storeAdhp("EGLL", "LONDON HEATHROW", "AD");
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(App.screen(later) instanceof ADHPFragment);
        assertTrue(((NavigationView) later.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_adhp_list).isChecked());
    }

    @Test
    @Config(qualifiers = "large")
    public void aboutUsShowsTheLargePageOnLargeScreens() {
        // The large qualifier selects the large-screen page; going to Search and back checks that
        // a drawer pick loads it too, not only the start.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.pick(activity, R.id.nav_search);
        App.pick(activity, R.id.nav_about_us);
        WebView page = activity.findViewById(R.id.about_us_web_view);
        assertEquals("file:///android_asset/intro_lge.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("NotamApps", activity.getTitle().toString());
    }

    @Test
    public void drawerAndButtonChangeScreenTitleAndButton() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View fab = activity.findViewById(R.id.fab);

        App.pick(activity, R.id.nav_search);
        assertTrue(App.screen(activity) instanceof SearchFragment);
        assertEquals("Search", activity.getTitle().toString());
        assertEquals(View.VISIBLE, fab.getVisibility());

        App.pick(activity, R.id.nav_show_prefs);
        assertTrue(App.screen(activity) instanceof PreferencesFragment);
        assertEquals("Preferences", activity.getTitle().toString());
        // Preferences and Contact Us hide the button with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, fab.getVisibility());

        App.pick(activity, R.id.nav_adhp_list);
        assertTrue(App.screen(activity) instanceof ADHPFragment);
        assertEquals(View.VISIBLE, fab.getVisibility());

        fab.performClick();
        assertTrue(App.screen(activity) instanceof ContactFragment);
        assertEquals("Contact Us", activity.getTitle().toString());
        assertEquals(View.INVISIBLE, fab.getVisibility());
        // The button made Contact Us the current item: picking it again keeps the same screen.
        ContactFragment shown = (ContactFragment) App.screen(activity);
        App.pick(activity, R.id.nav_contact);
        // Identity, not type, is compared, so a new fragment of the same class would fail.
        assertTrue(App.screen(activity) == shown);
    }

    @Test
    public void backClosesAnOpenDrawerFirst() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The toolbar button opens the drawer, and the frames let its slide finish before the
        // check.
        App.clickNavigationButton(activity);
        App.frames(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Back with the drawer open only closes the drawer; the activity must not start finishing.
        activity.onBackPressed();
        App.frames(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void recreationKeepsTheScreenItemAndButtonState() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Contact Us is picked because it hides the button, so the restored button state can be
        // told from the default.
        App.pick(controller.get(), R.id.nav_contact);

        MainActivity again = controller.recreate().get();
        App.idle();
        assertTrue(App.screen(again) instanceof ContactFragment);
        assertEquals(View.INVISIBLE, again.findViewById(R.id.fab).getVisibility());
        // The banner that loads after recreation stays hidden while the button is.
        assertEquals(View.GONE, again.findViewById(R.id.ad_view).getVisibility());
        // Contact Us is still the current item, so picking it keeps the restored screen.
        ContactFragment restored = (ContactFragment) App.screen(again);
        App.pick(again, R.id.nav_contact);
        assertTrue(App.screen(again) == restored);
    }

    @Test
    public void bannerShowsOnceLoadedWhereTheButtonShows() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View banner = activity.findViewById(R.id.ad_view);
        // Idling the looper lets the banner finish loading; it then shows on screens where the
        // button shows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());

        App.pick(activity, R.id.nav_contact);
        // On Contact Us the banner is GONE, following the hidden button.
        assertEquals(View.GONE, banner.getVisibility());
    }
}
