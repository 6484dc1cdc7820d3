package com.zenrebex.api;

import com.google.gson.JsonObject;
import com.zenrebex.pojo.PojoBuildingList;
import com.zenrebex.pojo.PojoChallengeInvitation;
import com.zenrebex.pojo.PojoChallengeInvitationNotification;
import com.zenrebex.pojo.PojoDeleteUserPicture;
import com.zenrebex.pojo.PojoDistrictList;
import com.zenrebex.pojo.PojoHomeCount;
import com.zenrebex.pojo.PojoInvitedList;
import com.zenrebex.pojo.PojoInviteeDelete;
import com.zenrebex.pojo.PojoInviteeId;
import com.zenrebex.pojo.PojoLikeDislike;
import com.zenrebex.pojo.PojoLogout;
import com.zenrebex.pojo.PojoMinistryCategory;
import com.zenrebex.pojo.PojoMinistrySubCategory;
import com.zenrebex.pojo.PojoMyAccountUserLoginVerification;
import com.zenrebex.pojo.PojoPakhwada;
import com.zenrebex.pojo.PojoPakhwadaDetail;
import com.zenrebex.pojo.PojoPakhwadaMinistry;
import com.zenrebex.pojo.PojoParticipants;
import com.zenrebex.pojo.PojoRLBMap;
import com.zenrebex.pojo.PojoRLBState;
import com.zenrebex.pojo.PojoRatingRanking;
import com.zenrebex.pojo.PojoRatingRankingDetail;
import com.zenrebex.pojo.PojoRatingRankingNode;
import com.zenrebex.pojo.PojoSbTheme;
import com.zenrebex.pojo.PojoSendPN;
import com.zenrebex.pojo.PojoSetSettings;
import com.zenrebex.pojo.PojoSettingsGet;
import com.zenrebex.pojo.PojoStateList;
import com.zenrebex.pojo.PojoSubmitActivity;
import com.zenrebex.pojo.PojoTakePledge;
import com.zenrebex.pojo.PojoUploadImage;
import com.zenrebex.pojo.PojoUserProfChange;
import com.zenrebex.pojo.PojoUserProfile;
import com.zenrebex.pojo.activity.PojoActivity;
import com.zenrebex.pojo.activity.detail.PojoActivityDetail;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * <p>The backend's REST calls. Every parameter is a String except the JSON bodies. Calls that
 * need a login take the session as three headers: the session name, the session token (sent as
 * X-CSRF-Token) and the cookie "sessionName=sessionId"; the server answers 403 when they don't
 * match a live session. Key arguments ("YOUR_API_KEY" and the like) go as api_key / token and
 * are not checked.</p>
 * <p>Lists are paged from page 0 with the page size the caller sends; lat/lng/radius (km) are
 * empty when the caller has no location.</p>
 */
public interface ApiInterface {

    // ---------------------------------------------------------------- accounts and session

    /** Logs in by user name or e-mail; the reply carries the session (sessid, session_name, token) and the user. */
    @FormUrlEncoded
    @POST("api/user/login")
    Call<PojoMyAccountUserLoginVerification> login(@Field("username") String username,
                                                   @Field("password") String password);

    /** Ends the session presented in the headers. */
    @POST("api/user/logout")
    Call<PojoLogout> logout(@Header("X-Session-Name") String sessionName,
                            @Header("X-CSRF-Token") String sessionToken,
                            @Header("Cookie") String cookie);

    /** Sends a push message to the users with the given comma-separated e-mails. */
    @FormUrlEncoded
    @POST("api/push/send")
    Call<PojoSendPN> sendPushNotification(@Header("X-Session-Name") String sessionName,
                                          @Header("X-CSRF-Token") String sessionToken,
                                          @Header("Cookie") String cookie,
                                          @Field("emails") String emails,
                                          @Field("message") String message);

