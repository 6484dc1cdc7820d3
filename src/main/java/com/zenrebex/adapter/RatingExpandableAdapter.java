/*
 * Feeds an ExpandableListView where each group is one PojoRatingAndRankingStarVotedDetails, with
 * its date as the header. Each group has exactly one child row, which shows five vote counts read
 * from entries 0 to 4 of the group's detail list. The header's text color and its plus or minus
 * icon follow whether the group is expanded. Both view methods reuse convertView when one is given
 * and inflate a row only when it is null.
 */
package com.zenrebex.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrebex.R;
import com.zenrebex.application.MyApplication;
import com.zenrebex.pojo.PojoRatingAndRankingStarVotedDetails;

import java.util.ArrayList;
import java.util.List;

public class RatingExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Holds the list passed in, not a copy, so changes the caller makes to it show up when the
     * list refreshes.
     */
    private List<PojoRatingAndRankingStarVotedDetails> ratings;

    public RatingExpandableAdapter(Context context, ArrayList<PojoRatingAndRankingStarVotedDetails> ratings) {
        this.context = context;
        this.ratings = ratings;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are just positions here, so they are not stable across changes to the list.
        return false;
    }

    //This Function used to inflate parent rows view
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        View retView = convertView;
        // The layout is inflated only when no recycled view is supplied; a recycled view is filled
        // again in full below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            retView = inflater.inflate(R.layout.raw_expandable_voting_parent, parent, false);
        }

        TextView header = retView.findViewById(R.id.textview_rating_and_ranking_raw_header);
        ImageView imageView = retView.findViewById(R.id.imageview_rating_and_ranking_plus_minus);

        header.setTypeface(((MyApplication) context.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", context));

        // Expanded groups get the rate color and a minus icon, and collapsed ones get the tab
        // color and a plus icon, so both branches reset what a recycled view may still show.
        if (isExpanded) {
            header.setTextColor(ContextCompat.getColor(context, R.color.rating_and_ranking_rate_color));
            imageView.setImageResource(R.drawable.ic_expandable_minus);
        } else {
            header.setTextColor(ContextCompat.getColor(context, R.color.tab_txt_color));
            imageView.setImageResource(R.drawable.ic_expandable_plus);
        }

        header.setText(ratings.get(groupPosition).getDate());

        return retView;
    }

    //This Function used to inflate child rows view
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        View retView = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            retView = inflater.inflate(R.layout.raw_expandable_voting_child, parent, false);
        }

        TextView tvOne = retView.findViewById(R.id.textview_rating_and_ranking_raw_exp_rate_one);
        TextView tvTwo = retView.findViewById(R.id.textview_rating_and_ranking_raw_exp_rate_two);
        TextView tvThree = retView.findViewById(R.id.textview_rating_and_ranking_raw_exp_rate_three);
        TextView tvFour = retView.findViewById(R.id.textview_rating_and_ranking_raw_exp_rate_four);
        TextView tvFive = retView.findViewById(R.id.textview_rating_and_ranking_raw_exp_rate_five);
        TextView tvVotes = retView.findViewById(R.id.textview_expandable_voting_votes);
        TextView tvStar = retView.findViewById(R.id.textview_expandable_voting_star);


        tvOne.setTypeface(((MyApplication) context.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Bold.ttf", context));
        tvTwo.setTypeface(((MyApplication) context.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Bold.ttf", context));
        tvThree.setTypeface(((MyApplication) context.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Bold.ttf", context));
        tvFour.setTypeface(((MyApplication) context.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Bold.ttf", context));
        tvFive.setTypeface(((MyApplication) context.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Bold.ttf", context));

        tvVotes.setTypeface(((MyApplication) context.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", context));
        tvStar.setTypeface(((MyApplication) context.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", context));

        // Detail entries 0 to 4 fill tvOne to tvFive in order, so each group's detail list needs
        // at least five entries, or get throws IndexOutOfBoundsException.
        tvOne.setText(ratings.get(groupPosition).getDetail().get(0).getVotes());
        tvTwo.setText(ratings.get(groupPosition).getDetail().get(1).getVotes());
        tvThree.setText(ratings.get(groupPosition).getDetail().get(2).getVotes());
        tvFour.setText(ratings.get(groupPosition).getDetail().get(3).getVotes());
        tvFive.setText(ratings.get(groupPosition).getDetail().get(4).getVotes());

        return retView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // getChildrenCount returns 1, so only childPosition 0 is asked for, and this returns the
        // votes of the first detail entry.
        return ratings.get(groupPosition).getDetail().get(childPosition).getVotes();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the position; with a single child it is always 0.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One child row shows the group's five counts.
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return ratings.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return ratings.get(groupPosition);

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the child row be clicked and selected.
        return true;
    }
}
