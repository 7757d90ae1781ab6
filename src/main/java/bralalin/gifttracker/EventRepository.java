package bralalin.gifttracker;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

/**
 * Stores events in table Event88, one row per event. Date holds yyyy-MM-dd and counts only when
 * HasDate is 1. Date_passed starts at 1 and is cleared once the user has been asked about the
 * passed date.
 */
public class EventRepository extends SQLiteOpenHelper {
    Context context;

    public EventRepository(Context context) {
        // The database file and the table share the name "Event88".
        super(context, "Event88", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SELECT * callers read columns by position (readEvent and the event list tabs), so keep
        // this order.
        String query = "CREATE TABLE Event88"
                + " (ID INTEGER PRIMARY KEY AUTOINCREMENT"
                + ", Name TEXT"
                + ", Date TEXT"
                + ", HasDate INTEGER"
                + ", Status INTEGER"
                + ", Gift_count INTEGER"
                + ", Budget INTEGER"
                + ", Recurring INTEGER"
                + ", Photo BLOB"
                + ", Archived INTEGER"
                + ", Recipient_count INTEGER"
                + ", Date_passed INTEGER) ";
        Log.d("EventRepository", "Creating table query: " + query);
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Reads a SELECT * row by column position, in onCreate order.
     */
    private Event readEvent(Cursor cursor) {
        Event event = new Event(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                cursor.getInt(3), cursor.getInt(10), cursor.getInt(7) == 1);
        event.setStatus(cursor.getInt(4));
        event.giftCount = cursor.getInt(5);
        event.budget = cursor.getLong(6);
        event.setPhoto(cursor.getBlob(8));
        event.archived = cursor.getInt(9) == 1;
        return event;
    }

    /**
     * Inserts a new, not archived row with Date_passed 1 and returns its ID. The event's own id is
     * left as it was.
     */
    public long addEvent(Event event) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "INSERT INTO Event88"
                + " (Name,Date,HasDate,Status,Gift_count,Budget,Recurring,Photo,Archived,Recipient_count,Date_passed)"
                + " VALUES (?,?,?,?,?,?,?,?,0,?,1)";
        Log.d("EventRepository", "Add event query: " + query);
        SQLiteStatement insertStmt = db.compileStatement(query);
        insertStmt.bindString(1, event.getName());
        insertStmt.bindString(2, event.date);
        insertStmt.bindLong(3, event.hasDate);
        insertStmt.bindLong(4, event.status);
        insertStmt.bindLong(5, event.giftCount);
        insertStmt.bindLong(6, event.budget);
        insertStmt.bindLong(7, event.recurring ? 1 : 0);

        // A missing photo is stored as an empty blob rather than NULL.
        if(event.getPhoto() != null) {
            insertStmt.bindBlob(8, event.getPhoto());
        } else {
            insertStmt.bindBlob(8, new byte[0]);
        }
        insertStmt.bindLong(9, event.recipientCount);
        return insertStmt.executeInsert();
    }

    public void updateEvent(Event event) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE Event88 SET Name = ?, Date = ?, HasDate = ?, Budget = ?,"
                + " Recurring = ?, Recipient_count = ?";
        int idIndex = 7;

        // Without a photo the Photo assignment is left out, so the stored photo is kept.
        if(event.getPhoto() != null) {
            query = query + ", Photo = ?";
            idIndex = 8;
        }
        query = query + " WHERE ID = ?";

        db.beginTransaction();
        SQLiteStatement updateStmt = db.compileStatement(query);
        updateStmt.bindString(1, event.getName());
        updateStmt.bindString(2, event.date);
        updateStmt.bindLong(3, event.hasDate);
        updateStmt.bindLong(4, event.budget);
        updateStmt.bindLong(5, event.recurring ? 1 : 0);
        updateStmt.bindLong(6, event.recipientCount);
        if(event.getPhoto() != null) {
            updateStmt.bindBlob(7, event.getPhoto());
        }
        updateStmt.bindLong(idIndex, event.getId());

        int numRowsAffected = updateStmt.executeUpdateDelete();
        Log.d("EventRepository", "updating event (ID: " + event.getId() + ")");
        Log.d("EventRepository", "Running updateEvent query: " + query);
        Log.d("EventRepository", "Number of rows affected: " + numRowsAffected);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * The ID must exist. With no matching row the cursor stays before the first row and readEvent
     * throws.
     */
    public Event getEvent(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT * FROM Event88 WHERE ID = ?",
                new String[] {String.valueOf(id)})) {
            cursor.moveToFirst();
            return readEvent(cursor);
        }
    }

    public String getEventName(long id) {
        SQLiteStatement stmt = this.getReadableDatabase()
                .compileStatement("SELECT Name FROM Event88 WHERE ID = ?");
        stmt.bindLong(1, id);
        return stmt.simpleQueryForString();
    }

    public long getEventBudget(long id) {
        SQLiteStatement stmt = this.getReadableDatabase()
                .compileStatement("SELECT Budget FROM Event88 WHERE ID = ?");
        stmt.bindLong(1, id);
        return stmt.simpleQueryForLong();
    }

    public long getEventCount() {
        SQLiteStatement stmt = this.getReadableDatabase()
                .compileStatement("SELECT COUNT(*) FROM Event88");
        return stmt.simpleQueryForLong();
    }

    /**
     * Events not archived, soonest date first. The caller owns the returned cursor.
     */
    public Cursor getUpcomingEvents() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("SELECT * FROM Event88 WHERE Archived = 0 ORDER BY Date ASC", null);
    }

    /**
     * Archived events, latest date first. The caller owns the returned cursor.
     */
    public Cursor getPastEvents() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("SELECT * FROM Event88 WHERE Archived = 1 ORDER BY Date DESC", null);
    }

    /**
     * For the drawer: ID, Name, HasDate and the whole days from today to Date, of the events not
     * archived, soonest date first.
     */
    public Cursor getEvents() {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT ID, Name, HasDate,"
                + " CAST(julianday(Date) - julianday(date('now', 'localtime')) AS INTEGER)"
                + " FROM Event88 WHERE Archived = 0 ORDER BY Date ASC";
        return db.rawQuery(query, null);
    }

    /**
     * The first event not archived whose date is before today (yyyy-MM-dd) and whose Date_passed
     * flag is still 1. With none, reading the empty cursor throws
     * CursorIndexOutOfBoundsException.
     */
    public Event getPassedEvent(String today) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM Event88 WHERE Archived = 0 AND HasDate = 1"
                + " AND Date < ? AND Date_passed = 1";
        Log.d("EventRepository", "Running getPassedEvent query: " + query);
        try (Cursor cursor = db.rawQuery(query, new String[] {today})) {
            cursor.moveToFirst();
            return readEvent(cursor);
        }
    }

    void clearDatePassed(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE Event88 SET Date_passed = 0 WHERE ID = ?", new Object[] {id});
    }

    /**
     * Only the event row; its gifts are archived by GiftDatabase.setArchived.
     */
    void setArchived(long id, boolean archived) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE Event88 SET Archived = ? WHERE ID = ?", new Object[] {archived ? 1 : 0, id});
    }

    /**
     * Deletes the event row, then its recipients and its gifts.
     */
    void deleteEvent(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM Event88 WHERE ID = ?", new Object[] {id});
        Log.d("EventRepository", "Deleted event " + id);

        new RecipientDatabase(context).deleteRecipientsInList(id);
        new GiftDatabase(context).deleteGiftsForEvent(id);
    }

}