    /** Counts of the logged-in user's challenge invitations (all, and not yet taken up). */
    @GET("api/challenges/invitations/count")
    Call<PojoChallengeInvitationNotification> getChallengeInvitationCount(@Header("X-Session-Name") String sessionName,
                                                                          @Header("X-CSRF-Token") String sessionToken,
                                                                          @Header("Cookie") String cookie,
                                                                          @Query("uid") String userId);

    @GET("api/settings")
    Call<PojoSettingsGet> getSettings(@Query("api_key") String appKey,
                                      @Query("uid") String userId,
                                      @Query("device_token") String deviceToken);

    /** Saves the search radius and the push on/off flag ("1"/"0") for the user and device. */
    @FormUrlEncoded
    @POST("api/settings")
    Call<PojoSetSettings> PNOnOff(@Header("X-Session-Name") String sessionName,
                                  @Header("X-CSRF-Token") String sessionToken,
                                  @Header("Cookie") String cookie,
                                  @Field("radius") String radius,
                                  @Field("uid") String userId,
                                  @Field("push_notification") String pushNotification,
                                  @Field("device_token") String deviceToken);

    @FormUrlEncoded
    @POST("api/pledge")
    Call<PojoTakePledge> takePledge(@Field("uid") String userId, @Field("token") String apiToken);

    /** The waste segregation pledge. */
    @FormUrlEncoded
    @POST("api/pledge/segregation")
    Call<PojoTakePledge> takePledgeSeg(@Field("uid") String userId, @Field("token") String apiToken);

    @GET("api/home/statistics")
    Call<PojoHomeCount> getHomeStatistics(@Query("api_key") String apiKey);

    /** Saves the full name and, when the body carries one, a new profile picture (base64). */
    @POST("api/user/profile")
    Call<PojoUserProfChange> postImageUser(@Header("X-Session-Name") String sessionName,
                                           @Header("X-CSRF-Token") String sessionToken,
                                           @Header("Cookie") String cookie,
                                           @Body JsonObject body);

    @DELETE("api/user/picture")
    Call<PojoDeleteUserPicture> deleteProfilePic(@Header("X-Session-Name") String sessionName,
                                                 @Header("X-CSRF-Token") String sessionToken,
                                                 @Header("Cookie") String cookie,
                                                 @Query("token") String apiToken);

    // ---------------------------------------------------------------- activities

    /** All activities: search by title, sorted by distance within the radius when lat/lng are given. */
    @GET("api/activities")
    Call<PojoActivity> getActivities(@Query("page") String page,
                                     @Query("limit") String limit,
                                     @Query("api_key") String apiKey,
                                     @Query("uid") String userId,
                                     @Query("search") String search,
                                     @Query("lat") String latitude,
                                     @Query("lng") String longitude,
                                     @Query("radius") String radius);

    /** Activities under a theme (campaign); an empty theme gives every themed activity. */
    @GET("api/activities/theme")
    Call<PojoActivity> getActivitiesTheme(@Query("page") String page,
                                          @Query("limit") String limit,
                                          @Query("api_key") String apiKey,
                                          @Query("uid") String userId,
                                          @Query("search") String search,
                                          @Query("lat") String latitude,
                                          @Query("lng") String longitude,
                                          @Query("radius") String radius,
                                          @Query("theme") String themeNid);

    /** Activities under no theme, optionally within a state or district (term id). */
    @GET("api/activities/other")
    Call<PojoActivity> getActivitiesOther(@Query("page") String page,
                                          @Query("limit") String limit,
                                          @Query("api_key") String apiKey,
                                          @Query("uid") String userId,
                                          @Query("search") String search,
                                          @Query("lat") String latitude,
                                          @Query("lng") String longitude,
                                          @Query("radius") String radius,
                                          @Query("district") String districtId);

    /** Activities with coordinates for map markers; type is "all", "theme" or "other". */
    @GET("api/activities/map")
    Call<PojoActivity> getActivitiesMap(@Query("api_key") String apiKey,
                                        @Query("type") String type,
                                        @Query("page") String page,
                                        @Query("limit") String limit);

