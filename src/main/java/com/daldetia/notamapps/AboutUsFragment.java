/*
 * Shows the app's about page as a bundled HTML asset in a WebView, choosing a larger-screen
 * version on devices whose screen size class is above normal.
 */
package com.daldetia.notamapps;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * This fragment presents information about the app.
 */
public class AboutUsFragment extends Fragment {
    /**
     * Creates an instance of this class.
     *
     * @return New instance of this class.
     */
    public static AboutUsFragment newInstance() {
        // The fragment takes no arguments, so a plain constructor call is enough.
        return new AboutUsFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.about_us_fragment_layout, container, false);
        // The page is loaded while the view is built, before it is returned.
        loadAboutUs(view);

        return view;
    }

    private void loadAboutUs(View view) {

        final WebView webView = view.findViewById(R.id.about_us_web_view);
        // If the layout has no view with this id, nothing is loaded and the view is returned
        // empty.
        if (webView != null) {
            final Configuration config =
                    this.getActivity().getResources().getConfiguration();
            String pageToShow;

            // Masking keeps only the size class: large and xlarge screens are above normal and get
            // intro_lge.html, while small, normal and undefined get intro.html.
            if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >
                    Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                pageToShow = "file:///android_asset/intro_lge.html";
            } else {
                pageToShow = "file:///android_asset/intro.html";
            }

            webView.loadUrl(pageToShow);
            // The background matches the light grey used behind the aerodrome list.
            webView.setBackgroundColor(ContextCompat.getColor(this.getActivity(), R.color.lightGrey));
        }
    }
}
