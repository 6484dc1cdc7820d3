/*
 * Caches feed, activity detail, invitee, profile, timeline, participant and challenge data in a
 * local SQLite file, so the app can show the last server data again. Every value is kept as TEXT.
 * The insert methods read a POJO's getters, turn null or empty strings into "" and bind them into
 * a compiled INSERT, while the get and load methods walk a cursor and copy each column back
 * through the matching setter. open() must run before any other data method, because all of them
 * go through the database field it fills. A type string, compared against two string resources,
 * picks between the activity, invitation and completed variants of the challenge and invitee
 * tables. Most read and delete methods swallow exceptions through handleException, while the
 * insert methods and updateUserImage let them propagate.
 */
package com.zenrebex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.zenrebex.R;
import com.zenrebex.pojo.PojoChallengeInvitationChallenges;
import com.zenrebex.pojo.PojoParticipantsList;
import com.zenrebex.pojo.PojoUserProfile;
import com.zenrebex.pojo.PojoUserTimeline;
import com.zenrebex.pojo.activity.PojoActivityData;
import com.zenrebex.pojo.activity.PojoActivityInvitees;
import com.zenrebex.pojo.activity.detail.PojoActivityDetailData;

import java.util.ArrayList;

/**
 * The framework calls onCreate on first use of a new file and onUpgrade when the stored schema
 * version is below DATABASE_VERSION. Both paths end in the same table-creation code.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	// name of the tables
	private static final String TABLE_ACTIVITY = "activity";
	/**
	 * These are the table names of the current schema; onUpgrade drops a different, older set of
	 * names. Renaming one of these creates a new empty table on existing installs, and the old
	 * table stays in the file unless it is also dropped there.
	 */
	private static final String TABLE_ACTIVITY_DETAIL = "activityDetail";
	private static final String TABLE_ACTIVITY_INVITEES = "table_activity_invitees";
	private static final String TABLE_USERPROFILE = "userProfile";
	private static final String TABLE_USER_TIMELINE = "userTimeline";
	private static final String TABLE_PARTICIPANTS = "participants";
	private static final String TABLE_CHALLENGEINVITATION = "challengeInvitation";
	/**
	 * Invitation and completed challenges share one column layout and one invitee layout. Only the
	 * type argument of each call decides which pair is touched.
	 */
	private static final String TABLE_CHALLENGEINVITATION_INVITEES = "challengeInvitationInvitees";
	private static final String TABLE_CHALLENGECOMPLETED = "challengeCompleted";
	private static final String TABLE_CHALLENGECOMPLETED_INVITEES = "challengeCompletedInvitees";

	/**
	 * The file name passed to SQLiteOpenHelper; changing it opens a fresh, empty file instead of
	 * migrating the existing one.
	 */
	private static final String DATABASE_NAME = "dbZenreBex.sqlite";
	/**
	 * The helper compares this with the version stored in the file. Raising it makes the framework
	 * call onUpgrade with the stored value as oldVersion. For example, stored 2 and constant 3
	 * give onUpgrade(db, 2, 3), which skips the legacy drops and only creates tables that are
	 * missing.
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * Set only by open(), and every query, insert, update and delete goes through it. A call made
	 * before open() hits a NullPointerException: the insert and update methods throw it, and the
	 * read and delete methods swallow it.
	 */
	private SQLiteDatabase database;
	/**
	 * Kept only to read the two invitee type strings from resources when a type argument picks
	 * between the activity, invitation and completed tables.
	 */
	private Context context;

	public DatabaseHelper(Context context) {
		// A null cursor factory means the default cursor type. The file is not opened here, only
		// on the first getWritableDatabase call.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Every exception caught in this class ends here. Because nothing is done with it, a failed
	 * read returns the same empty list or null as a read that found no rows, and a failed delete
	 * returns like a successful one.
	 */
	private void handleException(Exception exception) {
		// Exceptions are silently ignored
	}

	/**
	 * <p>
	 * Open a writable database
	 * </p>
	 * 
	 * @throws android.database.SQLException
	 */
	public void open() throws SQLException {
		// getWritableDatabase creates or upgrades the file on its first call and returns the
		// already open instance on later calls, so calling open() again does not reopen the file.
		database = this.getWritableDatabase();
	}

	@Override
	public void close() {
		// SQLiteOpenHelper.close closes the database that open() obtained, but the field still
		// refers to it, so open() has to run again before the next query.
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// A new file goes through the upgrade path with oldVersion 1. Since 1 < 2, the legacy
		// drops run and find nothing, then every table is created, so creation and upgrade share
		// one table definition.
		onUpgrade(database, 1, DATABASE_VERSION);
	}

	/**
	 * <p>
	 * Delete all the activities
	 * </p>
	 * 
	 */
	public void deleteActivities() {
		try {
			// A null where clause removes every row of the feed table only. Detail, invitee and
			// timeline rows for the same ids stay, so loadActivityDetail can still return a detail
			// row after this call.
			database.delete(TABLE_ACTIVITY, null, null);
		} catch (Exception exception) {
			handleException(exception);
		}
	}

	/**
	 * <p>
	 * Delete the activity detail by corresponding activity id
	 * </p>
	 * 
	 */
	public void deleteActivityDetail(String id) {
		try {
			// Removes only the detail rows for this id; the activity's invitee rows are cleared
			// separately through deleteInvitees. A failure during the delete, such as one caused
			// by a null id, is swallowed.
			database.delete(TABLE_ACTIVITY_DETAIL, "id = ?", new String[] { id });
		} catch (Exception exception) {
			handleException(exception);
		}
	}

	/**
	 * <p>
	 * Insert the activities
	 * </p>
	 * 
	 * @param pojoActivityData
	 */
	public void insertActivity(PojoActivityData pojoActivityData) {
		// The columns are named explicitly, so their order need not match the CREATE TABLE order
		// in onUpgrade, where latitude and longitude come before userImage and url. The thirteen
		// placeholders map one to one onto the binds below. The table has no key, so inserting the
		// same id twice keeps two rows and getActivities returns both.
		String insertQuery = "insert into " + TABLE_ACTIVITY + " (id, title, likes, isLiked, isMyActivity, date, efforts, people, image, userImage, url, latitude, longitude) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// Nothing in this method catches exceptions, so a compile failure, for example from a
		// missing table, propagates to the caller.
		SQLiteStatement insertStmt = database.compileStatement(insertQuery);
		// bindString rejects null, and TextUtils.isEmpty is true for both null and "", so each
		// field falls back to "". For example, a null getTitle() is stored as "" and read back by
		// getActivities as "" rather than null.
		insertStmt.bindString(1, !TextUtils.isEmpty(pojoActivityData.getId()) ? pojoActivityData.getId() : "");
		insertStmt.bindString(2, !TextUtils.isEmpty(pojoActivityData.getTitle()) ? pojoActivityData.getTitle() : "");
		insertStmt.bindString(3, !TextUtils.isEmpty(pojoActivityData.getLikes()) ? pojoActivityData.getLikes() : "");
		// getIslikes feeds the isLiked column. getActivities reads it back through setIslikes, and
		// updateLikes later rewrites the same column.
		insertStmt.bindString(4, !TextUtils.isEmpty(pojoActivityData.getIslikes()) ? pojoActivityData.getIslikes() : "");
		insertStmt.bindString(5, !TextUtils.isEmpty(pojoActivityData.getMyActivity()) ? pojoActivityData.getMyActivity() : "");
		insertStmt.bindString(6, !TextUtils.isEmpty(pojoActivityData.getDate()) ? pojoActivityData.getDate() : "");
		insertStmt.bindString(7, !TextUtils.isEmpty(pojoActivityData.getEffort()) ? pojoActivityData.getEffort() : "");
		insertStmt.bindString(8, !TextUtils.isEmpty(pojoActivityData.getPeople()) ? pojoActivityData.getPeople() : "");
		insertStmt.bindString(9, !TextUtils.isEmpty(pojoActivityData.getImage1()) ? pojoActivityData.getImage1() : "");
		insertStmt.bindString(10, !TextUtils.isEmpty(pojoActivityData.getUserimage()) ? pojoActivityData.getUserimage() : "");
		insertStmt.bindString(11, !TextUtils.isEmpty(pojoActivityData.getUrl()) ? pojoActivityData.getUrl() : "");
		insertStmt.bindString(12, !TextUtils.isEmpty(pojoActivityData.getLatitude()) ? pojoActivityData.getLatitude() : "");
		insertStmt.bindString(13, !TextUtils.isEmpty(pojoActivityData.getLongitude()) ? pojoActivityData.getLongitude() : "");
		insertStmt.executeInsert();
	}

	/**
	 * <p>
	 * Insert the activity detail
	 * </p>
	 * 
	 * @param pojoActivityDetailData
	 */
	public void insertActivityDetail(PojoActivityDetailData pojoActivityDetailData) {
		// Twenty-three columns and twenty-three placeholders, with the bind indexes below
		// following this list and not the CREATE TABLE order. A new column has to be added to this
		// list, the placeholders, the binds and the CREATE statement in onUpgrade together.
		String insertQuery = "insert into " + TABLE_ACTIVITY_DETAIL + " (id, title, userImage, userName, date, efforts, people, image, imageTwo, imageThree, imageFour, videoUrl, videoImage, targetDate, type, description, organization, invitees, likes, isLiked, url, latitude, longitude) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		SQLiteStatement insertStmt = database.compileStatement(insertQuery);
		insertStmt.bindString(1, !TextUtils.isEmpty(pojoActivityDetailData.getId()) ? pojoActivityDetailData.getId() : "");
		insertStmt.bindString(2, !TextUtils.isEmpty(pojoActivityDetailData.getTitle()) ? pojoActivityDetailData.getTitle() : "");
		insertStmt.bindString(3, !TextUtils.isEmpty(pojoActivityDetailData.getUserimage()) ? pojoActivityDetailData.getUserimage() : "");
		insertStmt.bindString(4, !TextUtils.isEmpty(pojoActivityDetailData.getUsername()) ? pojoActivityDetailData.getUsername() : "");
		insertStmt.bindString(5, !TextUtils.isEmpty(pojoActivityDetailData.getDate()) ? pojoActivityDetailData.getDate() : "");
		// getEfort feeds the efforts column, and loadActivityDetail reads it back through
		// setEfort.
		insertStmt.bindString(6, !TextUtils.isEmpty(pojoActivityDetailData.getEfort()) ? pojoActivityDetailData.getEfort() : "");
		insertStmt.bindString(7, !TextUtils.isEmpty(pojoActivityDetailData.getPeople()) ? pojoActivityDetailData.getPeople() : "");
		insertStmt.bindString(8, !TextUtils.isEmpty(pojoActivityDetailData.getImage1()) ? pojoActivityDetailData.getImage1() : "");
		insertStmt.bindString(9, !TextUtils.isEmpty(pojoActivityDetailData.getImage2()) ? pojoActivityDetailData.getImage2() : "");
		insertStmt.bindString(10, !TextUtils.isEmpty(pojoActivityDetailData.getImage3()) ? pojoActivityDetailData.getImage3() : "");
		insertStmt.bindString(11, !TextUtils.isEmpty(pojoActivityDetailData.getImage4()) ? pojoActivityDetailData.getImage4() : "");
		insertStmt.bindString(12, !TextUtils.isEmpty(pojoActivityDetailData.getVideoURL()) ? pojoActivityDetailData.getVideoURL() : "");
		insertStmt.bindString(13, !TextUtils.isEmpty(pojoActivityDetailData.getVideoImage()) ? pojoActivityDetailData.getVideoImage() : "");
		insertStmt.bindString(14, !TextUtils.isEmpty(pojoActivityDetailData.getTargetdate()) ? pojoActivityDetailData.getTargetdate() : "");
		insertStmt.bindString(15, !TextUtils.isEmpty(pojoActivityDetailData.getType()) ? pojoActivityDetailData.getType() : "");
		insertStmt.bindString(16, !TextUtils.isEmpty(pojoActivityDetailData.getDescription()) ? pojoActivityDetailData.getDescription() : "");
		insertStmt.bindString(17, !TextUtils.isEmpty(pojoActivityDetailData.getOrganization()) ? pojoActivityDetailData.getOrganization() : "");
		// invitees here is a single text field of the POJO. The individual invitee rows live in
		// the activity invitees table, and loadActivityDetail attaches them through loadInvitees.
		insertStmt.bindString(18, !TextUtils.isEmpty(pojoActivityDetailData.getInvitees()) ? pojoActivityDetailData.getInvitees() : "");
		insertStmt.bindString(19, !TextUtils.isEmpty(pojoActivityDetailData.getLikes()) ? pojoActivityDetailData.getLikes() : "");
		insertStmt.bindString(20, !TextUtils.isEmpty(pojoActivityDetailData.getIslikes()) ? pojoActivityDetailData.getIslikes() : "");
		insertStmt.bindString(21, !TextUtils.isEmpty(pojoActivityDetailData.getUrl()) ? pojoActivityDetailData.getUrl() : "");
		insertStmt.bindString(22, !TextUtils.isEmpty(pojoActivityDetailData.getLatitude()) ? pojoActivityDetailData.getLatitude() : "");
		insertStmt.bindString(23, !TextUtils.isEmpty(pojoActivityDetailData.getLongitude()) ? pojoActivityDetailData.getLongitude() : "");
		insertStmt.executeInsert();
	}

	/**
	 * <p>
	 * Insert the invitee
	 * </p>
	 * 
	 * @param pojoActivityInvitees
	 * @param type
	 */
	public void insertInvitee(PojoActivityInvitees pojoActivityInvitees, String id, String type) {
		// The type picks the table. A case-insensitive match with the completed type resource goes
		// to completed invitees, a match with the invitation resource goes to invitation invitees,
		// and anything else goes to activity invitees. A null type throws NullPointerException
		// from equalsIgnoreCase before anything is written. All three tables share the same four
		// columns, so one column list fits each.
		String insertQuery = "insert into " + (type.equalsIgnoreCase(context.getResources().getString(R.string.typeInviteeFromCompleted)) ? TABLE_CHALLENGECOMPLETED_INVITEES : (type.equalsIgnoreCase(context.getResources().getString(R.string.typeInviteeFromInvitation)) ? TABLE_CHALLENGEINVITATION_INVITEES : TABLE_ACTIVITY_INVITEES)) + " (id, userId, userName, userImage) values (?,?,?,?)";
		SQLiteStatement insertStmt = database.compileStatement(insertQuery);
		// id is the parent activity or challenge id that loadInvitees and deleteInvitees filter
		// on. It is bound without the empty fallback, so a null id makes bindString throw
		// IllegalArgumentException.
		insertStmt.bindString(1, id);
		insertStmt.bindString(2, !TextUtils.isEmpty(pojoActivityInvitees.getId()) ? pojoActivityInvitees.getId() : "");
		// The name column prefers getUsername, then getTitle, then "". loadInvitees writes this
		// column back through setTitle, so a name stored from the username comes back as the
		// title.
		insertStmt.bindString(3, !TextUtils.isEmpty(pojoActivityInvitees.getUsername()) ? pojoActivityInvitees.getUsername() : (!TextUtils.isEmpty(pojoActivityInvitees.getTitle()) ? pojoActivityInvitees.getTitle() : ""));
		insertStmt.bindString(4, !TextUtils.isEmpty(pojoActivityInvitees.getImage()) ? pojoActivityInvitees.getImage() : "");
		insertStmt.executeInsert();
	}

	/**
	 * <p>
	 * Insert the user profile data
	 * </p>
	 * 
	 * @param pojoUserProfile
	 */
	public void insertUserProfile(PojoUserProfile pojoUserProfile) {
		// userId is the lookup key for loadUserProfile, updateUserImage and deleteUserProfile.
		// Nothing enforces uniqueness, so a second insert for the same user adds a second row, and
		// loadUserProfile reads only the first one the cursor returns.
		String insertQuery = "insert into " + TABLE_USERPROFILE + " (userId, userName, userImage, userTotalActivity, userImageExist, userEfforts) values (?,?,?,?,?,?)";
		SQLiteStatement insertStmt = database.compileStatement(insertQuery);
		insertStmt.bindString(1, !TextUtils.isEmpty(pojoUserProfile.getUserid()) ? pojoUserProfile.getUserid() : "");
		insertStmt.bindString(2, !TextUtils.isEmpty(pojoUserProfile.getName()) ? pojoUserProfile.getName() : "");
		insertStmt.bindString(3, !TextUtils.isEmpty(pojoUserProfile.getImage()) ? pojoUserProfile.getImage() : "");
		// get_totalcount feeds userTotalActivity and getIsimage feeds userImageExist;
		// loadUserProfile maps them back by the same pairs.
		insertStmt.bindString(4, !TextUtils.isEmpty(pojoUserProfile.get_totalcount()) ? pojoUserProfile.get_totalcount() : "");
		insertStmt.bindString(5, !TextUtils.isEmpty(pojoUserProfile.getIsimage()) ? pojoUserProfile.getIsimage() : "");
		insertStmt.bindString(6, !TextUtils.isEmpty(pojoUserProfile.getEfort()) ? pojoUserProfile.getEfort() : "");
		insertStmt.executeInsert();
	}

	/**
	 * <p>
	 * Insert the user profile timeline data
	 * </p>
	 * 
	 * @param pojoUserTimeline
	 */
	public void insertUserTimeline(PojoUserTimeline pojoUserTimeline, String userid) {
		// Each timeline row carries the owning user's id in its last column, which
		// loadUserTimeline and deleteUserTimeline filter on. The id column holds the entry's own
		// id, which updateLikes matches against activity ids.
		String insertQuery = "insert into " + TABLE_USER_TIMELINE + " (id, title, likes, isLiked, date, efforts, people, image, url, userImageExist, userId) values (?,?,?,?,?,?,?,?,?,?,?)";
		SQLiteStatement insertStmt = database.compileStatement(insertQuery);
		insertStmt.bindString(1, !TextUtils.isEmpty(pojoUserTimeline.getId()) ? pojoUserTimeline.getId() : "");
		insertStmt.bindString(2, !TextUtils.isEmpty(pojoUserTimeline.getTitle()) ? pojoUserTimeline.getTitle() : "");
		insertStmt.bindString(3, !TextUtils.isEmpty(pojoUserTimeline.getLikes()) ? pojoUserTimeline.getLikes() : "");
		insertStmt.bindString(4, !TextUtils.isEmpty(pojoUserTimeline.getIslikes()) ? pojoUserTimeline.getIslikes() : "");
		insertStmt.bindString(5, !TextUtils.isEmpty(pojoUserTimeline.getDate()) ? pojoUserTimeline.getDate() : "");
		insertStmt.bindString(6, !TextUtils.isEmpty(pojoUserTimeline.getEfort()) ? pojoUserTimeline.getEfort() : "");
		insertStmt.bindString(7, !TextUtils.isEmpty(pojoUserTimeline.getPeople()) ? pojoUserTimeline.getPeople() : "");
		insertStmt.bindString(8, !TextUtils.isEmpty(pojoUserTimeline.getImage1()) ? pojoUserTimeline.getImage1() : "");
		insertStmt.bindString(9, !TextUtils.isEmpty(pojoUserTimeline.getUrl()) ? pojoUserTimeline.getUrl() : "");
		insertStmt.bindString(10, !TextUtils.isEmpty(pojoUserTimeline.getIsimage()) ? pojoUserTimeline.getIsimage() : "");
		// userid comes from the caller and not from the POJO; a null or empty value is stored as
		// "".
		insertStmt.bindString(11, !TextUtils.isEmpty(userid) ? userid : "");
		insertStmt.executeInsert();
	}

	/**
	 * <p>
	 * Insert the participants data
	 * </p>
	 * 
	 * @param pojoParticipantsList
	 */
	public void insertParticipant(PojoParticipantsList pojoParticipantsList) {
		// Participants are stored as a flat list with no parent id. getParticipants returns all of
		// them, and deleteParticipants is the only way to clear the set before inserting a new
		// one.
		String insertQuery = "insert into " + TABLE_PARTICIPANTS + " (userId, userName, userImage) values (?,?,?)";
		SQLiteStatement insertStmt = database.compileStatement(insertQuery);
		insertStmt.bindString(1, !TextUtils.isEmpty(pojoParticipantsList.getId()) ? pojoParticipantsList.getId() : "");
		insertStmt.bindString(2, !TextUtils.isEmpty(pojoParticipantsList.getName()) ? pojoParticipantsList.getName() : "");
		insertStmt.bindString(3, !TextUtils.isEmpty(pojoParticipantsList.getImage()) ? pojoParticipantsList.getImage() : "");
		insertStmt.executeInsert();
	}

	/**
	 * <p>
	 * Insert the challenge invitation activity
	 * </p>
	 * 
	 * @param pojoChallengeInvitationChallenges
	 * @param type
	 */
	public void insertChallenge(PojoChallengeInvitationChallenges pojoChallengeInvitationChallenges, String type) {
		// The type picks completed challenges on a case-insensitive match with the completed type
		// resource and invitations otherwise; unlike insertInvitee, there is no third table. A
		// null type throws before the statement is compiled.
		String insertQuery = "insert into " + (type.equalsIgnoreCase(context.getResources().getString(R.string.typeInviteeFromCompleted)) ? TABLE_CHALLENGECOMPLETED : TABLE_CHALLENGEINVITATION) + " (id, title, userId, userImage, userName, image, imageTwo, imageThree, imageFour, isLiked, efforts, url, date, people, videoUrl, videoImage, type, description, organization, invitees, likes, latitude, longitude) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		SQLiteStatement insertStmt = database.compileStatement(insertQuery);
		insertStmt.bindString(1, !TextUtils.isEmpty(pojoChallengeInvitationChallenges.getId()) ? pojoChallengeInvitationChallenges.getId() : "");
		insertStmt.bindString(2, !TextUtils.isEmpty(pojoChallengeInvitationChallenges.getTitle()) ? pojoChallengeInvitationChallenges.getTitle() : "");
		insertStmt.bindString(3, !TextUtils.isEmpty(pojoChallengeInvitationChallenges.getUserid()) ? pojoChallengeInvitationChallenges.getUserid() : "");
		insertStmt.bindString(4, !TextUtils.isEmpty(pojoChallengeInvitationChallenges.getUserimage()) ? pojoChallengeInvitationChallenges.getUserimage() : "");
		insertStmt.bindString(5, !TextUtils.isEmpty(pojoChallengeInvitationChallenges.getUsername()) ? pojoChallengeInvitationChallenges.getUsername() : "");
		insertStmt.bindString(6, !TextUtils.isEmpty(pojoChallengeInvitationChallenges.getImage1()) ? pojoChallengeInvitationChallenges.getImage1() : "");
		insertStmt.bindString(7, !TextUtils.isEmpty(pojoChallengeInvitationChallenges.getImage2()) ? pojoChallengeInvitationChallenges.getImage2() : "");
		insertStmt.bindString(8, !TextUtils.isEmpty(pojoChallengeInvitationChallenges.getImage3()) ? pojoChallengeInvitationChallenges.getImage3() : "");
		insertStmt.bindString(9, !TextUtils.isEmpty(pojoChallengeInvitationChallenges.getImage4()) ? pojoChallengeInvitationChallenges.getImage4() : "");
		// getIsaccepted is stored in the isLiked column, and getNoOfHours in efforts at bind 11.
		// getChallenges maps them back the same way, and updateLikes overwrites isLiked, so the
		// accepted flag and the like flag share one column.
		insertStmt.bindString(10, !TextUtils.isEmpty(pojoChallengeInvitationChallenges.getIsaccepted()) ? pojoChallengeInvitationChallenges.getIsaccepted() : "");
		insertStmt.bindString(11, !TextUtils.isEmpty(pojoChallengeInvitationChallenges.getNoOfHours()) ? pojoChallengeInvitationChallenges.getNoOfHours() : "");
		insertStmt.bindString(12, !TextUtils.isEmpty(pojoChallengeInvitationChallenges.getUrl()) ? pojoChallengeInvitationChallenges.getUrl() : "");
		insertStmt.bindString(13, !TextUtils.isEmpty(pojoChallengeInvitationChallenges.getDate()) ? pojoChallengeInvitationChallenges.getDate() : "");
		insertStmt.bindString(14, !TextUtils.isEmpty(pojoChallengeInvitationChallenges.getPeople()) ? pojoChallengeInvitationChallenges.getPeople() : "");
		insertStmt.bindString(15, !TextUtils.isEmpty(pojoChallengeInvitationChallenges.getVideoURL()) ? pojoChallengeInvitationChallenges.getVideoURL() : "");
		insertStmt.bindString(16, !TextUtils.isEmpty(pojoChallengeInvitationChallenges.getVideoImage()) ? pojoChallengeInvitationChallenges.getVideoImage() : "");
		insertStmt.bindString(17, !TextUtils.isEmpty(pojoChallengeInvitationChallenges.getType()) ? pojoChallengeInvitationChallenges.getType() : "");
		insertStmt.bindString(18, !TextUtils.isEmpty(pojoChallengeInvitationChallenges.getDescription()) ? pojoChallengeInvitationChallenges.getDescription() : "");
		insertStmt.bindString(19, !TextUtils.isEmpty(pojoChallengeInvitationChallenges.getOrganization()) ? pojoChallengeInvitationChallenges.getOrganization() : "");
		// A challenge's invitee rows are stored separately, through insertInvitee with the same
		// type and this id, so that getChallenges can attach them.
		insertStmt.bindString(20, !TextUtils.isEmpty(pojoChallengeInvitationChallenges.getInvitees()) ? pojoChallengeInvitationChallenges.getInvitees() : "");
		insertStmt.bindString(21, !TextUtils.isEmpty(pojoChallengeInvitationChallenges.getLikes()) ? pojoChallengeInvitationChallenges.getLikes() : "");
		insertStmt.bindString(22, !TextUtils.isEmpty(pojoChallengeInvitationChallenges.getLatitude()) ? pojoChallengeInvitationChallenges.getLatitude() : "");
		insertStmt.bindString(23, !TextUtils.isEmpty(pojoChallengeInvitationChallenges.getLongitude()) ? pojoChallengeInvitationChallenges.getLongitude() : "");
		insertStmt.executeInsert();
	}

	/**
	 * <p>
	 * Delete the invitees by challenge id
	 * </p>
	 * 
	 * @param challengeid
	 * @param type
	 */
	public void deleteInvitees(String challengeid, String type) {
		// The whole body is inside the try, including the type lookup, so a null type's
		// NullPointerException is swallowed and nothing is deleted.
		try {
			// This table choice matches the one in insertInvitee and loadInvitees, and the three
			// must stay in step for rows to be found and removed.
			String tableName = "";
			if (type.equalsIgnoreCase(context.getResources().getString(R.string.typeInviteeFromCompleted))) {
				tableName = TABLE_CHALLENGECOMPLETED_INVITEES;
			} else if (type.equalsIgnoreCase(context.getResources().getString(R.string.typeInviteeFromInvitation))) {
				tableName = TABLE_CHALLENGEINVITATION_INVITEES;
			} else {
				tableName = TABLE_ACTIVITY_INVITEES;
			}
			// A null or empty challenge id clears the whole chosen invitee table rather than
			// matching nothing. For example, an empty id with the completed type removes every
			// completed invitee row.
			if (!TextUtils.isEmpty(challengeid)) {
				database.delete(tableName, "id = ?", new String[] { challengeid });
			} else {
				database.delete(tableName, null, null);
			}
		} catch (Exception exception) {
			handleException(exception);
		}
	}

	/**
	 * <p>
	 * Delete the user profile timeline data
	 * </p>
	 * 
	 */
	public void deleteUserTimeline(String userid) {
		try {
			// Removes only this user's timeline rows; the profile row is removed separately by
			// deleteUserProfile. A failed delete is swallowed.
			database.delete(TABLE_USER_TIMELINE, "userId = ?", new String[] { userid });
		} catch (Exception exception) {
			handleException(exception);
		}
	}

	/**
	 * <p>
	 * Delete the participants data
	 * </p>
	 * 
	 */
	public void deleteParticipants() {
		try {
			// Clears every participant row, because participants have no parent id to filter on.
			database.delete(TABLE_PARTICIPANTS, null, null);
		} catch (Exception exception) {
			handleException(exception);
		}
	}

	/**
	 * <p>
	 * Delete the completed challenges or the challenge invitations, depending on the type
	 * </p>
	 * 
	 */
	public void deleteChallenges(String type) {
		// The type lookup is outside the try, so a null type throws to the caller while a failed
		// delete is swallowed. Invitee rows for these challenges stay until deleteInvitees runs
		// with the same type.
		String tableName = type.equalsIgnoreCase(context.getResources().getString(R.string.typeInviteeFromCompleted)) ? TABLE_CHALLENGECOMPLETED : TABLE_CHALLENGEINVITATION;
		try {
			database.delete(tableName, null, null);
		} catch (Exception exception) {
			handleException(exception);
		}
	}

	/**
	 * <p>
	 * Delete the user profile data
	 * </p>
	 * 
	 */
	public void deleteUserProfile(String userid) {
		try {
			// Only the profile rows go; the same user's timeline rows need deleteUserTimeline.
			database.delete(TABLE_USERPROFILE, "userId = ?", new String[] { userid });
		} catch (Exception exception) {
			handleException(exception);
		}
	}

	/**
	 * <p>
	 * Get the all activities
	 * </p>
	 * 
	 */
	public ArrayList<PojoActivityData> getActivities() {
		Cursor cursor = null;
		ArrayList<PojoActivityData> list = new ArrayList<PojoActivityData>();
		try {
			// The query has no ORDER BY, so it does not fix the order of the rows it returns.
			String selectQuery = "SELECT * from " + TABLE_ACTIVITY;
			cursor = database.rawQuery(selectQuery, null);
			// An empty table skips the loop and returns an empty list, which is also the result of
			// a failed query.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// After moveToFirst, the loop runs getCount() times and advances with moveToNext
				// at the end of each pass, so each row is visited once.
				for (int i = 0; i < cursor.getCount(); i++) {
					PojoActivityData pojoActivityData = new PojoActivityData();
					// getColumnIndex returns -1 for an unknown name, and getString(-1) throws. The
					// catch then keeps the rows already added, so a renamed column gives a partial
					// or empty list and no error.
					pojoActivityData.setId(cursor.getString(cursor.getColumnIndex("id")));
					pojoActivityData.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					pojoActivityData.setLikes(cursor.getString(cursor.getColumnIndex("likes")));
					pojoActivityData.setIslikes(cursor.getString(cursor.getColumnIndex("isLiked")));
					pojoActivityData.setMyActivity(cursor.getString(cursor.getColumnIndex("isMyActivity")));
					pojoActivityData.setDate(cursor.getString(cursor.getColumnIndex("date")));
					pojoActivityData.setEffort(cursor.getString(cursor.getColumnIndex("efforts")));
					pojoActivityData.setPeople(cursor.getString(cursor.getColumnIndex("people")));
					pojoActivityData.setImage1(cursor.getString(cursor.getColumnIndex("image")));
					pojoActivityData.setUserimage(cursor.getString(cursor.getColumnIndex("userImage")));
					pojoActivityData.setUrl(cursor.getString(cursor.getColumnIndex("url")));
					pojoActivityData.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
					pojoActivityData.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
					list.add(pojoActivityData);
					cursor.moveToNext();
				}
			}
		} catch (Exception exception) {
			handleException(exception);
		} finally {
			// Closing in finally releases the cursor even when copying a row fails halfway.
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception exception) {
					handleException(exception);
				}
			}
		}
		// Never null: the list is empty when there are no rows or the query fails.
		return list;
	}

	/**
	 * <p>
	 * Get the activity detail by activity id
	 * </p>
	 * 
	 */
	public PojoActivityDetailData loadActivityDetail(String id) {
		Cursor cursor = null;
		PojoActivityDetailData pojoActivityDetailData = null;
		try {
			// Only the first row the cursor returns is read, so duplicate detail rows for one id
			// are reduced to that one.
			String selectQuery = "SELECT * FROM " + TABLE_ACTIVITY_DETAIL + " WHERE id = ?";
			cursor = database.rawQuery(selectQuery, new String[] { id });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				pojoActivityDetailData = new PojoActivityDetailData();
				pojoActivityDetailData.setId(cursor.getString(cursor.getColumnIndex("id")));
				pojoActivityDetailData.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				pojoActivityDetailData.setUserimage(cursor.getString(cursor.getColumnIndex("userImage")));
				pojoActivityDetailData.setUsername(cursor.getString(cursor.getColumnIndex("userName")));
				pojoActivityDetailData.setDate(cursor.getString(cursor.getColumnIndex("date")));
				pojoActivityDetailData.setEfort(cursor.getString(cursor.getColumnIndex("efforts")));
				pojoActivityDetailData.setPeople(cursor.getString(cursor.getColumnIndex("people")));
				pojoActivityDetailData.setImage1(cursor.getString(cursor.getColumnIndex("image")));
				pojoActivityDetailData.setImage2(cursor.getString(cursor.getColumnIndex("imageTwo")));
				pojoActivityDetailData.setImage3(cursor.getString(cursor.getColumnIndex("imageThree")));
				pojoActivityDetailData.setImage4(cursor.getString(cursor.getColumnIndex("imageFour")));
				pojoActivityDetailData.setVideoURL(cursor.getString(cursor.getColumnIndex("videoUrl")));
				pojoActivityDetailData.setVideoImage(cursor.getString(cursor.getColumnIndex("videoImage")));
				pojoActivityDetailData.setTargetdate(cursor.getString(cursor.getColumnIndex("targetDate")));
				pojoActivityDetailData.setType(cursor.getString(cursor.getColumnIndex("type")));
				pojoActivityDetailData.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				pojoActivityDetailData.setOrganization(cursor.getString(cursor.getColumnIndex("organization")));
				pojoActivityDetailData.setInvitees(cursor.getString(cursor.getColumnIndex("invitees")));
				pojoActivityDetailData.setLikes(cursor.getString(cursor.getColumnIndex("likes")));
				pojoActivityDetailData.setIslikes(cursor.getString(cursor.getColumnIndex("isLiked")));
				pojoActivityDetailData.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				pojoActivityDetailData.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
				pojoActivityDetailData.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
				// A second query runs while this cursor is still open. An empty type is passed,
				// and loadInvitees reads the activity invitees table for any type that matches
				// neither type resource.
				pojoActivityDetailData.setChallangedusers(loadInvitees(id, ""));
			} else {
				pojoActivityDetailData = null;
			}
		} catch (Exception exception) {
			handleException(exception);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception exception) {
					handleException(exception);
				}
			}
		}
		// Null when the id has no detail row or the query itself fails. If a column read throws
		// after the object was created, the partly filled object is returned instead.
		return pojoActivityDetailData;
	}

	/**
	 * <p>
	 * Load Invitees by id from database
	 * </p>
	 * 
	 * @param id
	 */
	private ArrayList<PojoActivityInvitees> loadInvitees(String id, String type) {
		// Shared by loadActivityDetail and getChallenges; it always returns a list, which is empty
		// on no match or on failure.
		Cursor cursor = null;
		ArrayList<PojoActivityInvitees> list = new ArrayList<PojoActivityInvitees>();
		try {
			String tableName = TABLE_ACTIVITY_INVITEES;
			// This is the same three-way choice as in insertInvitee. A null type raises
			// NullPointerException here, and the catch turns it into an empty list.
			if (type.equalsIgnoreCase(context.getResources().getString(R.string.typeInviteeFromCompleted))) {
				tableName = TABLE_CHALLENGECOMPLETED_INVITEES;
			} else if (type.equalsIgnoreCase(context.getResources().getString(R.string.typeInviteeFromInvitation))) {
				tableName = TABLE_CHALLENGEINVITATION_INVITEES;
			} else {
				tableName = TABLE_ACTIVITY_INVITEES;
			}
			// id is the parent id bound in insertInvitee's first column, so this returns every
			// invitee stored under that activity or challenge, duplicates included.
			String selectQuery = "SELECT * FROM " + tableName + " WHERE id = ?";
			cursor = database.rawQuery(selectQuery, new String[] { id });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					PojoActivityInvitees pojoActivityInvitees = new PojoActivityInvitees();
					pojoActivityInvitees.setId(cursor.getString(cursor.getColumnIndex("userId")));
					// userName goes to setTitle, so an invitee read from here has its name in
					// title, whichever getter supplied it at insert time.
					pojoActivityInvitees.setTitle(cursor.getString(cursor.getColumnIndex("userName")));
					pojoActivityInvitees.setImage(cursor.getString(cursor.getColumnIndex("userImage")));
					list.add(pojoActivityInvitees);
					cursor.moveToNext();
				}
			}
		} catch (Exception exception) {
			handleException(exception);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception exception) {
					handleException(exception);
				}
			}
		}
		return list;
	}

	/**
	 * <p>
	 * Get the user profile by user id
	 * </p>
	 * 
	 * @param userId
	 */
	public PojoUserProfile loadUserProfile(String userId) {
		Cursor cursor = null;
		PojoUserProfile pojoUserProfile = null;
		try {
			String selectQuery = "SELECT * from " + TABLE_USERPROFILE + " WHERE userId = ?";
			cursor = database.rawQuery(selectQuery, new String[] { userId });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// The timeline is loaded before the profile object is built and is attached even
				// if empty. It opens a second cursor while this one stays on the first profile
				// row.
				ArrayList<PojoUserTimeline> userTimeline = loadUserTimeline(userId);
				pojoUserProfile = new PojoUserProfile();
				// Only the first matching row is used when the user has several profile rows.
				pojoUserProfile.setUserid(cursor.getString(cursor.getColumnIndex("userId")));
				pojoUserProfile.setName(cursor.getString(cursor.getColumnIndex("userName")));
				pojoUserProfile.setImage(cursor.getString(cursor.getColumnIndex("userImage")));
				pojoUserProfile.setEfort(cursor.getString(cursor.getColumnIndex("userEfforts")));
				pojoUserProfile.set_totalcount(cursor.getString(cursor.getColumnIndex("userTotalActivity")));
				pojoUserProfile.setIsimage(cursor.getString(cursor.getColumnIndex("userImageExist")));
				pojoUserProfile.setUsertimeline(userTimeline);
			}
		} catch (Exception exception) {
			handleException(exception);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception exception) {
					handleException(exception);
				}
			}
		}
		// Null when the user has no profile row or the query fails. Timeline rows for a user
		// without a profile row are therefore never returned here.
		return pojoUserProfile;
	}

	/**
	 * <p>
	 * Load user profile timeline by user id from database
	 * </p>
	 * 
	 * @param userId
	 */
	private ArrayList<PojoUserTimeline> loadUserTimeline(String userId) {
		Cursor cursor = null;
		ArrayList<PojoUserTimeline> list = new ArrayList<PojoUserTimeline>();
		try {
			// Filters on the userId column written by insertUserTimeline's last bind, not on the
			// entry id.
			String selectQuery = "SELECT * FROM " + TABLE_USER_TIMELINE + " WHERE userId = ?";
			cursor = database.rawQuery(selectQuery, new String[] { userId });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					PojoUserTimeline pojoUserTimeline = new PojoUserTimeline();
					pojoUserTimeline.setId(cursor.getString(cursor.getColumnIndex("id")));
					pojoUserTimeline.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					pojoUserTimeline.setLikes(cursor.getString(cursor.getColumnIndex("likes")));
					pojoUserTimeline.setIslikes(cursor.getString(cursor.getColumnIndex("isLiked")));
					pojoUserTimeline.setDate(cursor.getString(cursor.getColumnIndex("date")));
					pojoUserTimeline.setEfort(cursor.getString(cursor.getColumnIndex("efforts")));
					pojoUserTimeline.setPeople(cursor.getString(cursor.getColumnIndex("people")));
					pojoUserTimeline.setIsimage(cursor.getString(cursor.getColumnIndex("userImageExist")));
					pojoUserTimeline.setImage1(cursor.getString(cursor.getColumnIndex("image")));
					pojoUserTimeline.setUrl(cursor.getString(cursor.getColumnIndex("url")));
					list.add(pojoUserTimeline);
					cursor.moveToNext();
				}
			}
		} catch (Exception exception) {
			handleException(exception);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception exception) {
					handleException(exception);
				}
			}
		}
		// Empty on no rows or failure. If the caller is loadUserProfile, that profile then carries
		// an empty timeline.
		return list;
	}

	/**
	 * <p>
	 * Get the participants data
	 * </p>
	 * 
	 */
	public ArrayList<PojoParticipantsList> getParticipants() {
		Cursor cursor = null;
		ArrayList<PojoParticipantsList> list = new ArrayList<PojoParticipantsList>();
		try {
			// Every participant row is returned; there is no filter because the table has no
			// parent id.
			String selectQuery = "SELECT * from " + TABLE_PARTICIPANTS;
			cursor = database.rawQuery(selectQuery, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					PojoParticipantsList invitees = new PojoParticipantsList();
					invitees.setId(cursor.getString(cursor.getColumnIndex("userId")));
					invitees.setName(cursor.getString(cursor.getColumnIndex("userName")));
					invitees.setImage(cursor.getString(cursor.getColumnIndex("userImage")));
					list.add(invitees);
					cursor.moveToNext();
				}
			}
		} catch (Exception exception) {
			handleException(exception);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception exception) {
					handleException(exception);
				}
			}
		}
		// Never null; an empty list covers both no rows and a failed query.
		return list;
	}

	/**
	 * <p>
	 * Get the all challenges
	 * </p>
	 * 
	 * @param type
	 * 
	 */
	public ArrayList<PojoChallengeInvitationChallenges> getChallenges(String type) {
		Cursor cursor = null;
		ArrayList<PojoChallengeInvitationChallenges> list = new ArrayList<PojoChallengeInvitationChallenges>();
		// The table name is resolved before the try, so a null type throws to the caller instead
		// of being swallowed. The same type string is passed on to loadInvitees, so challenges and
		// their invitees come from matching tables.
		String tableName = type.equalsIgnoreCase(context.getResources().getString(R.string.typeInviteeFromCompleted)) ? TABLE_CHALLENGECOMPLETED : TABLE_CHALLENGEINVITATION;
		try {
			String selectQuery = "SELECT * FROM " + tableName;
			cursor = database.rawQuery(selectQuery, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					PojoChallengeInvitationChallenges pojoChallengeInvitationChallenges = new PojoChallengeInvitationChallenges();
					pojoChallengeInvitationChallenges.setId(cursor.getString(cursor.getColumnIndex("id")));
					pojoChallengeInvitationChallenges.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					pojoChallengeInvitationChallenges.setUserid(cursor.getString(cursor.getColumnIndex("userId")));
					pojoChallengeInvitationChallenges.setUserimage(cursor.getString(cursor.getColumnIndex("userImage")));
					pojoChallengeInvitationChallenges.setUsername(cursor.getString(cursor.getColumnIndex("userName")));
					pojoChallengeInvitationChallenges.setImage1(cursor.getString(cursor.getColumnIndex("image")));
					pojoChallengeInvitationChallenges.setImage2(cursor.getString(cursor.getColumnIndex("imageTwo")));
					pojoChallengeInvitationChallenges.setImage3(cursor.getString(cursor.getColumnIndex("imageThree")));
					pojoChallengeInvitationChallenges.setImage4(cursor.getString(cursor.getColumnIndex("imageFour")));
					// isLiked is read back into isaccepted and efforts into noOfHours, the reverse
					// of the binds in insertChallenge.
					pojoChallengeInvitationChallenges.setIsaccepted(cursor.getString(cursor.getColumnIndex("isLiked")));
					pojoChallengeInvitationChallenges.setLikes(cursor.getString(cursor.getColumnIndex("likes")));
					pojoChallengeInvitationChallenges.setNoOfHours(cursor.getString(cursor.getColumnIndex("efforts")));
					pojoChallengeInvitationChallenges.setUrl(cursor.getString(cursor.getColumnIndex("url")));
					pojoChallengeInvitationChallenges.setDate(cursor.getString(cursor.getColumnIndex("date")));
					pojoChallengeInvitationChallenges.setPeople(cursor.getString(cursor.getColumnIndex("people")));
					pojoChallengeInvitationChallenges.setVideoURL(cursor.getString(cursor.getColumnIndex("videoUrl")));
					pojoChallengeInvitationChallenges.setVideoImage(cursor.getString(cursor.getColumnIndex("videoImage")));
					pojoChallengeInvitationChallenges.setType(cursor.getString(cursor.getColumnIndex("type")));
					pojoChallengeInvitationChallenges.setDescription(cursor.getString(cursor.getColumnIndex("description")));
					pojoChallengeInvitationChallenges.setOrganization(cursor.getString(cursor.getColumnIndex("organization")));
					pojoChallengeInvitationChallenges.setInvitees(cursor.getString(cursor.getColumnIndex("invitees")));
					// One extra query runs per challenge row, keyed by that row's id; for example,
					// 20 cached challenges cost 21 queries in total.
					pojoChallengeInvitationChallenges.setChallangedusers(loadInvitees(cursor.getString(cursor.getColumnIndex("id")), type));
					pojoChallengeInvitationChallenges.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
					pojoChallengeInvitationChallenges.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
					list.add(pojoChallengeInvitationChallenges);
					cursor.moveToNext();
				}
			}
		} catch (Exception exception) {
			handleException(exception);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception exception) {
					handleException(exception);
				}
			}
		}
		return list;
	}

	/**
	 * <p>
	 * Update like and unlikes
	 * </p>
	 * 
	 * @param activityId
	 * @param likes
	 * @param islikes
	 */
	public void updateLikes(String activityId, String likes, String islikes) {
		// Rewrites the like count and flag for this id in the feed; an unknown id updates zero
		// rows without error. This runs outside any try, so a compile failure or a null activityId
		// propagates before the other tables are touched.
		String updateQuery = "UPDATE " + TABLE_ACTIVITY + " SET likes = ?, isLiked = ? WHERE id = ?";
		SQLiteStatement updateStmt = database.compileStatement(updateQuery);
		// A null or empty likes or islikes value is stored as "" in every table this method
		// updates.
		updateStmt.bindString(1, !TextUtils.isEmpty(likes) ? likes : "");
		updateStmt.bindString(2, !TextUtils.isEmpty(islikes) ? islikes : "");
		updateStmt.bindString(3, activityId);
		updateStmt.executeUpdateDelete();
		Cursor cursor = null;
		try {
			// The detail row for this id, if cached, receives the same values, so a later
			// loadActivityDetail shows the new count.
			String selectQuery = "SELECT id from " + TABLE_ACTIVITY_DETAIL + " WHERE id = ?";
			cursor = database.rawQuery(selectQuery, new String[] { activityId });
			if (cursor != null && cursor.getCount() > 0) {
				String detailUpdateQuery = "UPDATE " + TABLE_ACTIVITY_DETAIL + " SET likes = ?, isLiked = ? WHERE id = ?";
				SQLiteStatement detailUpdateStmt = database.compileStatement(detailUpdateQuery);
				detailUpdateStmt.bindString(1, !TextUtils.isEmpty(likes) ? likes : "");
				detailUpdateStmt.bindString(2, !TextUtils.isEmpty(islikes) ? islikes : "");
				detailUpdateStmt.bindString(3, activityId);
				detailUpdateStmt.executeUpdateDelete();
			}
		} catch (SQLException e) {
			handleException(e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception exception) {
					handleException(exception);
				}
			}
		}
		// Reset so that, if the next rawQuery throws, the finally block does not close the first
		// cursor a second time.
		cursor = null;
		try {
			// Timeline entries store activity ids in their id column, so every cached user's
			// timeline entry with this id gets the new values.
			String selectQuery = "SELECT id from " + TABLE_USER_TIMELINE + " WHERE id = ?";
			cursor = database.rawQuery(selectQuery, new String[] { activityId });
			if (cursor != null && cursor.getCount() > 0) {
				String timelineUpdateQuery = "UPDATE " + TABLE_USER_TIMELINE + " SET likes = ?, isLiked = ? WHERE id = ?";
				SQLiteStatement timelineUpdateStmt = database.compileStatement(timelineUpdateQuery);
				timelineUpdateStmt.bindString(1, !TextUtils.isEmpty(likes) ? likes : "");
				timelineUpdateStmt.bindString(2, !TextUtils.isEmpty(islikes) ? islikes : "");
				timelineUpdateStmt.bindString(3, activityId);
				timelineUpdateStmt.executeUpdateDelete();
			}
		} catch (SQLException e) {
			handleException(e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception exception) {
					handleException(exception);
				}
			}
		}
		// The user's challenge lists hold the same likes; their like flag is the isLiked column,
		// read back as isaccepted.
		for (String challengeTable : new String[] { TABLE_CHALLENGEINVITATION, TABLE_CHALLENGECOMPLETED }) {
			// An id missing from a table updates nothing. No transaction wraps the method, so a
			// failure here propagates after the feed, detail and timeline updates have already
			// been applied.
			SQLiteStatement challengeStmt = database.compileStatement("UPDATE " + challengeTable + " SET likes = ?, isLiked = ? WHERE id = ?");
			challengeStmt.bindString(1, !TextUtils.isEmpty(likes) ? likes : "");
			challengeStmt.bindString(2, !TextUtils.isEmpty(islikes) ? islikes : "");
			challengeStmt.bindString(3, activityId);
			challengeStmt.executeUpdateDelete();
		}
	}

	/**
	 * <p>
	 * Delete the cached activities, profiles, participants and challenge invitations
	 * </p>
	 * 
	 */
	public void clearAll() {
		// The deletes run in order inside one try, so a failure on one table skips the tables
		// after it. The completed challenge table and all three invitee tables except activity
		// invitees are not listed and keep their rows.
		try {
			database.delete(TABLE_ACTIVITY, null, null);
			database.delete(TABLE_ACTIVITY_DETAIL, null, null);
			database.delete(TABLE_ACTIVITY_INVITEES, null, null);
			database.delete(TABLE_USERPROFILE, null, null);
			database.delete(TABLE_USER_TIMELINE, null, null);
			database.delete(TABLE_PARTICIPANTS, null, null);
			database.delete(TABLE_CHALLENGEINVITATION, null, null);
		} catch (Exception exception) {
			handleException(exception);
		}
	}

	/**
	 * <p>
	 * Update the user profile image
	 * </p>
	 * 
	 * @param image
	 */
	public void updateUserImage(String userId, String image) {
		// Only that user's profile rows get the new image. The flag is stored as the string
		// "false", and a null image makes bindString throw.
		String updateQuery = "UPDATE " + TABLE_USERPROFILE + " SET userImage = ?, userImageExist = ? WHERE userId = ?";
		SQLiteStatement updateStmt = database.compileStatement(updateQuery);
		// An unknown userId updates zero rows without error; a null userId throws just like a null
		// image.
		updateStmt.bindString(1, image);
		updateStmt.bindString(2, "false");
		updateStmt.bindString(3, userId);
		updateStmt.executeUpdateDelete();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An oldVersion below 2 means a file with the older table names. Those tables are dropped
		// and their data is lost, since no rows are copied into the new tables. For oldVersion 2
		// or higher this block is skipped.
		if (oldVersion < 2) {
			db.execSQL("DROP TABLE IF EXISTS table_activity");
			db.execSQL("DROP TABLE IF EXISTS table_activity_detail");
			db.execSQL("DROP TABLE IF EXISTS table_userprofile");
			db.execSQL("DROP TABLE IF EXISTS table_user_challengeactivites");
			db.execSQL("DROP TABLE IF EXISTS table_participants");
			db.execSQL("DROP TABLE IF EXISTS table_challengeinvitation");
			db.execSQL("DROP TABLE IF EXISTS table_challengeinvitedusers");
			db.execSQL("DROP TABLE IF EXISTS table_challenge");
			db.execSQL("DROP TABLE IF EXISTS table_challenge_detail");
			db.execSQL("DROP TABLE IF EXISTS table_challengebylocation");
			db.execSQL("DROP TABLE IF EXISTS table_activitybylocation");
		}
		// CREATE TABLE IF NOT EXISTS lets onCreate and every upgrade reach these lines, and
		// existing tables keep their rows. It also means a column added to this text is not added
		// to an existing table; that needs its own ALTER TABLE under a version check. All columns
		// are TEXT, with no key or constraint.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ACTIVITY + "(id TEXT, title TEXT, likes TEXT, isLiked TEXT, isMyActivity TEXT, date TEXT, efforts TEXT, people TEXT, image TEXT, latitude TEXT, longitude TEXT, userImage TEXT, url TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ACTIVITY_DETAIL + "(id TEXT, title TEXT, userImage TEXT, userName TEXT, date TEXT, efforts TEXT, people TEXT, latitude TEXT, longitude TEXT, image TEXT, imageTwo TEXT, imageThree TEXT, imageFour TEXT, videoUrl TEXT, videoImage TEXT, targetDate TEXT, type TEXT, description TEXT, organization TEXT, invitees TEXT, likes TEXT, isLiked TEXT, url TEXT)");
		// All three invitee tables share these four columns, with id holding the parent activity
		// or challenge id.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ACTIVITY_INVITEES + "(id TEXT, userId TEXT, userName TEXT, userImage TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_USERPROFILE + "(userId TEXT, userName TEXT, userImage TEXT, userTotalActivity TEXT, userImageExist TEXT, userEfforts TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_USER_TIMELINE + "(userId TEXT, id TEXT, title TEXT, likes TEXT, isLiked TEXT, date TEXT, efforts TEXT, people TEXT, image TEXT, userImageExist TEXT, url TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PARTICIPANTS + "(userId TEXT, userName TEXT, userImage TEXT)");
		// The invitation and completed tables have identical layouts, so insertChallenge and
		// getChallenges use one column list for both.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CHALLENGEINVITATION + "(id TEXT, title TEXT, userId TEXT, userImage TEXT, userName TEXT, latitude TEXT, longitude TEXT, image TEXT, imageTwo TEXT, imageThree TEXT, imageFour TEXT, likes TEXT, isLiked TEXT, efforts TEXT, url TEXT, date TEXT, people TEXT, videoUrl TEXT, videoImage TEXT, type TEXT, description TEXT, organization TEXT, invitees TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CHALLENGEINVITATION_INVITEES + "(id TEXT, userId TEXT, userName TEXT, userImage TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CHALLENGECOMPLETED + "(id TEXT, title TEXT, userId TEXT, userImage TEXT, userName TEXT, latitude TEXT, longitude TEXT, image TEXT, imageTwo TEXT, imageThree TEXT, imageFour TEXT, likes TEXT, isLiked TEXT, efforts TEXT, url TEXT, date TEXT, people TEXT, videoUrl TEXT, videoImage TEXT, type TEXT, description TEXT, organization TEXT, invitees TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CHALLENGECOMPLETED_INVITEES + "(id TEXT, userId TEXT, userName TEXT, userImage TEXT)");
	}
}