    /** The themes (campaigns). */
    @GET("api/themes")
    Call<PojoSbTheme> getActivitiesThemeNode(@Query("api_key") String apiKey);

    /** One activity; islikes is for the given user (may be empty). */
    @GET("api/activity")
    Call<PojoActivityDetail> getActivityDetail(@Query("nid") String activityId,
                                               @Query("uid") String userId,
                                               @Query("api_key") String apiKey);

    /** Toggles the user's like on a node; the reply has islike "true"/"false", counter and id. */
    @FormUrlEncoded
    @POST("api/like")
    Call<PojoLikeDislike> likeDislike(@Header("X-Session-Name") String sessionName,
                                      @Header("X-CSRF-Token") String sessionToken,
                                      @Header("Cookie") String cookie,
                                      @Field("uid") String userId,
                                      @Field("nid") String nodeId,
                                      @Field("api_key") String apiKey);

    /** Uploads one image (filename, file as base64, ...); the reply carries fileinfo.fid and uri. */
    @POST("api/file")
    Call<PojoUploadImage> postImage(@Header("X-Session-Name") String sessionName,
                                    @Header("X-CSRF-Token") String sessionToken,
                                    @Header("Cookie") String cookie,
                                    @Body JsonObject payload);

    /** Submits an activity node (fields in the {"und":[...]} form, images by fid, invitees by nid). */
    @POST("api/activity")
    Call<PojoSubmitActivity> postActivity(@Header("X-Session-Name") String sessionName,
                                          @Header("X-CSRF-Token") String sessionToken,
                                          @Header("Cookie") String cookie,
                                          @Body JsonObject activity);

    /** Creates an invitee node (type "invite"); the reply carries node.nid. */
    @POST("api/invitee")
    Call<PojoInviteeId> getInviteeId(@Header("X-Session-Name") String sessionName,
                                     @Header("X-CSRF-Token") String sessionToken,
                                     @Header("Cookie") String cookie,
                                     @Body JsonObject invite);

    @FormUrlEncoded
    @POST("api/invitee/edit")
    Call<PojoInviteeDelete> editInv(@Header("X-Session-Name") String sessionName,
                                    @Header("X-CSRF-Token") String sessionToken,
                                    @Header("Cookie") String cookie,
                                    @Field("name") String name,
                                    @Field("email") String email,
                                    @Field("mobile") String mobile,
                                    @Field("nid") String inviteeId,
                                    @Field("token") String accessToken);

    @FormUrlEncoded
    @POST("api/invitee/delete")
    Call<PojoInviteeDelete> deleteInv(@Header("X-Session-Name") String sessionName,
                                      @Header("X-CSRF-Token") String sessionToken,
                                      @Header("Cookie") String cookie,
                                      @Field("nid") String inviteeId,
                                      @Field("token") String accessToken);

    /** The challenges the user with this e-mail was invited to (id = challenge nid, name = title). */
    @GET("api/invitedby")
    Call<PojoInvitedList> getInvitedBy(@Query("email") String invitedBy, @Query("api_key") String apiKey);

    /** Ministries (top-level categories). */
    @GET("api/ministries")
    Call<PojoMinistryCategory> getMinistryCategory(@Query("api_key") String apiKey);

    /** Departments under a ministry or department term. */
    @GET("api/ministries/children")
    Call<PojoMinistrySubCategory> getMinistrySubCat(@Query("tid") String termId, @Query("api_key") String apiKey);

    // ---------------------------------------------------------------- pakhwada

    @GET("api/pakhwada")
    Call<PojoPakhwada> getPakhwada(@Query("page") String page,
                                   @Query("limit") String limit,
                                   @Query("api_key") String apiKey,
                                   @Query("lat") String latitude,
                                   @Query("lng") String longitude,
                                   @Query("radius") String radius,
                                   @Query("title") String title,
                                   @Query("ministry") String ministryId);

