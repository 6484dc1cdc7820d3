/*
 * Shows a list of participants in a RecyclerView, where a null entry marks a footer row that is
 * inflated but never bound. Each real row shows a name and a picture that Glide loads with the
 * app's gray-circle options. The row holder listens for its own clicks: it logs an analytics event
 * and adds a ParticipantDetailFragment, passing it the id and name of the tapped entry. A click
 * casts the context to ActivityHome.
 */
package com.zenrebex.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrebex.R;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.application.MyApplication;
import com.zenrebex.participants.ParticipantDetailFragment;
import com.zenrebex.pojo.PojoParticipantsList;

import java.util.ArrayList;

public class ParticipantsListAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private int viewTypeItem = 1;
    /**
     * Holds the caller's list by reference, so the caller's own additions and removals show up
     * after a notify.
     */
    private ArrayList<PojoParticipantsList> items;

    public ParticipantsListAdapter(Context context, ArrayList<PojoParticipantsList> itemList) {
        inflater = LayoutInflater.from(context);
        this.items = itemList;
        this.context = context;
    }

    /**
     * Uses the same null test as getItemViewType, so a true result here means that position shows
     * the footer.
     */
    public boolean isPlaceholder(int position) {
        return items.get(position) == null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Non-null entries get type 1 and null entries get 0; with [p, null], position 1 is the
        // footer.
        return items.get(position) != null ? viewTypeItem : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Footer holders fail this test and get no binding, because their layout shows nothing
        // that depends on the data.
        if (holder instanceof ParticipantViewHolder) {
            final PojoParticipantsList item = items.get(position);

            ((ParticipantViewHolder) holder).nameView.setText(item.getName());

            ImageView imageView = ((ParticipantViewHolder) holder).imageView;
            // The picture is loaded on every bind, so a reused row shows the new participant's
            // picture and not the old one.
            Glide.with(context)
                    .load(item.getImage())
                    .apply(((MyApplication) context.getApplicationContext()).getUserGrayCircleOptions())
                    .into(imageView);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        if (viewType == viewTypeItem) {
            View v = inflater.inflate(R.layout.fragment_participant_row, parent, false);
            holder = new ParticipantViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.footerview_layout, parent, false);
            holder = new FooterViewHolder(v);
        }
        return holder;
    }


    public class ParticipantViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        ImageView imageView;

        /**
         * Runs once per inflated row, so both the font and the click listener are set up one time
         * and then reused as the row is recycled.
         */
        public ParticipantViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.textview_participants_raw_username);
            imageView = itemView.findViewById(R.id.imageview_participants_raw_user_pic);

            nameView.setTypeface(((MyApplication) context.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", context));

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ((MyApplication) context.getApplicationContext()).sendAnalyticsEvent(context.getResources().getString(R.string.ga_category_menuparticipants),
                    context.getResources().getString(R.string.ga_category_participantdetail),
                    context.getResources().getString(R.string.ga_label_listclick));
            Fragment fragment = new ParticipantDetailFragment();
            Bundle bundle = new Bundle();
            FragmentManager fragmentManager = ((ActivityHome) context).getSupportFragmentManager();
            // getLayoutPosition gives the position the row shows now, so id and name come from the
            // entry on screen even after the row has been reused.
            bundle.putString("id", items.get(getLayoutPosition()).getId());
            bundle.putString("name", items.get(getLayoutPosition()).getName());
            fragment.setArguments(bundle);
            // The fragment is added over the list and put on the back stack, so Back returns to
            // the list. The add-tag and back-stack name come from string resources.
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_content_frame, fragment, context.getResources().getString(R.string.tag_individual_main_fragment))
                    .addToBackStack(context.getResources().getString(R.string.backstack_sb_participants))
                    .commit();
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View view) {
            super(view);

        }
    }
}
