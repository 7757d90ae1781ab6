/*
 * Stores gift recipients in one SQLite table, each row tied to a list through List_ID. The table
 * is created at schema version 5, and older databases get the Picture column on upgrade. Inserts
 * and updates bind the name and picture as statement parameters, while numeric fields are written
 * into the SQL text. Reads return a Recipient, a bare name, per-list totals or an open Cursor.
 * Deleting one recipient also removes its gifts through GiftDatabase, using the Context kept at
 * construction.
 */
package bralalin.gifttracker;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

public class RecipientDatabase extends SQLiteOpenHelper {
    /**
     * Kept so deleteRecipient can open a GiftDatabase on the same Context.
     */
    Context context;

    public RecipientDatabase(Context context) {
        // The database is named after the table, and raising the version number above 5 makes
        // Android call onUpgrade with the old number.
        super(context, "Recipien88", null, 5);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Fresh installs get Picture here, so onUpgrade only adds it for older databases.
        // getRecipient reads columns by position (List_ID 1, Name 2, Budget 3, Target_Gift_Count
        // 4, Picture 5), so keep this order.
        String query = "CREATE TABLE " + "Recipien88" + " (" + "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "List_ID INTEGER, " + "Name TEXT, " +
                "Budget INTEGER, " + "Target_Gift_Count INTEGER, " +
                "Picture BLOB) ";
        Log.d("RecipientDatabase", "Creating table query: " + query);
        db.execSQL(query);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only databases created below version 5 lack Picture; a database created at version 5
        // already has it from onCreate and never reaches this path.
        if(oldVersion < 5) {
            String query = "ALTER TABLE " + "Recipien88" + " ADD COLUMN Picture BLOB";
            db.execSQL(query);
        }
    }

    /**
     * COUNT(*) always yields one row, so a list with no recipients gives 0, and simpleQueryForLong
     * reads that row's first column.
     */
    public long countRecipientsInList(long listId) {
        String countQuery = "SELECT COUNT(*) FROM " + "Recipien88" + " " +
                "WHERE List_ID = " + listId;
        SQLiteStatement stmt = this.getReadableDatabase().compileStatement(countQuery);
        long count = stmt.simpleQueryForLong();
        return count;

    }

    /**
     * Adds Budget over the list's rows, e.g. budgets 20 and 35 give 55.
     */
    public long getTotalBudgetInList(long listId) {
        String countQuery = "SELECT SUM(Budget) FROM " + "Recipien88" + " " +
                "WHERE List_ID = " + listId;
        SQLiteStatement stmt = this.getReadableDatabase().compileStatement(countQuery);
        long count = stmt.simpleQueryForLong();

        return count;
    }

    /**
     * Build and execute an insert recipient statement
     *  @param info
     *            the recipient to add
     */
    public long addRecipient(Recipient info ) {
        // Name and picture go in as bound parameters 1 and 2, while the list ID, budget and target
        // count are written into the SQL text. Returns the new row ID, or -1 when the insert
        // fails.
        SQLiteDatabase db = this.getWritableDatabase();

        long listId = info.eventId;
        String recipName = info.name;

        String query;

        query = "INSERT INTO " + "Recipien88" + " " +
                "(List_ID,Name,Budget,Target_Gift_Count,Picture)" +
                "VALUES (" + listId + ",?," + info.budget + "," + info.targetGiftCount + ",?)";

        Log.d("RecipientDatabase", "AddData Query: " + query);
        SQLiteStatement insertStmt = db.compileStatement(query);
        insertStmt.bindString(1, recipName);

        if(info.getPhoto() != null) {
            insertStmt.bindBlob(2, info.getPhoto());
        } else {
            // A missing photo is stored as a zero-length blob rather than SQL NULL.
            insertStmt.bindBlob(2, new byte[0]); // bind an empty picture
        }

        Log.d("RecipientDatabase", "Bind String 1: " + recipName);

        long newId = insertStmt.executeInsert();
        return newId; // return new recipient ID
    }

