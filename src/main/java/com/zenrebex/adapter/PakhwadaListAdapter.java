/*
 * Shows a list of PojoPakhwadaDetailData rows in a RecyclerView, where a null list entry stands
 * for a footer row with a spinning progress bar. getItemViewType returns 1 for an item and 0 for
 * null, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills a row, hiding
 * each text field whose value is empty. Tapping a row whose nid is non-empty logs an analytics
 * event, sets the ActivityHome header and opens a PakhwadaDetailFragment; the share icon logs an
 * event and shares the title and uri as text. The Activity is cast to ActivityHome and its
 * application to MyApplication, so both must be those types.
 */
package com.zenrebex.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrebex.R;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.application.MyApplication;
import com.zenrebex.pakhwada.PakhwadaDetailFragment;
import com.zenrebex.pojo.PojoPakhwadaDetailData;
import com.zenrebex.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class PakhwadaListAdapter extends RecyclerView.Adapter {
    private MyApplication app;
    /**
     * Holds the caller's list itself, not a copy, so changes the caller makes to it show up here
     * once the adapter is notified.
     */
    private List<PojoPakhwadaDetailData> items;
    /**
     * View type for real rows; a null entry gets type 0, which becomes the footer.
     */
    private int viewTypeItem = 1;
    private LayoutInflater inflater;
    private Activity activity;

    public PakhwadaListAdapter(Activity activity, ArrayList<PojoPakhwadaDetailData> itemList) {
        // The cast fails with ClassCastException at construction unless the application class is
        // MyApplication.
        this.app = (MyApplication) activity.getApplicationContext();
        this.activity = activity;
        this.items = itemList;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For a list [a, b, null] this yields types 1, 1, 0, so only the last position is built as
        // a footer.
        return items.get(position) != null ? viewTypeItem : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof PakhwadaViewHolder) {
            // The item is non-null here, because this holder type is only created for view type 1,
            // which needs a non-null entry.
            final PojoPakhwadaDetailData item = items.get(position);

            ((PakhwadaViewHolder) holder).shareButton.setTag(position);

            // Title
            if (!TextUtils.isEmpty(item.getTitle())) {
                ((PakhwadaViewHolder) holder).titleView.setText(item.getTitle());
                ((PakhwadaViewHolder) holder).titleView.setVisibility(View.VISIBLE);
            } else
                ((PakhwadaViewHolder) holder).titleView.setVisibility(View.GONE);

            // Ministry
            if (!TextUtils.isEmpty(item.getMinistryName())) {
                // The localized label and the ministry name are joined with one space, giving
                // "label name".
                String ministry = activity.getResources().getString(R.string.text_ministry_colon) + " " + item.getMinistryName();
                ((PakhwadaViewHolder) holder).ministryView.setText(ministry);
                ((PakhwadaViewHolder) holder).ministryView.setVisibility(View.VISIBLE);
            } else
                ((PakhwadaViewHolder) holder).ministryView.setVisibility(View.GONE);

            // Description
            if (!TextUtils.isEmpty(item.getBody())) {
                ((PakhwadaViewHolder) holder).descriptionView.setText(Html.fromHtml(item.getBody()));
                ((PakhwadaViewHolder) holder).descriptionView.setVisibility(View.VISIBLE);
            } else
                ((PakhwadaViewHolder) holder).descriptionView.setVisibility(View.GONE);

            // Start Date
            if (!TextUtils.isEmpty(item.getFromDate())) {
                // The raw fromDate goes through app.formatDate before it is shown after the
                // start-date label; toDate below is handled the same way.
                String starDate = activity.getResources().getString(R.string.text_startdate_colon) + " " + app.formatDate(item.getFromDate());
                ((PakhwadaViewHolder) holder).startDateView.setText(starDate);
                ((PakhwadaViewHolder) holder).startDateView.setVisibility(View.VISIBLE);
            } else
                ((PakhwadaViewHolder) holder).startDateView.setVisibility(View.GONE);

            // End Date
            if (!TextUtils.isEmpty(item.getToDate())) {
                String endDate = activity.getResources().getString(R.string.text_enddate_colon) + " " + app.formatDate(item.getToDate());
                ((PakhwadaViewHolder) holder).endDateView.setText(endDate);
                ((PakhwadaViewHolder) holder).endDateView.setVisibility(View.VISIBLE);
            } else
                ((PakhwadaViewHolder) holder).endDateView.setVisibility(View.GONE);

            // Image
            ImageView imageView = ((PakhwadaViewHolder) holder).imageView;
            // The image is loaded again on every bind, so a recycled row gets the new item's
            // picture in place of the one it showed before.
            Glide.with(activity)
                    .load(item.getImage1().getUri())
                    .apply(app.getBigPlaceholderFitOptions())
                    .into(imageView);

            ((PakhwadaViewHolder) holder).mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows without an nid do nothing on click, since the detail screen is looked
                    // up by that value.
                    if (app.isNotEmptyString(item.getNid())) {
                        app.sendAnalyticsEvent(activity.getResources().getString(R.string.ga_category_menupakhwada),
                                activity.getResources().getString(R.string.ga_category_pakhwadadetail),
                                activity.getResources().getString(R.string.ga_label_listclick));
                        ((ActivityHome) activity).setHeaderText(activity.getResources().getString(R.string.header_sb_pakhwada_detail));
                        // The detail fragment reads its target from the "nid" argument. It is
                        // added on top of the list, not swapped in, and put on the back stack, so
                        // Back removes it and shows the list again.
                        Fragment mFragment = new PakhwadaDetailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("nid",item.getNid());
                        mFragment.setArguments(bundle);
                        ((ActivityHome) activity).getSupportFragmentManager().beginTransaction()
                                .add(R.id.fragment_content_frame, mFragment, activity.getResources().getString(R.string.detail_pakhwada))
                                .addToBackStack(activity.getResources().getString(R.string.backstack_sb_pakhwada))
                                .commit();
                    }
                }
            });
            ((PakhwadaViewHolder) holder).shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is logged before the share sheet opens, even if the user then
                    // cancels the share.
                    app.sendAnalyticsEvent(activity.getResources().getString(R.string.ga_category_menupakhwada),
                            activity.getResources().getString(R.string.ga_action_shareclick),
                            activity.getResources().getString(R.string.ga_label_share));
                    // An empty or null title or uri becomes "", so the text never holds the word
                    // "null".
                    String title = !TextUtils.isEmpty(item.getTitle()) ? item.getTitle() : "";
                    String uri = !TextUtils.isEmpty(item.getUri()) ? item.getUri() : "";
                    StringBuilder builder = new StringBuilder();
                    builder.append(title);
                    // The fixed tag text goes between title and uri; for title "T" and uri "U" the
                    // shared text is "T", then the tag text, then " U".
                    builder.append(" #MyCleanIndia @MyGovIndia ");
                    builder.append(uri);
                    UiUtils.shareText(activity, builder.toString());
                }
            });
        } else {
            // Any holder that is not a PakhwadaViewHolder must be the footer, since
            // onCreateViewHolder builds only these two kinds.
            FooterViewHolder vh = ((FooterViewHolder) holder);
            vh.progressBar.setIndeterminate(true);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 1 gets the row layout; every other value, which here means 0, gets the footer
        // layout.
        if (viewType == viewTypeItem) {
            View v = inflater.inflate(R.layout.fragment_pakhwada_list_row, parent, false);
            holder = new PakhwadaViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.footerview_layout, parent, false);
            holder = new FooterViewHolder(v);
        }
        return holder;
    }


    /**
     * This holder is an inner class, so it can use the adapter's activity; it finds each view once
     * when it is created and does not look them up again on each bind.
     */
    public class PakhwadaViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView shareButton;
        TextView titleView;
        TextView startDateView;
        TextView endDateView;
        TextView ministryView;
        TextView descriptionView;
        LinearLayout mainLayout;

        public PakhwadaViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.textview_pakhwada_row_title);
            startDateView = itemView.findViewById(R.id.textview_pakhwada_row_startdate);
            endDateView = itemView.findViewById(R.id.textview_pakhwada_row_enddate);
            ministryView = itemView.findViewById(R.id.textview_pakhwada_row_ministry);
            descriptionView = itemView.findViewById(R.id.textview_pakhwada_row_description);
            mainLayout = itemView.findViewById(R.id.linear_pakhwada_row_main);
            imageView = itemView.findViewById(R.id.imageview_pakhwada_row_list);
            shareButton = itemView.findViewById(R.id.imageview_pakhwada_row_share);

            // The same Lato-Regular face is taken from the application's typeface cache for each
            // of the five text views.
            titleView.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));
            startDateView.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));
            endDateView.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));
            ministryView.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));
            descriptionView.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));

        }
    }


    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public FooterViewHolder(View v) {
            super(v);
            // The footer layout must contain a view with id progressbar, which onBindViewHolder
            // sets to indeterminate.
            progressBar = v.findViewById(R.id.progressbar);
        }
    }
}
