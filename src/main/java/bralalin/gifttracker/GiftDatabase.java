/*
 * Stores gifts in one SQLite table and turns rows back into Gift objects by fixed column position.
 * Writes and filters build their SQL by concatenating numeric ids and codes, and bind only the
 * name, note and photo as parameters. Count and total methods each run a single-value query
 * through simpleQueryForLong. A price is stored as two integer columns, Price for pounds and Pence
 * for pence, and the totals add them back together as a double. Status 0 rows are treated as still
 * to buy, and status 1 or 2 rows as bought.
 */
package bralalin.gifttracker;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

import bralalin.gifttracker.view.Price;

public class GiftDatabase extends SQLiteOpenHelper {

    public GiftDatabase(Context context) {
        // The same string is the database file name and, in every query below, the table name.
        // Version 7 makes onUpgrade add the Photo and Pence columns to older files.
        super(context, "G8ft88", null, 7);

    }


    /**
     * The cursor must still be before its first row, as a fresh rawQuery cursor is, so that
     * moveToNext visits every row. An empty result gives an empty list. The cursor is closed here,
     * so callers must not reuse it.
     */
    private ArrayList<Gift> toGiftList(Cursor cursor) {
        ArrayList<Gift> mList = new ArrayList<>();
        while (cursor.moveToNext()) {
            mList.add(readGift(cursor));
        }
        cursor.close();
        return mList;
    }

    private Gift readGift(Cursor cursor)
    {
        // The positions follow the column order in onCreate: ID 0, Recipient_id 1, Name 2, Price
        // 3, Shipping_time 4, status 5, URL 6, Notes 7, EvID 8, Archived 9, Photo 10, Pence 11.
        // Traced: status is 5, EvID is 5+3=8, notes is 8-1=7, archived 9, image 10, pence 11.
        // onUpgrade appends Photo and then Pence, so upgraded tables keep 10 and 11 too.
        // Reordering the CREATE TABLE columns breaks every read.
        final int giftIdIndex = 0;
        final int recipientIdIndex = giftIdIndex + 1;
        final int nameIndex = recipientIdIndex + 1;
        final int priceIndex = nameIndex + 1;
        final int shiptimeIndex = priceIndex + 1;
        final int statusIndex = shiptimeIndex + 1;
        final int evIDIndex = statusIndex + 3;
        final int noteIndex = evIDIndex  - 1;
        final int archivedIndex = evIDIndex + 1;
        final int imageIndex = archivedIndex + 1;
        final int penceIndex = imageIndex + 1;
        long ourGiftID = cursor.getLong(giftIdIndex);
        long ourRecID = cursor.getLong(recipientIdIndex);
        String ourName = cursor.getString(nameIndex);
        int ourPrice = cursor.getInt(priceIndex);
        int ourPence = cursor.getInt(penceIndex);
        int ourStatus = cursor.getInt(statusIndex);
        String ourNote = cursor.getString(noteIndex);
        long ourEvID = cursor.getLong(evIDIndex);
        int ourArchived = cursor.getInt(archivedIndex);
        byte[] image = cursor.getBlob(imageIndex);
        // Pounds and pence are read from separate columns and combined into one Price.
        Price price = new Price(ourPrice,ourPence);
        Gift ourGift = new Gift(ourGiftID, ourRecID, ourName, price, ourStatus, ourNote, ourEvID);
        // The stored blob may be empty, because insertGift writes an empty array when there is no
        // image.
        ourGift.setImageBytes(image);
        Log.d("GiftDatabase", "Adding gift to listview: " + ourGift.getTitle());
        return ourGift;
    }