    public Recipient getRecipient(long id) {
        // get info for a single recipient
        SQLiteDatabase db = this.getWritableDatabase();

        // The column positions read below follow the CREATE TABLE order in onCreate. If no row has
        // this ID, moveToFirst leaves the cursor off any row and the reads throw.
        String query = "SELECT * FROM " + "Recipien88" + " WHERE ID=" + id;
        Log.d("RecipientDatabase", "Running getRecipient(" + id + ") query: " + query);
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        long listId = cursor.getLong(1);
        String name = cursor.getString(2);
        int budget = (int) cursor.getLong(3);
        int target = (int) cursor.getLong(4);
        byte[] pictureBytes = cursor.getBlob(5);
        cursor.close();

        Recipient recipient = new Recipient(id, listId, name);
        recipient.budget = budget;
        recipient.targetGiftCount = target;
        recipient.setPhoto(pictureBytes);

        Log.d("RecipientDatabase", "Returning recipient " + id + " - budget: " + budget);

        return recipient;
    }

    public String getRecipientName(long recipientId) {
        // just return the recipient name as a String
        try{
            // Any exception, including no row for the ID, yields a single space rather than null.
            // The try-with-resources closes the cursor on both paths.
            SQLiteDatabase db = this.getWritableDatabase();
            String query = "SELECT Name FROM " + "Recipien88" + " WHERE ID=" + recipientId;
            Log.d("RecipientDatabase", "Running getRecipientName(" + recipientId + ") query: " + query);
            try (Cursor cursor = db.rawQuery(query, null)) {
                cursor.moveToFirst();
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Log.d("RecipientDatabase", "Cannot get recip name, returning a space");
            return " ";
        }

    }

    /**
     * Delete a recipient and the gifts stored for it
     *
     * @param recipientId
     */
    void deleteRecipient(long recipientId) {
        // deletes a single recipient
        String query = "DELETE FROM " + "Recipien88" + " WHERE ID = '" + recipientId + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(query);

        // After the recipient row is gone, its gifts are removed through a separate GiftDatabase
        // helper.
        GiftDatabase gDB = new GiftDatabase(context);
        gDB.deleteGiftsForRecipient(recipientId);
    }

    /**
     * delete all recipients in a list
     * @param listId
     */
    void deleteRecipientsInList(long listId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every recipient with this List_ID in one statement; no GiftDatabase call is made
        // here.
        String query = "DELETE FROM " + "Recipien88" + " WHERE List_ID=" + listId;
        db.execSQL(query);
        Log.d("RecipientDatabase", "Delete query: " + query);
    }

    /**
     * Returns all recipients in a list.
     *
     * @return A Cursor over the matching rows
     */
    public Cursor getRecipientsInList(long listId) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sqlQuery = "SELECT * FROM " + "Recipien88" + " WHERE List_ID = " + listId;
        // The Cursor is returned open, so the caller owns it and must close it; its columns follow
        // onCreate order.
        Cursor data = db.rawQuery(sqlQuery, null);
        return data;
   }


    public void updateRecipient(Recipient recipient) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE " + "Recipien88" + " SET Name =?," +
                "Budget = " + recipient.getBudget() + "," +
                "Target_Gift_Count = " + recipient.getTargetGiftCount();

        // Picture is set only when a photo is present, so a null photo leaves the stored picture
        // unchanged, and parameter 2 exists only in that case.
        if(recipient.getPhoto() != null) {
            query = query + ",Picture=?";
        }

        // SQLite converts the quoted ID to an integer when comparing it with the INTEGER key, so
        // it still matches.
        query = query + " WHERE ID = '" + recipient.getId() + "'";

        db.beginTransaction();
        SQLiteStatement updateStmt = db.compileStatement(query);
        updateStmt.bindString(1,recipient.getName());
        if(recipient.getPhoto() != null) {
            updateStmt.bindBlob(2, recipient.getPhoto());
        }

        // Returns the number of rows changed, which is 0 when no row has the ID; that count is
        // only logged.
        int numRowsAffected = updateStmt.executeUpdateDelete();
        Log.d("RecipientDatabase", "updating recip (ID: " + recipient.getId() + ")");
        Log.d("RecipientDatabase", "Running updateListInfo query: " + query);
        Log.d("RecipientDatabase", "Number of rows affected: " + numRowsAffected);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

}