    @GET("api/pakhwada/detail")
    Call<PojoPakhwadaDetail> getPakhwadaDetail(@Query("nid") String nodeId, @Query("api_key") String apiKey);

    @GET("api/pakhwada/map")
    Call<PojoPakhwada> getPakhwadaMap(@Query("api_key") String apiKey,
                                      @Query("page") String page,
                                      @Query("limit") String limit);

    /** Ministries that have pakhwada entries, for the filter. */
    @GET("api/pakhwada/ministries")
    Call<PojoPakhwadaMinistry> getMinistryPakhwada(@Query("api_key") String apiKey);

    // ---------------------------------------------------------------- rating, states, districts

    @GET("api/states")
    Call<PojoStateList> getStateList(@Query("api_key") String apiKey);

    /** Children of a state or constituency term: districts, parliamentary or assembly constituencies. */
    @GET("api/districts")
    Call<PojoDistrictList> getDistrictList(@Query("parent") String parentId, @Query("api_key") String apiKey);

    /** Building types for the rating filter. */
    @GET("api/buildings")
    Call<PojoBuildingList> getBuilding(@Query("api_key") String apiKey);

    /** Top level of a hierarchy; type "rlb" gives the states of the constituency tree. */
    @GET("api/rlb")
    Call<PojoRLBState> getRLBOne(@Query("api_key") String apiKey, @Query("type") String type);

    /** Rated places under a state/constituency term (empty: all) whose title holds title, for map markers. */
    @GET("api/rlb/map")
    Call<PojoRLBMap> getRLBMap(@Query("api_key") String apiKey, @Query("tid") String termId, @Query("title") String title);

    /**
     * Rated places: buildingId is a state or district term, buildingTitle searches the title,
     * buildingType a building type id; userid_vote is the given user's vote.
     */
    @GET("api/ratings")
    Call<PojoRatingRanking> ratingAndRankingList(@Query("page") String page,
                                                 @Query("limit") String limit,
                                                 @Query("uid") String userId,
                                                 @Query("api_key") String apiKey,
                                                 @Query("lat") String latitude,
                                                 @Query("lng") String longitude,
                                                 @Query("radius") String radius,
                                                 @Query("building") String buildingId,
                                                 @Query("title") String buildingTitle,
                                                 @Query("building_type") String buildingType);

    /** One rated place with its vote breakdown. */
    @GET("api/ratings/detail")
    Call<PojoRatingRankingDetail> getRatingDetail(@Query("nid") String nodeId,
                                                  @Query("uid") String userId,
                                                  @Query("api_key") String apiKey);

    /** Stores votes: {"votes":{"0":{"value":"0".."100","entity_id":nid,"uid":uid}}}. */
    @POST("api/ratings/vote")
    Call<PojoRatingRankingNode> setRating(@Body JsonObject votes);

    // ---------------------------------------------------------------- participants, profile, challenges

    /** A user's profile and a page of their activities; islikes is for requesterId. */
    @GET("api/user/timeline")
    Call<PojoUserProfile> getUserTimeline(@Query("uid") String userId,
                                          @Query("page") String page,
                                          @Query("limit") String limit,
                                          @Query("requester") String requesterId,
                                          @Query("api_key") String apiKey);

    @GET("api/participants")
    Call<PojoParticipants> getParticipants(@Query("page") String page,
                                           @Query("limit") String limit,
                                           @Query("search") String search,
                                           @Query("api_key") String apiKey);

    /** Challenges the user was invited to: flag "0" not yet taken up, "1" completed. */
    @GET("api/challenges/invitations")
    Call<PojoChallengeInvitation> invitedChallenge(@Header("X-Session-Name") String sessionName,
                                                   @Header("X-CSRF-Token") String sessionToken,
                                                   @Header("Cookie") String cookie,
                                                   @Query("page") String page,
                                                   @Query("limit") String limit,
                                                   @Query("api_key") String apiKey,
                                                   @Query("flag") String flag,
                                                   @Query("uid") String userId);
}