    /**
     * Numeric fields go straight into the SQL text. Name, note and photo are bound in the order of
     * their ? marks: 1 Name, 2 Notes, 3 Photo. Every new row starts with Archived 0. The result is
     * the new row id from executeInsert.
     */
    public long insertGift(Gift gift)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        long ourRecipID = gift.getRecipientId();
        String ourName  = gift.getTitle();
        int ourPrice = gift.getPrice().getPounds();
        int ourPence = gift.getPrice().getPence();
        int ourBudget = gift.getBudget();
        int ourStatus = gift.getStatus();
        String ourNote = gift.getNote();
        long ourEvID = gift.getEventId();
        String ourQuery = "INSERT INTO G8ft88"
                +" (Recipient_id"
                +",Name"
                +",Price"
                +",Pence"
                +",status"
                +",Notes"
                +",EvID"
                +",Archived"
                +",Photo)"
                +"VALUES"
                +" ("+ourRecipID
                +",?" // ourName
                +","+ourPrice
                +","+ourPence
                +","+ourStatus
                +",?" // ourNote
                +","+ourEvID
                +",0"
                +",?)";
        Log.d("GiftDatabase", "add gift query: " + ourQuery);
        SQLiteStatement statement = db.compileStatement(ourQuery);
        // bindString throws on a null value, so the gift's title and note must not be null.
        statement.bindString(1, ourName);
        statement.bindString(2, ourNote);

