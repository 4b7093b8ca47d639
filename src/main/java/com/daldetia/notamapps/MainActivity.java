/*
 * Hosts the app's single content area and swaps fragments into it from three places: the
 * navigation drawer, the floating action button, and clicks in the aerodrome list. Two fields,
 * currentMenuId and fabHidden, record which drawer entry is on show and whether the button and
 * banner ad should stay hidden. The navigation paths update them, and onSaveInstanceState stores
 * them so that onCreate can restore visibility after recreation instead of picking a start screen.
 * On a fresh start, the first screen depends on whether the local adhps table holds any rows.
 * Picking an aerodrome swaps the drawer icon for an up arrow that leads back to the list.
 */
package com.daldetia.notamapps;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ADHPFragment.OnListFragmentInteractionListener {

    private DrawerLayout drawer;
    /**
     * Drawer item id of the screen on show, or 0 while a NOTAM list is open.
     * onNavigationItemSelected compares taps against it to avoid rebuilding the current screen.
     */
    private int currentMenuId;
    private FloatingActionButton fab;
    /**
     * True while the contact or preferences screen is on show. onAdLoaded reads it so that a
     * banner arriving late stays hidden there, and it survives recreation through the saved state.
     */
    private Boolean fabHidden = false;
    private ActionBarDrawerToggle toggle;
    private NavigationView navigationView;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        drawer = findViewById(R.id.drawer_layout);
        setSupportActionBar(toolbar);

        mAdView = findViewById(R.id.ad_view);

        fab = findViewById(R.id.fab);
        // Opens the contact screen directly and checks the matching drawer item, so a later drawer
        // tap on contact counts as already current. navigationView is only assigned further down,
        // but onCreate finishes before any click can run.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFragment(ContactFragment.newInstance());
                setTitle("Contact Us");
                fab.setVisibility(View.INVISIBLE);
                mAdView.setVisibility(View.GONE);
                fabHidden = true;
                currentMenuId = R.id.nav_contact;
                navigationView.setCheckedItem(currentMenuId);
            }
        });

        // A screen is chosen only on a fresh start. After recreation the FragmentManager brings
        // back the previous fragment, and replacing it here would discard that screen.
        if ( savedInstanceState == null ) {
            // Counts adhps rows with a short-lived helper. For example, 0 rows opens the about
            // screen, while 12 rows opens the aerodrome list.
            NotamDB mDbHelper = new NotamDB( this );
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            Long records = DatabaseUtils.queryNumEntries(db, "adhps");
            mDbHelper.close();

            if ( records > 0 ) {
                setFragment(ADHPFragment.newInstance(1));
                currentMenuId = R.id.nav_adhp_list;
                fabHidden = false;
            } else {
                setFragment(AboutUsFragment.newInstance());
                currentMenuId = R.id.nav_about_us;
                fabHidden = false;
            }
        } else {
            currentMenuId = savedInstanceState.getInt("CurrentMenuId");
            fabHidden = savedInstanceState.getBoolean("FabHidden");

            // The views were just rebuilt by setContentView, so the saved visibility has to be
            // applied to them again.
            if (fabHidden) {
                fab.setVisibility(View.INVISIBLE);
                mAdView.setVisibility(View.GONE);
            } else {
                fab.setVisibility(View.VISIBLE);
                mAdView.setVisibility(View.VISIBLE);
            }
        }

        // Ties the toolbar icon to the drawer, and syncState draws it to match the drawer's
        // current state. onListFragmentInteraction later switches this same toggle into up-arrow
        // mode.
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Runs after currentMenuId has been set on either path above, so the checked item matches
        // the screen.
        navigationView.setCheckedItem(currentMenuId);

        // Marks the emulator and a few fixed device ids as test devices, then starts loading the
        // banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("4CC8EE4225DCF6848AE2EC9582BCCE31").addTestDevice("D90C03D7E6930652BAEC4CB7C9168FB8").addTestDevice("F7CFB3ABD1186AD1B8FC3BD7AE6E3683").build();
        mAdView.loadAd(adRequest);

        // A failed load hides the banner. A successful load shows it only when fabHidden is false,
        // so a late ad does not appear over the contact or preferences screen.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                if (fabHidden) {
                    mAdView.setVisibility(View.GONE);
                } else {
                    mAdView.setVisibility(View.VISIBLE);
                }
            }
        };

        mAdView.setAdListener(adListener);
    }

    /**
     * Replaces whatever is in main_container and runs the transaction at once rather than later.
     * Callers set titles and visibility straight after this returns.
     */
    private void setFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.main_container, fragment).commit();
        fm.executePendingTransactions();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only with the drawer closed does it fall through to
        // the default back handling.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates nothing here. Fragments such as the NOTAM list add their own items through
        // setHasOptionsMenu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Only logs when the home id arrives; no navigation happens in this method.
        if ( id == android.R.id.home ) {
            Log.v("LOG", " Main id: " + id);
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // The tapped item is checked even when it is already the current one.
        item.setChecked(true);
        String itemTitle = "";

        // Tapping the screen already on show only closes the drawer, so the fragment and its state
        // are not rebuilt.
        if (id == currentMenuId) {
            drawer.closeDrawers();
        } else {
            // Stays null for an id that none of the branches match. In that case nothing is
            // replaced, yet currentMenuId still takes the id below.
            Fragment fragment = null;

            // Search, list and about keep the button and leave fabHidden false, while preferences
            // and contact hide it. Every branch hides the ad at once, and onAdLoaded may show it
            // again only where fabHidden is false.
            if (id == R.id.nav_search) {
                fragment = SearchFragment.newInstance();
                fab.setVisibility(View.VISIBLE);
                mAdView.setVisibility(View.GONE);
                fabHidden = false;
                itemTitle = item.getTitle().toString();
            } else if (id == R.id.nav_adhp_list) {
                fragment = ADHPFragment.newInstance(1);
                fab.setVisibility(View.VISIBLE);
                mAdView.setVisibility(View.GONE);
                fabHidden = false;
                itemTitle = item.getTitle().toString();
            } else if (id == R.id.nav_show_prefs) {
                fragment = PreferencesFragment.newInstance();
                fab.setVisibility(View.INVISIBLE);
                mAdView.setVisibility(View.GONE);
                fabHidden = true;
                itemTitle = item.getTitle().toString();
            } else if (id == R.id.nav_about_us) {
                fragment = AboutUsFragment.newInstance();
                fab.setVisibility(View.VISIBLE);
                mAdView.setVisibility(View.GONE);
                fabHidden = false;
                // About uses the app name as its title instead of the drawer item's title.
                itemTitle = getResources().getString(R.string.app_name);
            } else if (id == R.id.nav_contact) {
                fragment = ContactFragment.newInstance();
                fab.setVisibility(View.INVISIBLE);
                mAdView.setVisibility(View.GONE);
                fabHidden = true;
                itemTitle = item.getTitle().toString();
            }

            if ( fragment != null ) {
                setFragment(fragment);
                setTitle(itemTitle);
            }
        }

        // Recorded on both paths, so tapping the same item again takes the early branch above.
        currentMenuId = id;

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the two values onCreate reads back. The fragment itself is saved by
        // super.onSaveInstanceState.
        outState.putBoolean("FabHidden", fabHidden);
        outState.putInt("CurrentMenuId", currentMenuId);
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // The banner follows the activity's lifecycle: it is paused before super.onPause, resumed
        // after super.onResume and destroyed before super.onDestroy.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * LISTENER from Fragment ADHPS
     * @param item the selected aerodrome
     */
    @Override
    public void onListFragmentInteraction(TempADHP item) {
        // item.codeId becomes the key for local notams rows, and item.codeIcao is the code the
        // list sends to the server.
        setFragment(NotamListFragment.newInstance(item.codeId, item.codeIcao));

        /* Change up arrow behavior */
        toggle.setDrawerIndicatorEnabled(false);
        // Locking the drawer closed stops a swipe from opening it while the toolbar shows the up
        // arrow.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        /* Create up button */
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Called only while the drawer indicator is disabled. It reverses the three toolbar
        // changes and goes back to the aerodrome list, which becomes the current item.
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                toggle.setDrawerIndicatorEnabled(true);
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                setFragment(ADHPFragment.newInstance(1));
                fab.setVisibility(View.VISIBLE);
                mAdView.setVisibility(View.VISIBLE);
                fabHidden = false;
                setTitle("NotamApps");
                currentMenuId = R.id.nav_adhp_list;
                navigationView.setCheckedItem(currentMenuId);
            }
        });

        // For example, codeId "X1" and txtName "North Field" give the title "X1 - North Field".
        setTitle( item.codeId + " - " + item.txtName );
        // No drawer item shows a NOTAM list. The up button is not carried across recreation, so
        // after one, picking the aerodrome list from the drawer must open it again.
        currentMenuId = 0;
    }
}
