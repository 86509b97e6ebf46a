package com.welrevo.ShootingScorecard.Database.Tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Join table between matches and tags. createLink keeps each match-tag pair to a single row.
 */
public class MatchesTags {
    static final String TABLE = "matches_tags";

    public static final String ID = "_id";
    public static final String MATCH_ID = "match_id";
    public static final String TAG_ID = "tag_id";


    /**
     * Create matches_tags table
     */
    static final String CREATE = "create table " + TABLE + " (" +
            ID + " integer primary key autoincrement, " +
            MATCH_ID + " integer not null, " +
            TAG_ID + " integer not null); CREATE INDEX matches_tags_match_index ON " + TABLE + "(" +
            MATCH_ID + "); CREATE INDEX matches_tags_tag_index ON " + TABLE + "(" +
            TAG_ID + ");";


    /**
     * Create table
     */
    public static void create(SQLiteDatabase db) {
        db.execSQL(CREATE);
    }

    /**
     * Upgrade table
     */
    public static void upgrade(SQLiteDatabase db, int fromVersion, int toVersion) {
        // At version 3 or lower the table is created. Versions 4 to 7 need nothing more, and later
        // versions stop the upgrade with an exception.
        if (fromVersion <= 3) { //Create the matches_tags table
            create(db);
        }
        if (fromVersion > 7) {
            throw new RuntimeException("MatchTags upgrade not yet implemented");
        }
    }

    /**
     * Destroy table
     */
    public static void destroy(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
    }

    /**
     * Create the given link between an match and a tag.
     *
     * @return new link id, or 1 if the link already exists
     */
    public static long createLink(SQLiteDatabase db, long matchID, long tagID) {
        // The pair is looked up first so that a repeated call does not add a second identical
        // link.
        Cursor mCursor =
                db.query(true, TABLE, new String[]{ID},
                         MATCH_ID + "=" + matchID + " AND " + TAG_ID + "=" + tagID,
                         null, null, null, null, null);

        if ((mCursor != null) && (mCursor.moveToFirst())) {
            // If a link already exists close cursor and bail out
            mCursor.close();
            // Returns 1 in this case, not the id of the existing row.
            return 1;
        } else {
            if (mCursor != null) {
                mCursor.close();
            }
            ContentValues initialValues = new ContentValues();
            initialValues.put(MATCH_ID, matchID);
            initialValues.put(TAG_ID, tagID);
            // Returns the new row id, or -1 if the insert fails.
            return db.insert(TABLE, null, initialValues);
        }
    }

    /**
     * Return a Cursor positioned at the matches linked to the given tagId
     *
     * @return Cursor positioned at the first matching match, if found
     */
    public static Cursor fetchMatchesWithTag(SQLiteDatabase db, long tagID) {
        Cursor mCursor =
                db.query(true, TABLE, new String[]{MATCH_ID},
                         TAG_ID + "=" + tagID, null, null, null, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Return a Cursor positioned at the tags that matches the given matchId
     *
     * @return Cursor positioned at the first matching tag, if found
     */
    public static Cursor fetchTagsForMatch(SQLiteDatabase db, long matchID) {
        Cursor mCursor =
                db.query(true, TABLE, new String[]{TAG_ID},
                         MATCH_ID + "=" + matchID, null, null, null, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Delete all links between the given match and tags.
     */
    public static void deleteAllTagsForMatch(SQLiteDatabase db, long matchID) {
        // Nothing happens when the match has no links. The match row itself is kept.
        db.delete(TABLE, MATCH_ID + "=" + matchID, null);
    }

    /**
     * Delete all links between the given tag and matches.
     */
    public static void deleteAllMatchesForTag(SQLiteDatabase db, long tagID) {
        // Nothing happens when the tag has no links. Match rows are left unchanged.
        db.delete(TABLE, TAG_ID + "=" + tagID, null);
    }

}
