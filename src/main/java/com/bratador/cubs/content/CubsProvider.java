/*
 * Exposes the app's SQLite tables (children, diseases, register, events, schedules, vaccines)
 * through content uris under one authority. A static UriMatcher turns each uri into a match code,
 * and every operation switches on that code to pick the table and, for item uris, an id condition
 * taken from the path. The database is opened once in onCreate and shared by every read and write.
 * Writes notify the content resolver so observers and cursors registered on matching uris can
 * refresh, and query cursors are bound to the requested uri for the same purpose.
 */
package com.bratador.cubs.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.bratador.cubs.a.a.DatabaseHelper;

public class CubsProvider extends ContentProvider {
    /**
     * Match codes returned by uriMatcher; they only need to be distinct, since they serve as case
     * labels in each switch below. DIR codes address a whole table or a filtered list, ITEM codes
     * one row.
     */
    public static final int CHILDREN_DIR             = 0x2033;
    public static final int CHILDREN_ITEM            = 0x0eae;
    public static final int DISEASES_DIR 	         = 0x0429;
    public static final int DISEASES_ITEM            = 0x21e5;
    public static final int EVENTS_DIR 		         = 0x1e9c;
    public static final int SCHEDULE_EVENTS_DIR      = 0x16f2;
    public static final int EVENTS_ITEM              = 0x18cd;
    public static final int ENTRIES_DIR 	         = 0x2081;
    public static final int ENTRIES_ITEM             = 0x20d1;
    public static final int SCHEDULES_DIR 	         = 0x04f1;
    public static final int SCHEDULES_ITEM           = 0x0745;
    public static final int VACCINES_DIR 	         = 0x0ba6;
    public static final int VACCINES_ITEM            = 0x1124;
    
    /**
     * Item types pair with one-row uris and dir types with table and list uris; the events dir
     * type also covers the per-schedule event list.
     */
    public static final String MIME_TYPE_CHILDREN_DIR    = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.cubs.children_dir";
    public static final String MIME_TYPE_CHILDREN_ITEM   = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.cubs.child";
    public static final String MIME_TYPE_DISEASES_DIR    = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.cubs.diseases_dir";
    public static final String MIME_TYPE_DISEASES_ITEM   = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.cubs.disease";
    public static final String MIME_TYPE_EVENTS_DIR      = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.cubs.events_dir";
    public static final String MIME_TYPE_EVENTS_ITEM     = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.cubs.event";
    public static final String MIME_TYPE_ENTRIES_DIR     = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.cubs.entries_dir";
    public static final String MIME_TYPE_ENTRIES_ITEM    = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.cubs.entry";
    public static final String MIME_TYPE_SCHEDULES_DIR   = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.cubs.schedules_dir";
    public static final String MIME_TYPE_SCHEDULES_ITEM  = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.cubs.schedule";
    public static final String MIME_TYPE_VACCINES_DIR    = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.cubs.vaccines_dir";
    public static final String MIME_TYPE_VACCINES_ITEM   = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.cubs.vaccine";

    /**
     * Base uris for callers; an item uri is formed by appending a numeric id, as in children/7.
     * SCHEDULE_EVENTS_URI matches nothing by itself and needs a schedule id appended, since only
     * schedules/events/# is registered.
     */
    public static final String AUTHORITY = "com.bratador.cubs.content.CubsProvider";
    public static final Uri CHILDREN_URI       = Uri.parse("content://" + AUTHORITY + "/children");
    public static final Uri DISEASES_URI       = Uri.parse("content://" + AUTHORITY + "/diseases");
    public static final Uri EVENTS_URI         = Uri.parse("content://" + AUTHORITY + "/events");
    public static final Uri SCHEDULE_EVENTS_URI = Uri.parse("content://" + AUTHORITY + "/schedules/events");
    /**
     * REGISTER_URI addresses the register table, which the matcher reports as the ENTRIES codes.
     */
    public static final Uri REGISTER_URI       = Uri.parse("content://" + AUTHORITY + "/register");
    public static final Uri SCHEDULES_URI      = Uri.parse("content://" + AUTHORITY + "/schedules");
    public static final Uri VACCINES_URI       = Uri.parse("content://" + AUTHORITY + "/vaccines");
    private static final UriMatcher uriMatcher;
    static {
        // NO_MATCH is returned for unregistered uris, which every switch sends to its default
        // branch and an IllegalArgumentException. A # segment matches digits only, so each item id
        // read from the path is numeric.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "children", CHILDREN_DIR);
        uriMatcher.addURI(AUTHORITY, "children/#", CHILDREN_ITEM);
        uriMatcher.addURI(AUTHORITY, "diseases", DISEASES_DIR);
        uriMatcher.addURI(AUTHORITY, "diseases/#", DISEASES_ITEM);
        uriMatcher.addURI(AUTHORITY, "events", EVENTS_DIR);
    	// Lists the events whose schedule_id is the trailing number; only query and getType handle
    	// this code, while insert, update and delete reject it.
    	uriMatcher.addURI(AUTHORITY, "schedules/events/#", SCHEDULE_EVENTS_DIR);
        uriMatcher.addURI(AUTHORITY, "events/#", EVENTS_ITEM);
        uriMatcher.addURI(AUTHORITY, "register", ENTRIES_DIR);
        uriMatcher.addURI(AUTHORITY, "register/#", ENTRIES_ITEM);
        uriMatcher.addURI(AUTHORITY, "schedules", SCHEDULES_DIR);
        uriMatcher.addURI(AUTHORITY, "schedules/#", SCHEDULES_ITEM);
        uriMatcher.addURI(AUTHORITY, "vaccines", VACCINES_DIR);
        uriMatcher.addURI(AUTHORITY, "vaccines/#", VACCINES_ITEM);
    }

