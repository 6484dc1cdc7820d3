/*
 * Shows a static page of text plus a tappable link, both in the Lato regular face; tapping the
 * link logs an analytics event and opens a fixed address through UiUtils.openUrl. onCreateView has
 * to run first, because it inflates the layout and caches the application and activity context
 * that initViews and the click listener read, and only then wires the listener.
 */
package com.zenrebex.pledge;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrebex.R;
import com.zenrebex.application.MyApplication;
import com.zenrebex.utils.UiUtils;

/**
 * This class contains methods to create MassPledge page
 */

public class MassPledgeFragment extends Fragment {

    private View rootView;
    private Context context;
    private MyApplication app;
    private TextView bodyText, urlText;

    public MassPledgeFragment() {

    }

    private void initViews() {
        urlText = rootView.findViewById(R.id.textview_mass_pledge_url);
        bodyText = rootView.findViewById(R.id.textview_mass_pledge_content);

        // Both views get the same cached typeface, so app and context must already be set, which
        // onCreateView does before calling initViews.
        urlText.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", context));
        bodyText.setTypeface(app.getTypefaceCache().getTypeface("Lato-Regular.ttf", context));
    }

    private void setupListeners() {
        urlText.setOnClickListener(linkClickListener);
    }

    private View.OnClickListener linkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // The listener is only registered on urlText, but the identity check keeps any other
            // view that reuses it from opening the page.
            if (view == urlText) {
                app.sendAnalyticsEvent(context.getResources().getString(R.string.ga_category_masspledge), context.getResources().getString(R.string.ga_action_masspledgeurl), context.getResources().getString(R.string.ga_label_click));
                UiUtils.openUrl("http://bit.ly/2a9O4dS", context);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_pledge_mass, container, false);

        // The cast requires the application class to be MyApplication, or this throws
        // ClassCastException before any view is set up.
        app = (MyApplication) getActivity().getApplicationContext();
        context = getActivity();

        // initialize views
        initViews();
        // setup listener
        setupListeners();

        return rootView;
    }
}