        if(gift.getImageBytes() != null)
        {
            statement.bindBlob(3, gift.getImageBytes());
        }
        else
        {
            // bindBlob does not accept null, so a gift with no image stores an empty blob.
            statement.bindBlob(3, new byte[0]);
        }
        return statement.executeInsert();

    }

    /**
     * Matches on EvID, not ID, so the id passed is an event id and every gift of that event is
     * flagged together. The value is written as 1 for archived and 0 otherwise.
     */
    void setArchived(long ID, boolean archived) {
        SQLiteDatabase db = this.getWritableDatabase();
        int ourArch = archived?1:0;
        String query = "UPDATE G8ft88"
                +" SET Archived"
                +" ="+ourArch +" WHERE "
                +"EvID"
                +" = '"+ID + "'";

        db.execSQL(query);

    }


    /**
     * Counts every gift of the recipient, whatever its status. The result is 0 when there are
     * none.
     */
    public long countForRecipient(long recipientID)
    {
        String our_query
                = "SELECT COUNT(*) FROM G8ft88"
                +" WHERE Recipient_id = "+recipientID;

        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteStatement count = db.compileStatement(our_query);
        return count.simpleQueryForLong();

    }

    public long countForEvent(long EvID)
    {
        String our_query
                = "SELECT COUNT(*) FROM G8ft88"
                +" WHERE EvID = "+EvID;

        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteStatement count = db.compileStatement(our_query);

        return count.simpleQueryForLong();

    }


    /**
     * Only status 0 rows are counted, so bought and wrapped gifts of the event are left out.
     */
    public long countToBuyForEvent(long evID)
    {
        String our_query
                = "SELECT COUNT(*) FROM G8ft88"
                +" WHERE status = 0"
                +" AND EvID = "+evID;

        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteStatement count = db.compileStatement(our_query);

        return count.simpleQueryForLong();

    }

    /**
     * This is the recipient version of countToBuyForEvent, again counting only status 0 rows.
     */
    public long countToBuyForRecipient(long ID)
    {
        String our_query
                = "SELECT COUNT(*) FROM G8ft88"
                +" WHERE status = 0"
                +" AND Recipient_id = "+ID;

        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteStatement count = db.compileStatement(our_query);

        return count.simpleQueryForLong();

    }

    /**
     * Removes one row by its primary key.
     */
    void deleteGift(long ID) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "DELETE FROM G8ft88 WHERE ID = '"+ID + "'";

        db.execSQL(query);

    }

    /**
     * Removes all gifts linked to the event id in one statement.
     */
    void deleteGiftsForEvent(long evID) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "DELETE FROM G8ft88"
                +" WHERE EvID=" + evID;
        db.execSQL(query);
        Log.d("GiftDatabase", "Delete query: " + query);
    }

    /**
     * Removes all gifts of the recipient. GiftDialogs calls it after deleting the recipient
     * itself.
     */
    public void deleteGiftsForRecipient(long ID) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "DELETE FROM G8ft88 WHERE Recipient_id=" + ID;

        db.execSQL(query);
        Log.d("GiftDatabase", "Delete query: " + query);

    }

    /**
     * Returns the recipient's status 0 gifts as a list, empty if there are none.
     */
    public ArrayList<Gift> getToBuyForRecipient(long recipientID)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM G8ft88"
                + " WHERE Recipient_id="+recipientID
                +" AND status=0",null);
        return toGiftList(cursor);

    }

    public ArrayList<Gift> getGiftsForRecipient(long recipientID)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM G8ft88"
                + " WHERE Recipient_id = "+recipientID;
        Log.d("GiftDatabase", "Returning all gifts for recipient id: " + recipientID);
        Cursor cursor = db.rawQuery(query, null);
        return toGiftList(cursor);

    }

    /**
     * Gives the to-buy list across all events, leaving out gifts whose Archived flag was set by
     * setArchived.
     */
    public ArrayList<Gift> getToBuyUnarchived() {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM "
                +"G8ft88"
                + " WHERE status=0"
                + " AND Archived=0";
        Log.d("GiftDatabase", "Gifts to buy for ALL query: " + query);
        Cursor cursor = db.rawQuery(query, null);
        return toGiftList(cursor);
    }

    /**
     * Expects a row with this ID to exist, because readGift reads straight from the position
     * moveToFirst lands on. The try-with-resources closes the cursor after the Gift is built.
     */
    public Gift getGift(long ID) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM G8ft88 WHERE ID="+ID;
        try (Cursor cursor = db.rawQuery(query, null)) {
            cursor.moveToFirst();
            return readGift(cursor);
        }
    }

    /**
     * The column order here is what readGift's fixed positions rely on.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String createTable = "CREATE TABLE G8ft88"
                + " (ID INTEGER PRIMARY KEY AUTOINCREMENT"
                + ", Recipient_id INTEGER"
                + ", Name TEXT"
                + ", Price INTEGER"
                + ", Shipping_time INTEGER"
                + ", status INTEGER"
                + ", URL TEXT"
                + ", Notes TEXT"
                + ", EvID INTEGER"
                + ", Archived INTEGER"
                + ", Photo BLOB"
                + ", Pence INTEGER) ";
        db.execSQL(createTable);
        Log.d("GiftDatabase", "Creating Table: " + createTable);
    }

    /**
     * The checks are cumulative and not exclusive. A version 5 file gets Photo and then Pence, a
     * version 6 file gets only Pence, and the order keeps Pence as the last column.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        if(oldVersion < 6) {
            String addCol = "ALTER TABLE G8ft88"
                    + " ADD COLUMN Photo BLOB";
            sqLiteDatabase.execSQL(addCol);
        }
        if(oldVersion < 7) {
            String addCol = "ALTER TABLE G8ft88"
                    + " ADD COLUMN Pence INTEGER";
            sqLiteDatabase.execSQL(addCol);
        }

    }

    public ArrayList<Gift> getToBuyForEvent(long evID)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM G8ft88"
                + " WHERE status=0"
                + " AND EvID="+evID;
        Log.d("GiftDatabase", "Gifts to buy for event query: " + query);
        Cursor cursor = db.rawQuery(query, null);
        return toGiftList(cursor);
    }

    public ArrayList<Gift> getToBuyForRecipientLog(long recipientID)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM G8ft88"
                + " WHERE status=0"
                + " AND Recipient_id="+recipientID;
        Log.d("GiftDatabase", "Gifts to buy for event query: " + query);
        Cursor cursor = db.rawQuery(query, null);
        return toGiftList(cursor);
    }

    /**
     * Pounds and pence are summed separately and then combined, so pence totals over 100 carry
     * through the division. Example: prices 12.50 and 3.75 give 15 pounds and 125 pence, so 15 +
     * 1.25 = 16.25.
     */
    public double getTotalToBuyForRecipient(long recipientID)
    {
        String poundsQuery = "SELECT SUM(Price) FROM G8ft88"
                +" WHERE Recipient_id = "+ recipientID
                +" AND status = 0";
        String penceQuery = "SELECT SUM(Pence) FROM G8ft88"
                +" WHERE Recipient_id = "+ recipientID
                +" AND status = 0";
        SQLiteDatabase db = this.getReadableDatabase();
        long pounds = db.compileStatement(poundsQuery).simpleQueryForLong();
        long pence = db.compileStatement(penceQuery).simpleQueryForLong();
        db.close();
        return ((double) pounds + ((double) pence / 100));

    }

    /**
     * status > 0 counts any non-zero status, while getTotalBoughtForRecipient accepts only 1 or 2.
     */
    public double getTotalBoughtForEvent(long EvID)
    {
        String pounds = "SUM(Price)";
        String pence = "SUM(Pence)";
        String notToBuy = "0";
        String poundsQuery = "SELECT "+ pounds +" FROM G8ft88"
                +" WHERE EvID = "+ EvID
                +" AND status > "+ notToBuy;
        String penceQuery = "SELECT "+ pence +" FROM G8ft88"
                +" WHERE EvID = "+ EvID
                +" AND status > "+ notToBuy;
        SQLiteDatabase db = this.getReadableDatabase();
        long totalPounds = db.compileStatement(poundsQuery).simpleQueryForLong();
        long totalPence = db.compileStatement(penceQuery).simpleQueryForLong();
        return ((double) totalPounds + ((double) totalPence / 100));

    }

    /**
     * Combines bought pounds and pence in the same way as getTotalToBuyForRecipient, limited to
     * status 1 or 2.
     */
    public double getTotalBoughtForRecipient(long recipID)
    {
        String poundsQuery = "SELECT SUM(Price) FROM G8ft88"
                +" WHERE Recipient_id = "+ recipID
                +" AND (status = 1"
                +" OR status = 2)";
        String penceQuery = "SELECT SUM(Pence) FROM G8ft88"
                +" WHERE Recipient_id = "+ recipID
                +" AND (status = 1"
                +" OR status = 2)";
        SQLiteDatabase db = this.getReadableDatabase();
        long pounds = db.compileStatement(poundsQuery).simpleQueryForLong();
        long pence = db.compileStatement(penceQuery).simpleQueryForLong();
        db.close();
        return ((double)pounds + ((double)pence / 100));

    }

    /**
     * The Photo column is set only when the gift holds image bytes, so a null image keeps the
     * photo already stored. Placeholder 3 then exists only in that case, which is why the bind
     * below checks the same condition. Name and note are bound and must be non-null.
     */
    public void updateGift(Gift gift) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE G8ft88"
                 + " SET Name"
                                    + " =?"
                          + ",Price"
                                    +" = "+ gift.getPrice().getPounds()
                          + ",Pence"
                                    + " = "+ gift.getPrice().getPence()
                          + ",status"
                                    +" = "+gift.getStatus()
                          + ",Notes"
                                    + " =?";

        if(gift.getImageBytes() != null)
        {
            query += ",Photo=?";
        }
        // The row is chosen by gift id, and rows_affected below shows whether that id was found.
        query += " WHERE ID = '" + gift.getGiftId() + "'";
        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement(query);
        statement.bindString(1, gift.getTitle());

        statement.bindString(2, gift.getNote());

        if(gift.getImageBytes() != null)
        {
            statement.bindBlob(3, gift.getImageBytes());
        }
        int rows_affected = statement.executeUpdateDelete();
        Log.d("GiftDatabase", "updating gift (ID: " + gift.getGiftId() + ")");
        Log.d("GiftDatabase", "Running updateListInfo query: " + query);
        Log.d("GiftDatabase", "Number of rows affected: " + rows_affected);


        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * Writes only the status column for one gift. The adapter calls it with 0, 1 or 2 from the
     * status buttons.
     */
    void setGiftStatus(long ID, int status) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE G8ft88"
                              +" SET status = "+status
                                      +" WHERE ID = '"+ID + "'";
        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement(query);
        int rows_affected = statement.executeUpdateDelete();
        Log.d("GiftDatabase", "updating gift (ID: " + ID + ") status to "+status);
        Log.d("GiftDatabase", "Running updateListInfo query: " + query);
        Log.d("GiftDatabase", "Number of rows affected: " + rows_affected);


        db.setTransactionSuccessful();
        db.endTransaction();
    }

}