    /**
     * Writable handle opened once in onCreate and shared by every operation for the provider's
     * lifetime.
     */
    private SQLiteDatabase database;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed, 0 when nothing matched.
        int count = 0;
        String whereClause;
        switch (uriMatcher.match(uri)) {
            // Dir deletes pass the caller's selection unchanged; a null selection removes every
            // row of the table.
            case CHILDREN_DIR:
                count = database.delete("children", selection, selectionArgs);
                break;
            case CHILDREN_ITEM:
                // Item deletes key on the id from the second path segment and AND any caller
                // selection in parentheses, so children/7 with selection name = ? becomes _id = 7
                // AND (name = ?). The children and register tables key on _id, the others on id.
                whereClause = "_id = " + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                count = database.delete("children", whereClause, selectionArgs);
                break;
            case DISEASES_DIR:
                count = database.delete("diseases", selection, selectionArgs);
                break;
            case DISEASES_ITEM:
                whereClause = "id = " + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                count = database.delete("diseases", whereClause, selectionArgs);
                break;
            case ENTRIES_DIR:
                count = database.delete("register", selection, selectionArgs);
                break;
            case ENTRIES_ITEM:
                whereClause = "_id = " + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                count = database.delete("register", whereClause, selectionArgs);
                break;
            case EVENTS_DIR:
                count = database.delete("events", selection, selectionArgs);
                break;
            case EVENTS_ITEM:
                whereClause = "id = " + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                count = database.delete("events", whereClause, selectionArgs);
                break;
            case SCHEDULES_DIR:
                count = database.delete("schedules", selection, selectionArgs);
                break;
            case SCHEDULES_ITEM:
                whereClause = "id = " + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                count = database.delete("schedules", whereClause, selectionArgs);
                break;
            case VACCINES_DIR:
                count = database.delete("vaccines", selection, selectionArgs);
                break;
            case VACCINES_ITEM:
                whereClause = "id = " + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                count = database.delete("vaccines", whereClause, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies the requested uri even when count is 0. An observer registered on children with
        // descendants enabled also hears about a delete on children/7.
        getContext().getContentResolver().notifyChange(uri, null);
        
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Maps each match code to its MIME type; the per-schedule events list reports the plain
        // events dir type, and unknown uris throw rather than returning null.
        String type = null;
        switch (uriMatcher.match(uri)) {
            case CHILDREN_DIR:
                type = MIME_TYPE_CHILDREN_DIR;
                break;
            case CHILDREN_ITEM:
                type = MIME_TYPE_CHILDREN_ITEM;
                break;
            case DISEASES_DIR:
                type = MIME_TYPE_DISEASES_DIR;
                break;
            case DISEASES_ITEM:
                type = MIME_TYPE_DISEASES_ITEM;
                break;
            case ENTRIES_DIR:
                type = MIME_TYPE_ENTRIES_DIR;
                break;
            case ENTRIES_ITEM:
                type = MIME_TYPE_ENTRIES_ITEM;
                break;
            case EVENTS_DIR:
            case SCHEDULE_EVENTS_DIR:
                type = MIME_TYPE_EVENTS_DIR;
                break;
            case EVENTS_ITEM:
                type = MIME_TYPE_EVENTS_ITEM;
                break;
            case SCHEDULES_DIR:
                type = MIME_TYPE_SCHEDULES_DIR;
                break;
            case SCHEDULES_ITEM:
                type = MIME_TYPE_SCHEDULES_ITEM;
                break;
            case VACCINES_DIR:
                type = MIME_TYPE_VACCINES_DIR;
                break;
            case VACCINES_ITEM:
                type = MIME_TYPE_VACCINES_ITEM;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI");
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Item and dir uris of a table both insert into that table; any id in an item uri is
        // ignored, and the new row's id comes from SQLite.
        String table;
        long id;
        Uri contentURI;
        switch (uriMatcher.match(uri)) {
            case CHILDREN_DIR:
            case CHILDREN_ITEM:
                table = "children";
                break;
            case DISEASES_DIR:
            case DISEASES_ITEM:
                table = "diseases";
                break;
            case ENTRIES_DIR:
            case ENTRIES_ITEM:
                table = "register";
                break;
            case EVENTS_DIR:
            case EVENTS_ITEM:
                table = "events";
                break;
            case SCHEDULES_DIR:
            case SCHEDULES_ITEM:
                table = "schedules";
                break;
            case VACCINES_DIR:
            case VACCINES_ITEM:
                table = "vaccines";
                break;
            default:
                // Uris outside the six tables, including the per-schedule events list, end here.
                throw new IllegalArgumentException("Invalid URI");
        }
        // SQLiteDatabase.insert returns -1 on failure, so only a positive id counts as success;
        // otherwise the method throws an SQLException naming the uri.
        id = database.insert(table, null, values);
        if (id > 0) {
            // The returned uri names the new row in its own table.
            contentURI = ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/" + table), id);
            // The children uri is notified on every insert, whatever the table, followed by the
            // new row's uri. For example, a register insert returning id 12 yields
            // .../register/12, which matches ENTRIES_ITEM.
            getContext().getContentResolver().notifyChange(CHILDREN_URI, null);
            getContext().getContentResolver().notifyChange(contentURI, null);
            return contentURI;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate() {
        // Opens the database through DatabaseHelper once when the provider is created; returning
        // true reports a successful start.
        DatabaseHelper helper;
        helper = new DatabaseHelper(getContext());
        database = helper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // SQLiteQueryBuilder joins the where condition appended here with the caller's selection
        // using AND, so a selection narrows an item query rather than replacing it.
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // Item cases restrict to the row id and fall through to their table.
        switch (uriMatcher.match(uri)) {
            case CHILDREN_ITEM:
                // For example, children/7 appends _id=7 before falling into the children table
                // case.
                builder.appendWhere("_id=" + uri.getLastPathSegment());
            case CHILDREN_DIR:
                builder.setTables("children");
                break;
            case DISEASES_ITEM:
                builder.appendWhere("id=" + uri.getLastPathSegment());
            case DISEASES_DIR:
                builder.setTables("diseases");
                break;
            case ENTRIES_ITEM:
                builder.appendWhere("_id=" + uri.getLastPathSegment());
            case ENTRIES_DIR:
                builder.setTables("register");
                break;
            case EVENTS_ITEM:
                builder.appendWhere("id=" + uri.getLastPathSegment());
            case EVENTS_DIR:
                builder.setTables("events");
                break;
            case SCHEDULE_EVENTS_DIR:
                // No fall-through here: the trailing number is a schedule id filtering the events
                // table, so schedules/events/3 lists events with schedule_id=3.
                builder.appendWhere("schedule_id=" + uri.getLastPathSegment());
                builder.setTables("events");
                break;
            case SCHEDULES_ITEM:
                builder.appendWhere("id=" + uri.getLastPathSegment());
            case SCHEDULES_DIR:
                builder.setTables("schedules");
                break;
            case VACCINES_ITEM:
                builder.appendWhere("id=" + uri.getLastPathSegment());
            case VACCINES_DIR:
                builder.setTables("vaccines");
                break;
            default:
                throw new IllegalArgumentException("unknown uri :" + uri.toString());
        }

        // No group by or having; sortOrder passes through, and a null projection returns every
        // column.
        Cursor cursor = builder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        // Binds the cursor to the requested uri so a later notifyChange on that uri, such as from
        // update or delete, can tell the cursor its data changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String whereClause, String[] selectionArgs) {
        // Counts rows changed. Item updates replace the caller's whereClause with the id condition
        // alone, unlike delete, which ANDs it, while selectionArgs are still passed through. Dir
        // updates use the caller's clause as given.
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case CHILDREN_DIR:
                count = database.update("children", values, whereClause, selectionArgs);
                break;
            case CHILDREN_ITEM:
                whereClause = "_id = " + uri.getLastPathSegment();
                count = database.update("children", values, whereClause, selectionArgs);
                break;
            case DISEASES_DIR:
                count = database.update("diseases", values, whereClause, selectionArgs);
                break;
            case DISEASES_ITEM:
                whereClause = "id = " + uri.getLastPathSegment();
                count = database.update("diseases", values, whereClause, selectionArgs);
                break;
            case ENTRIES_DIR:
                count = database.update("register", values, whereClause, selectionArgs);
                break;
            case ENTRIES_ITEM:
                whereClause = "_id = " + uri.getLastPathSegment();
                count = database.update("register", values, whereClause, selectionArgs);
                break;
            case EVENTS_DIR:
                count = database.update("events", values, whereClause, selectionArgs);
                break;
            case EVENTS_ITEM:
                whereClause = "id = " + uri.getLastPathSegment();
                count = database.update("events", values, whereClause, selectionArgs);
                break;
            case SCHEDULES_DIR:
                count = database.update("schedules", values, whereClause, selectionArgs);
                break;
            case SCHEDULES_ITEM:
                whereClause = "id = " + uri.getLastPathSegment();
                count = database.update("schedules", values, whereClause, selectionArgs);
                break;
            case VACCINES_DIR:
                count = database.update("vaccines", values, whereClause, selectionArgs);
                break;
            case VACCINES_ITEM:
                whereClause = "id = " + uri.getLastPathSegment();
                count = database.update("vaccines", values, whereClause, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies the requested uri whatever the count, as delete does.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
