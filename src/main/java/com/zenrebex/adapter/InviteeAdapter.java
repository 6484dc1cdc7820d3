/*
 * Shows a list of timeline entries in a RecyclerView and lets the user open, share or like each
 * one; a null entry in the list becomes a footer row holding a spinning progress bar. Tapping like
 * stores that row's position in selectedPosition, and sendLikeRequest then shows a blocking dialog
 * and queues a Retrofit call with session values read from PrefsHelper. When the reply arrives,
 * likeCallback writes the new counter and like flag into the same list entry and the local
 * database, rebinds every row and closes the dialog. The callback reads selectedPosition only when
 * the reply comes, so that field must still point at the tapped row by then. The hosting activity
 * is cast to ActivityHome for login prompts, header text and fragment transactions.
 */
package com.zenrebex.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrebex.R;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.application.MyApplication;
import com.zenrebex.activitydetail.ActivityDetailFragment;
import com.zenrebex.pojo.PojoLikeDislike;
import com.zenrebex.pojo.PojoUserTimeline;
import com.zenrebex.utils.PrefsHelper;
import com.zenrebex.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InviteeAdapter extends RecyclerView.Adapter
{
	private LayoutInflater inflater;
	/**
	 * The caller's list is kept by reference. Any null element is drawn as a footer row rather
	 * than an entry.
	 */
	private List<PojoUserTimeline> items;
	/**
	 * View type for real entries; getItemViewType returns 0 for null entries, and
	 * onCreateViewHolder inflates the footer layout for that type.
	 */
	private int itemType = 1;
	private Activity activity;
	/**
	 * Built once in the constructor, shown by sendLikeRequest and closed by hideProgress from both
	 * callback paths.
	 */
	private ProgressDialog progressDialog;
	private PrefsHelper prefs;
	private MyApplication app;
	// Row whose like button was tapped last; used when the like response arrives
	private int selectedPosition = 0;
	
	/**
	 * One callback shared by every like request. It finds its row through selectedPosition when
	 * the reply comes, not when the request is sent.
	 */
	private final Callback<PojoLikeDislike> likeCallback = new Callback<PojoLikeDislike>()
	{
		@Override
		public void onFailure(Call<PojoLikeDislike> call, Throwable t)
		{
			// With no activity there is no toast and hideProgress is not called.
			if(activity != null)
			{
				app.showToast(activity.getResources().getString(R.string.message_something_wrong), activity);
				hideProgress();
			}
		}
		
		@Override
		public void onResponse(Call<PojoLikeDislike> call, Response<PojoLikeDislike> response)
		{
			if(activity != null)
			{
				if(response != null)
				{
					// An HTTP 403 is handled as an expired session and shows the login prompt with
					// the last argument true, whatever the body holds.
					if(response.code() == 403)
					{
						((ActivityHome) activity).showLoginPrompt(activity.getResources()
								.getString(R.string.backstack_login_sbchallenge), activity
								.getResources().getString(R.string.sub_menu_all_challenge), activity.getResources()
								.getString(R.string.session_expired), true);
					}
					else if(response.isSuccessful() && response.body() != null)
					{
						PojoLikeDislike result = response.body();
						
						// The change is applied only when the result flag equals "1", ignoring
						// case. A flag of "0" or an empty flag falls to the server message or the
						// generic error.
						if(!TextUtils.isEmpty(result.get_resultflag()) && result.get_resultflag().equalsIgnoreCase("1"))
						{
							items.get(selectedPosition).setLikes(result.getCounter());
							items.get(selectedPosition).setIslikes(result.getIslike());
							// Stores the same counter and flag in the local database so its copy
							// matches the list.
							MyApplication.getDatabase().updateLikes(items.get(selectedPosition).getId(), result.getCounter(), result.getIslike());
							// Rebinds all rows, so onBindViewHolder recomputes this row's icon and
							// like text from the updated fields.
							notifyDataSetChanged();
							
							if(activity != null)
							{
								app.showToast(result.getMessage(), activity);
							}
						}
						else
						{
							// Uses the server's message when there is one, otherwise the generic
							// error string.
							if(!TextUtils.isEmpty(result.getMessage()))
							{
								app.showToast(result.getMessage(), activity);
							}
							else
							{
								app.showToast(activity.getResources().getString(R.string
										.message_something_wrong), activity);
							}
						}
					}
					else
					{
						app.showToast(activity.getResources().getString(R.string
								.message_something_wrong), activity);
					}
				}
				else
				{
					app.showToast(activity.getResources().getString(R.string
							.message_something_wrong), activity);
				}
				
				// Runs after every branch for a live activity, including the 403 prompt, so the
				// dialog never stays open on those paths.
				hideProgress();
			}
		}
	};
	
	public InviteeAdapter(Activity activity, ArrayList<PojoUserTimeline> items){
		this.activity = activity;
		this.items = items;
		this.inflater = LayoutInflater.from(activity);
		this.prefs = new PrefsHelper(activity);
		this.app = (MyApplication) activity.getApplicationContext();
		// The dialog cannot be cancelled by back or an outside touch, which blocks other taps
		// until hideProgress runs.
		progressDialog = new ProgressDialog(this.activity);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(this.activity.getResources().getString(R.string.msg_loading));
	}
	
	/**
	 * Sends nothing offline and only shows the connection message; the dialog opens only when the
	 * network is up. The session name, session token, user id and the selected item's id go to
	 * likeDislike along with the key.
	 */
	private void sendLikeRequest()
	{
		if(app.isNetworkAvailable())
		{
			progressDialog.show();
			// Joins the stored session name and session id as "name=id" and passes it as its own
			// argument.
			String session = prefs.getEncryptedString(activity.getResources().getString(R.string
					.pref_session_name)) + "=" + prefs.getEncryptedString(activity.getResources().getString(R.string.pref_session_id));
			
			String key = "YOUR_API_KEY";
			
			app.getApiInterface().likeDislike(prefs.getEncryptedString(activity.getResources().getString(R
					.string.pref_session_name)), prefs.getEncryptedString(activity.getResources().getString(R
					.string.pref_session_token)), session, prefs.getEncryptedString(activity.getResources().getString(R.string.pref_userid)), items
					.get(selectedPosition).getId(), key).enqueue(likeCallback);
		}
		else
		{
			app.showToast(activity.getResources().getString(R.string.msg_connection), activity);
		}
	}
	
	private void hideProgress()
	{
		if(progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}
	
	@Override
	public int getItemCount(){
		return items.size();
	}
	
	/**
	 * For example, a list of [a, b, null] gives the types 1, 1 and 0, so the last row gets the
	 * footer holder.
	 */
	@Override
	public int getItemViewType(int position)
	{
		return (items.get(position) != null)? itemType : 0;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position){
		// Holders that are not InviteeViewHolder can only come from the footer branch of
		// onCreateViewHolder.
		if(viewholder instanceof InviteeViewHolder)
		{
			final PojoUserTimeline item = items.get(position);
			String date = app.formatDateTime(item.getDate());
			
			((InviteeViewHolder) viewholder).titleView.setText(item.getTitle());
			// The "Date: " label is written only when the raw date string is non-empty.
			if(item.getDate().length() != 0)
				((InviteeViewHolder) viewholder).dateView.setText("Date: " + date);
			// An empty effort string is shown as "0" followed by the hours text.
			if(item.getEfort().length() != 0)
			{
				String efforts = item.getEfort() + " " + activity.getResources().getString(R.string.text_hrs);
				((InviteeViewHolder) viewholder).hoursView.setText(efforts);
			}
			else
				((InviteeViewHolder) viewholder).hoursView.setText("0 " + activity.getResources().getString(R.string.text_hrs));
			
			((InviteeViewHolder) viewholder).likesView.setText(item.getLikes() + " Likes");
			ImageView view = ((InviteeViewHolder) viewholder).imageView;
			Glide.with(activity).load(item.getImage1()).apply(app.getBigPlaceholderFitOptions()).into(view);
			
			InviteeViewHolder holder = (InviteeViewHolder) viewholder;
			// The row position is stored on both buttons so the like listener can read it from the
			// tapped view when clicked.
			holder.shareButton.setTag(position);
			holder.likeButton.setTag(position);

			// Picks the icon from the like flag: "false" gives the like icon, "true" gives the
			// dislike icon, and any other or empty value falls back to the like icon.
			if(items.get(position).getIslikes().length() > 0){
				if (items.get(position).getIslikes().equalsIgnoreCase("false")){
					((InviteeViewHolder) viewholder).likeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_activity_like));
				} else if (items.get(position).getIslikes().equalsIgnoreCase("true")) {
					((InviteeViewHolder) viewholder).likeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_activity_dislike));
				} else {
					((InviteeViewHolder) viewholder).likeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_activity_like));
				}
			} else {
				((InviteeViewHolder) viewholder).likeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_activity_like));
			}
		
			
			// Replaces the plain " Likes" text set above. For example, "0" hides the view, "1"
			// shows "1" with the singular word, and "5" shows "5" with the plural word. An empty
			// count is hidden like zero.
			if(items.get(position).getLikes().length() > 0){
				
				int like_count = Integer.parseInt(items.get(position).getLikes());
				
				if (like_count == 0)
				{
					((InviteeViewHolder) viewholder).likesView.setVisibility(View.INVISIBLE);
					((InviteeViewHolder) viewholder).likesView.setText(Html.fromHtml("0 "+ activity.getResources().getString(R.string.sbchallenge_like)));
					
				} else if (like_count == 1){
					
					((InviteeViewHolder) viewholder).likesView.setVisibility(View.VISIBLE);
					((InviteeViewHolder) viewholder).likesView.setText(Html.fromHtml(items.get(position).getLikes()+" "+activity.getResources().getString(R.string.sbchallenge_like)));
				}else {
					
					((InviteeViewHolder) viewholder).likesView.setText(Html.fromHtml(items.get(position).getLikes()+" "+activity.getResources().getString(R.string.sbchallenge_likes)));
					((InviteeViewHolder) viewholder).likesView.setVisibility(View.VISIBLE);
				}
				
				
			} else {
				((InviteeViewHolder) viewholder).likesView.setVisibility(View.INVISIBLE);
				((InviteeViewHolder) viewholder).likesView.setText(Html.fromHtml("0 "+activity.getResources().getString(R.string.sbchallenge_like)));
			}


			((InviteeViewHolder) viewholder).mainLayout.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// Only an entry with a non-empty id opens the detail screen. The id goes in
					// the "id" argument, and the fragment is added on top of the content frame and
					// put on the back stack, so back returns to this list.
					if(app.isNotEmptyString(item.getId()))
					{
						app.sendAnalyticsEvent(activity.getResources().getString(R.string.ga_category_activityinvitees),
								activity.getResources().getString(R.string.ga_category_activitydetail), activity.getResources().
										getString(R.string.ga_label_listclick));
						Bundle bundle = new Bundle();
						((ActivityHome) activity).setHeaderText(activity.getResources().getString(R.string.header_sb_activity_detail));
						Fragment fragment = new ActivityDetailFragment();
						bundle.putString("id", item.getId());
						fragment.setArguments(bundle);
						((ActivityHome) activity).getSupportFragmentManager().beginTransaction().add(R.id.fragment_content_frame,
								fragment, activity.getResources().getString(R.string.tag_sb_challenge)).addToBackStack(
								activity.getResources().getString(R.string.backstack_sb_challenge)).commit();
					}
				}
			});
			
			((InviteeViewHolder) viewholder).shareButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					app.sendAnalyticsEvent(activity.getResources().getString(R.string.ga_category_activityinvitees),
							activity.getResources().getString(R.string.ga_action_shareclick), activity
									.getResources().getString(R.string.ga_label_share));
					// A null or empty title or URL becomes "" so that text is not added to the
					// shared message.
					String title = (!TextUtils.isEmpty(item.getTitle()))? item.getTitle() : "";
					String url = (!TextUtils.isEmpty(item.getUrl()))? item.getUrl() : "";

					UiUtils.shareText(activity, title + " #MyCleanIndia @MyGovIndia " + url);
				}
			});
			

			((InviteeViewHolder) viewholder).likeButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Sets the row the callback will update, taken from the tag written at bind
					// time.
					selectedPosition = Integer.parseInt(v.getTag().toString());
					
					// Only logged-in users send a request. Others get the login prompt with the
					// last argument false, and selectedPosition still changes.
					if(prefs.getBoolean(activity.getResources().getString(R.string.pref_login)))
					{
						app.sendAnalyticsEvent(activity.getResources().getString(R.string.ga_category_activityinvitees),
								activity.getResources().getString(R.string.ga_action_activitylike), activity
										.getResources().getString(R.string.ga_label_likedislike));
						sendLikeRequest();
					}
					else
					{
						((ActivityHome)activity).showLoginPrompt(activity.getResources().getString(R
										.string.backstack_login_sbchallenge), activity.getResources().getString(R.string
										.sub_menu_all_challenge), activity.getResources().getString(R.string.logintolike),
								false);
					}
				}
			});
		}
		else
		{
			// Footer rows need no data; the bar is only set to spin without end.
			FooterViewHolder footer = (FooterViewHolder) viewholder;
			
			footer.progressBar.setIndeterminate(true);
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		RecyclerView.ViewHolder holder;
		
		
		// Any view type other than itemType, in practice 0 for null entries, gets the footer
		// layout.
		if(viewType == itemType)
		{
			View view = inflater.inflate(R.layout.raw_sb_activity_invitee_listview, parent, false);
			holder = new InviteeViewHolder(view);
		}
		else
		{
			View view = inflater.inflate(R.layout.footerview_layout, parent, false);
			holder = new FooterViewHolder(view);
		}
		
		return holder;
	}

	
	/**
	 * Finds each child view once per holder and gives the four text views the same cached typeface
	 * from the application.
	 */
	public class InviteeViewHolder extends RecyclerView.ViewHolder
	{
		TextView titleView, dateView, hoursView, likesView;
		ImageView imageView, shareButton, likeButton;
		LinearLayout mainLayout;
		
		public InviteeViewHolder(View itemview)
		{
			super(itemview);
			
			titleView = itemview.findViewById(R.id.textview_sb_activity_invitee_raw_title);
			dateView = itemview.findViewById(R.id.textview_sb_activity_invitee_raw_date);
			hoursView = itemview.findViewById(R.id.textview_sb_activity_invitee_raw_hours);
			likesView = itemview.findViewById(R.id.textview_sb_activity_invitee_raw_likes);
			imageView = itemview.findViewById(R.id.imageview_sb_activity_invitee_raw_list);
			mainLayout = itemview.findViewById(R.id.linear_sb_activity_invitee_raw_main);
			shareButton = itemview.findViewById(R.id.imageview_sb_activity_invitee_raw_share);
			likeButton = itemview.findViewById(R.id.imageview_sb_activity_invitee_raw_like);
			
			titleView.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));
			dateView.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));
			hoursView.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));
			likesView.setTypeface(((MyApplication) activity.getApplicationContext()).getTypefaceCache().getTypeface("Lato-Regular.ttf", activity));
		}
	}
	
	/**
	 * Holds the progress bar shown for null list entries, usually at the end of the list.
	 */
	private class FooterViewHolder extends RecyclerView.ViewHolder
	{
		ProgressBar progressBar;
		
		FooterViewHolder(View itemview)
		{
			super(itemview);
			progressBar = itemview.findViewById(R.id.progressbar);
		}
	}
	
}
