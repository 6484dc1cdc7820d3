package com.zenrebex.challenge;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.zenrebex.R;
import com.zenrebex.activity.ActivityHome;
import com.zenrebex.application.MyApplication;
import com.zenrebex.pojo.PojoDistrictListDetail;
import com.zenrebex.pojo.PojoInvitedList;
import com.zenrebex.pojo.PojoInvitedListDetail;
import com.zenrebex.pojo.PojoInviteeDelete;
import com.zenrebex.pojo.PojoInviteeId;
import com.zenrebex.pojo.PojoRLBState;
import com.zenrebex.pojo.PojoSbTheme;
import com.zenrebex.pojo.PojoSbThemeDetail;
import com.zenrebex.pojo.PojoStartTheChallengeInviteesDetail;
import com.zenrebex.utils.ResultListener;
import com.zenrebex.utils.UiUtils;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartChallengeFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, ResultListener {


    /**
     * Static, so one list is shared by every instance of this fragment and outlives any one of
     * them. It must be non-null before either invitee callback runs, since both index into it or
     * add to it.
     */
    public static ArrayList<PojoStartTheChallengeInviteesDetail> inviteeList;
    private LinearLayout  rlbLayout;
    private ScrollView scrollView;
    private Activity activity;
    private MyApplication app;
    private RelativeLayout stateLayout, districtLayout, ministryLayout , photoLayout2;
    private View   rootView;
    private ListView inviteeListView;
    private EditText  descriptionInput2, constituencyInput, emailEdit, inviteeMobileEditText;
    private InviteeAdapter inviteeAdapter;
    private Button addMoreButton;
    private Spinner subCategorySpinner, orgTypeSpinner , rlbStateSpinner , rlbSubSpinner ;
    private ArrayList<PojoSbThemeDetail> sbThemeList;
    private ArrayList<PojoInvitedListDetail> invitedList;
    private ArrayAdapter<String> stateAdapter, districtAdapter;
    private ArrayList<PojoRLBState.PojoRLBStateData> rlbStateList;
    private ArrayList<PojoDistrictListDetail> rlbDistrictList;
    private String encodedImage3 = "", defaultValue ="";
    private boolean hasPendingChanges = false ;
    private double latitude = 0.0;
    private String rlbStateId = "", rlbParliamentaryId = "", assemblyConstituencyId;
    private int editedInviteeIndex = 0;
    private String campaignId = "" , imageUrl = "" ;
    private ArrayList<String> themeTitles = new ArrayList<String>();
    private ArrayList<String> invitedTitles = new ArrayList<String>();
    private String pendingName = "";
    private String pendingEmail = "";
    private String pendingMobile = "";
    private boolean isStateSubCategory = false, assemblyRequired = false;

    /**
     * Handles the reply to saving an edited invitee. On result flag "1" it overwrites the entry at
     * editedInviteeIndex with whatever the three input fields hold at that moment, not with values
     * from the response.
     */
    private final Callback<PojoInviteeDelete> inviteeDeleteCallback2 = new Callback<PojoInviteeDelete>() {
        @Override
        public void onFailure(Call<PojoInviteeDelete> call, Throwable t) {
            // onFailure checks getActivity() before the cast. onResponse relies on isAdded()
            // alone.
            if (isAdded() && getActivity() != null) {
                ((ActivityHome) getActivity()).setProgressVisible(false);
                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            }
        }

        @Override
        public void onResponse(Call<PojoInviteeDelete> call, Response<PojoInviteeDelete> response) {
            if (isAdded()) {
                if (response != null) {
                    // 403 is tested before isSuccessful so an expired session goes to login rather
                    // than showing the generic error.
                    if (response.code() == 403) {
                        redirectToLogin();
                    } else if (response.isSuccessful() && response.body() != null) {
                        PojoInviteeDelete pojoInviteeDelete = response.body();
                        // Result flag "1" means success and "0" means a server-side refusal with
                        // an optional message. Any other non-empty value gets the generic error.
                        if (!TextUtils.isEmpty(pojoInviteeDelete.get_resultflag())) {
                            if (pojoInviteeDelete.get_resultflag().equalsIgnoreCase("1")) {
                                // editedInviteeIndex must still point at an existing entry when
                                // the reply arrives. The default of 0 fails on an empty list.
                                inviteeList.get(editedInviteeIndex).setInvitee_email(emailEdit.getText().toString().trim());
                                inviteeList.get(editedInviteeIndex).setInvitee_mobnumber(inviteeMobileEditText.getText().toString().trim());
                                inviteeList.get(editedInviteeIndex).setInvitee_name(descriptionInput2.getText().toString().trim());
                                // Nine invitees is the cap. At nine or more the input block is
                                // hidden so no further entry can be added. Below nine it is shown
                                // again.
                                if (inviteeList.size() >= 9) {
                                    photoLayout2.setVisibility(View.GONE);
                                } else {
                                    photoLayout2.setVisibility(View.VISIBLE);
                                }
                                inviteeAdapter.notifyDataSetChanged();

                                addMoreButton.setText(activity.getResources().getString(R.string.scchallenge_next_inviteeaddmore));

                                // Runs after notifyDataSetChanged so the list height is measured
                                // against the updated row count.
                                setListViewHeight(inviteeListView);
                                emailEdit.setText("");
                                descriptionInput2.setText("");
                                inviteeMobileEditText.setText("");
                                descriptionInput2.clearFocus();
                                emailEdit.clearFocus();
                                inviteeMobileEditText.clearFocus();
                                // Only a confirmed save clears the pending-changes flag. A "0" or
                                // unknown flag leaves it set, along with the field contents.
                                hasPendingChanges = false ;
                                if (!TextUtils.isEmpty(pojoInviteeDelete.getMessage())) {
                                    UiUtils.showSnackBar(scrollView, pojoInviteeDelete.getMessage());
                                }
                            } else if (pojoInviteeDelete.get_resultflag().equalsIgnoreCase("0")) {
                                if (!TextUtils.isEmpty(pojoInviteeDelete.getMessage())) {
                                    UiUtils.showSnackBar(scrollView, pojoInviteeDelete.getMessage());
                                }
                            } else {
                                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                            }
                        } else {
                            if (!TextUtils.isEmpty(pojoInviteeDelete.getMessage())) {
                                UiUtils.showSnackBar(scrollView, pojoInviteeDelete.getMessage());
                            } else {
                                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                            }
                        }
                    } else {
                        UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                    }
                } else {
                    UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                }
                ((ActivityHome) getActivity()).setProgressVisible(false);
            }
        }
    };

    /**
     * Handles the reply to adding a new invitee. The server supplies only the id. Name, email and
     * mobile come from the pending fields captured when the request was sent, so edits typed while
     * the call is in flight do not leak into the stored entry.
     */
    private final Callback<PojoInviteeId> inviteeIdCallback = new Callback<PojoInviteeId>() {
        @Override
        public void onFailure(Call<PojoInviteeId> call, Throwable t) {
            if (isAdded() && getActivity() != null) {
                ((ActivityHome) getActivity()).setProgressVisible(false);
                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            }
        }

        @Override
        public void onResponse(Call<PojoInviteeId> call, Response<PojoInviteeId> response) {
            if (isAdded()) {
                if (response != null) {
                    if (response.code() == 403) {
                        redirectToLogin();
                    } else if (response.isSuccessful() && response.body() != null) {
                        PojoInviteeId pojoInviteeId = response.body();
                        if (!TextUtils.isEmpty(pojoInviteeId.get_resultflag())) {
                            if (pojoInviteeId.get_resultflag().equalsIgnoreCase("1")) {
                                PojoStartTheChallengeInviteesDetail inviteesDetail = new PojoStartTheChallengeInviteesDetail();
                                // getNode() is dereferenced without a check, so a "1" reply must
                                // always carry a node.
                                inviteesDetail.setInvitee_id(pojoInviteeId.getNode().getNid());
                                inviteesDetail.setInvitee_name(pendingName);
                                inviteesDetail.setInvitee_email(pendingEmail);
                                inviteesDetail.setInvitee_mobnumber(pendingMobile);
                                inviteeList.add(inviteesDetail);
                                if (inviteeList.size() >= 9) {
                                    photoLayout2.setVisibility(View.GONE);
                                } else {
                                    photoLayout2.setVisibility(View.VISIBLE);
                                }
                                addMoreButton.setText(activity.getResources().getString(R.string.scchallenge_next_inviteeaddmore));
                                inviteeAdapter.notifyDataSetChanged();
                                setListViewHeight(inviteeListView);
                                emailEdit.setText("");
                                descriptionInput2.setText("");
                                inviteeMobileEditText.setText("");
                                descriptionInput2.clearFocus();
                                emailEdit.clearFocus();
                                inviteeMobileEditText.clearFocus();
                                if (!TextUtils.isEmpty(pojoInviteeId.getMessage())) {
                                    UiUtils.showSnackBar(scrollView, pojoInviteeId.getMessage());
                                }
                            } else if (pojoInviteeId.get_resultflag().equalsIgnoreCase("0")) {
                                if (!TextUtils.isEmpty(pojoInviteeId.getMessage())) {
                                    UiUtils.showSnackBar(scrollView, pojoInviteeId.getMessage());
                                }
                            } else {
                                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                            }
                        } else {
                            if (!TextUtils.isEmpty(pojoInviteeId.getMessage())) {
                                UiUtils.showSnackBar(scrollView, pojoInviteeId.getMessage());
                            } else {
                                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                            }
                        }
                    } else {
                        UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                    }
                } else {
                    UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                }
                ((ActivityHome) getActivity()).setProgressVisible(false);
            }
        }
    };

    /**
     * Position indexes straight into sbThemeList. This works because themeTitles is built from
     * that list in the same order, placeholder first.
     */
    private AdapterView.OnItemSelectedListener themeSelectListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if( sbThemeList != null && sbThemeList.size() > 0 ) {
                // Position 0 is the "none" placeholder with NID "0". Choosing it clears campaignId
                // instead of storing "0".
                if (sbThemeList.get(position).getTitle().equalsIgnoreCase(activity.getResources().getString(R.string.spn_select_compaign_none))) {

                    campaignId = "";
                    districtLayout.setVisibility(View.GONE);
                    ministryLayout.setVisibility(View.GONE);
                } else {
                    campaignId = sbThemeList.get(position).getNID() ;
                    // Only this campaign id shows the district and ministry sections. Every other
                    // selection hides them.
                    if (campaignId.equals("34841")) {
                        districtLayout.setVisibility(View.VISIBLE);
                        ministryLayout.setVisibility(View.VISIBLE);
                    } else {
                        districtLayout.setVisibility(View.GONE);
                        ministryLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    } ;

    /**
     * Same placeholder rule as the theme spinner. Choosing "none" leaves imageUrl empty, otherwise
     * imageUrl takes the selected entry's id.
     */
    private AdapterView.OnItemSelectedListener invitedSelectListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if( invitedList != null && invitedList.size() > 0 ) {
                if (invitedList.get(position).getname().equalsIgnoreCase(activity.getResources().getString(R.string.spn_select_compaign_none))) {
                    imageUrl = "";
                } else {
                    imageUrl = invitedList.get(position).getid() ;
                }
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    } ;

    private final Callback<PojoSbTheme> themeCallback = new Callback<PojoSbTheme>() {
                @Override
                public void onFailure(Call<PojoSbTheme> call, Throwable t) {
                    if (isAdded() && getActivity() != null) {
                        ((ActivityHome) getActivity()).setProgressVisible(false);
                        UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                    }
                }

                @Override
                public void onResponse(Call<PojoSbTheme> call, Response<PojoSbTheme> response) {
                    if (isAdded()) {
                        if (response != null && response.isSuccessful() && response.body() != null) {
                            PojoSbTheme pojoTheme = response.body();
                            if (!TextUtils.isEmpty(pojoTheme.get_resultflag()) && pojoTheme.get_resultflag().equalsIgnoreCase("1")) {
                                PojoSbThemeDetail pojoDetail = new PojoSbThemeDetail();

                                // A fresh list is built, while themeTitles is cleared and refilled
                                // in place. The new adapter wraps that same title list.
                                sbThemeList = new ArrayList<PojoSbThemeDetail>();
                                themeTitles.clear();

                                // The placeholder goes in at index 0 before the server entries.
                                // The selection listeners depend on this order.
                                pojoDetail.setNID("0");
                                pojoDetail.setTitle(activity.getResources().getString(R.string.spn_select_compaign_none));
                                sbThemeList.add(pojoDetail);

                                sbThemeList.addAll(pojoTheme.getThemeDetails());
                                for (int i = 0; i < sbThemeList.size(); i++) {
                                    themeTitles.add(sbThemeList.get(i).getTitle());
                                }
                                stateAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_textview, themeTitles);
                                stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                subCategorySpinner.setAdapter(stateAdapter);
                                // Selecting index 0 fires themeSelectListener with the
                                // placeholder, which resets campaignId and hides the extra
                                // sections.
                                subCategorySpinner.setSelection(0);
                            } else if (!TextUtils.isEmpty(pojoTheme.getMessage())) {
                                UiUtils.showSnackBar(scrollView, pojoTheme.getMessage());
                            } else {
                                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                            }
                        } else {
                            UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                        }
                        ((ActivityHome) getActivity()).setProgressVisible(false);
                    }
                }
};

    private final Callback<PojoInvitedList> invitedListCallback = new Callback<PojoInvitedList>() {
        @Override
        public void onFailure(Call<PojoInvitedList> call, Throwable t) {
            if (isAdded() && getActivity() != null) {
                ((ActivityHome) getActivity()).setProgressVisible(false);
                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            }
        }

        @Override
        public void onResponse(Call<PojoInvitedList> call, Response<PojoInvitedList> response) {
            if (isAdded()) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    PojoInvitedList pojoInvitedList = response.body();
                    if (!TextUtils.isEmpty(pojoInvitedList.get_resultflag()) && pojoInvitedList.get_resultflag().equalsIgnoreCase("1")) {
                        // invitedList must already be non-null here. clear() is called on it
                        // before it is replaced.
                        invitedList.clear();
                        invitedList = new ArrayList<PojoInvitedListDetail>();

                        // With a placeholder plus N server entries, the spinner shows N + 1 rows
                        // and index 0 maps to an empty imageUrl.
                        PojoInvitedListDetail pojoDetail = new PojoInvitedListDetail();

                        pojoDetail.setid("0");
                        pojoDetail.setname(activity.getResources().getString(R.string.spn_select_compaign_none));
                        invitedList.add(pojoDetail);
                        invitedList.addAll(pojoInvitedList.getInvitedListDetails());

                        for (int i = 0; i < invitedList.size(); i++) {
                            invitedTitles.add(invitedList.get(i).getname());
                        }
                        districtAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_textview, invitedTitles);
                        districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        orgTypeSpinner.setAdapter(districtAdapter);
                        orgTypeSpinner.setSelection(0);

                    } else {
                        invitedList.clear();
                        PojoInvitedListDetail pojoDetail = new PojoInvitedListDetail();
                        pojoDetail.setid("0");
                        pojoDetail.setname(activity.getResources().getString(R.string.spn_select_compaign_none));
                        invitedList.add(pojoDetail);
                        for (int i = 0; i < invitedList.size(); i++) {
                            invitedTitles.add(invitedList.get(i).getname());
                        }
                        districtAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_textview, invitedTitles);
                        districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        orgTypeSpinner.setAdapter(districtAdapter);
                        orgTypeSpinner.setSelection(0);
                    }
                } else {
                    UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                }
                ((ActivityHome) getActivity()).setProgressVisible(false);
            }
        }
    };

    /**
     * Picking a state always clears the parliamentary and assembly choices first. A lower-level id
     * from a previous state can never survive a state change.
     */
    private AdapterView.OnItemSelectedListener stateSelectListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if( rlbStateList != null && rlbStateList.size() > 0 ) {
                // The "select state" placeholder resets everything below it, drops the district
                // spinner's adapter and list, and empties the dynamic layout.
                if (rlbStateList.get(position).getName().equalsIgnoreCase(activity.getResources().getString(R.string.spn_select_state))) {
                    rlbSubSpinner.setVisibility(View.GONE);
                    rlbStateId =  "";
                    rlbParliamentaryId = "";
                    assemblyConstituencyId = "";
                    isStateSubCategory = false;
                    assemblyRequired = false;
                    // The old district adapter and list are dropped so no stale district can be
                    // selected after the state changes.
                    rlbSubSpinner.setAdapter(null);
                    if( rlbDistrictList != null) {
                        rlbDistrictList = null ;
                    }
                    rlbLayout.setVisibility(View.GONE);
                    rlbLayout.removeAllViews();
                } else {
                    rlbStateId =  rlbStateList.get(position).getId() ;
                    rlbParliamentaryId = "";
                    assemblyConstituencyId = "";
                    assemblyRequired = false;
                    // Issubcategory must be non-null for every state entry. The placeholder sets
                    // "false" for that reason. Only "true", in any case, triggers the district
                    // fetch.
                    if(rlbStateList.get(position).getIssubcategory().equalsIgnoreCase("true")) {
                        isStateSubCategory = true;
                        // isStateSubCategory is set before the fetch so it is already true while
                        // districts load.
                        fetchDistrictList(rlbStateList.get(position).getId());
                    } else {
                        rlbSubSpinner.setVisibility(View.GONE);
                        isStateSubCategory = false;
                        rlbSubSpinner.setAdapter(null);
                        if( rlbDistrictList != null) {
                            rlbDistrictList = null ;
                        }
                        rlbLayout.setVisibility(View.GONE);
                        rlbLayout.removeAllViews();
                    }
                }
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    } ;

    /**
     * Mirrors the state listener one level down. A parliamentary choice resets the assembly id
     * unless the chosen entry has sub-categories.
     */
    private AdapterView.OnItemSelectedListener districtSelectListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if( rlbDistrictList != null && rlbDistrictList.size() > 0 ) {
                // The "select parliamentary constituency" placeholder clears both lower ids and
                // the dynamic layout.
                if (rlbDistrictList.get(position).getName().equalsIgnoreCase(activity.getResources().getString(R.string.spn_select_parliamentaryconst))) {
                    rlbParliamentaryId = "";
                    assemblyConstituencyId = "";
                    assemblyRequired = false;
                    rlbLayout.setVisibility(View.GONE);
                    rlbLayout.removeAllViews();
                } else {
                    rlbParliamentaryId =  rlbDistrictList.get(position).getId() ;
                    // assemblyRequired is raised before the city fetch starts, so the assembly
                    // choice counts as required even while that list is still loading.
                    if(rlbDistrictList.get(position).getIsSubCategory().equalsIgnoreCase("true")) {
                        assemblyRequired = true;
                        fetchCityList(rlbDistrictList.get(position).getId());
                    } else {
                        assemblyConstituencyId = "";
                        assemblyRequired = false;
                        rlbLayout.setVisibility(View.GONE);
                        rlbLayout.removeAllViews();
                    }
                }
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    } ;

    /**
     * Loads the state list. Every non-success path calls resetState() and shows the generic error.
     * The progress indicator is hidden in all paths.
     */
    private Callback<PojoRLBState> stateCallback2 = new Callback<PojoRLBState>() {
        @Override
        public void onFailure(Call<PojoRLBState> call, Throwable t) {
            UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            resetState();
            ((ActivityHome) getActivity()).setProgressVisible(false);
        }

        @Override
        public void onResponse(Call<PojoRLBState> call, Response<PojoRLBState> response) {
            if (response != null && response.isSuccessful() && response.body() != null) {
                PojoRLBState pojoRLBState = response.body();
                if (!TextUtils.isEmpty(pojoRLBState.getResultflag())) {
                    if (pojoRLBState.getResultflag().equalsIgnoreCase("1")) {
                        PojoRLBState pojoState = new PojoRLBState();
                        // PojoRLBStateData is an inner class, so a PojoRLBState instance is
                        // created only to serve as its enclosing instance.
                        PojoRLBState.PojoRLBStateData pojoStateData = pojoState.new PojoRLBStateData();
                        ArrayList<String> stateTitles = new ArrayList<String>();
                        rlbStateList = new ArrayList<PojoRLBState.PojoRLBStateData>();
                        pojoStateData.setId("0");
                        pojoStateData.setName(activity.getResources().getString(R.string.spn_select_state));
                        // The placeholder is marked "false" so its sub-category check never
                        // triggers a district fetch.
                        pojoStateData.setIssubcategory("false");
                        rlbStateList.add(pojoStateData);
                        rlbStateList.addAll(pojoRLBState.getList());
                        // The state section and spinner become visible only after a "1" reply.
                        // Otherwise they are left to resetState().
                        stateLayout.setVisibility(View.VISIBLE);
                        rlbStateSpinner.setVisibility(View.VISIBLE);
                        for(int i = 0 ; i < rlbStateList.size() ; i++) {
                            stateTitles.add(rlbStateList.get(i).getName());
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_textview, stateTitles);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        rlbStateSpinner.setAdapter(adapter);
                        // Selecting the placeholder makes stateSelectListener clear all state,
                        // district and assembly ids.
                        rlbStateSpinner.setSelection(0);
                    }  else {
                        resetState();
                        UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                    }
                } else {
                    resetState();
                    UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
                }
            } else {
                resetState();
                UiUtils.showSnackBar(scrollView, getString(R.string.message_something_wrong));
            }
            ((ActivityHome) getActivity()).setProgressVisible(false);
        }
    };

}
