/*
 * Stores the blacklist, the whitelist and the block log in one SQLite database, reached through a
 * single shared helper. Phones and whitelist entries are plain rows. A log row points at a phones
 * row by id, a message row points at its log by id, and an optional URL row points at its message.
 * Nothing is removed: deletes set a deleted flag to 1, and the list queries keep only rows where
 * it is 0. addLog writes the chain phone, log, message, URL in that order, and getAllLogs reads
 * logs back through a join plus one message lookup per row.
 */
package org.oblarex.blacklist.Handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.oblarex.blacklist.Model.BlockLogEntry;
import org.oblarex.blacklist.Model.IListItem;
import org.oblarex.blacklist.Model.Message;
import org.oblarex.blacklist.Model.PhoneNumber;
import org.oblarex.blacklist.Model.WhiteListedPhoneNumber;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Shared instance, replaced whenever getInstance is called with a context different from the
     * one last stored in mContext.
     */
    private static DatabaseHandler databaseHandler;
    /**
     * Context of the most recently built helper; the normalising list methods also use it to reach
     * PhoneHelper.
     */
    private static Context mContext;
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, and onUpgrade must
     * then bring every older version up to this schema.
     */
    private static final int DATABASE_VERSION = 3;

    private static final String DATABASE_NAME = "blacklist";

    private static final String TABLE_PHONES = "phones";
    private static final String TABLE_WHITELIST = "whitelist";
    private static final String TABLE_LOGS = "logs";
    private static final String TABLE_MESSAGES = "messages";
    private static final String TABLE_MESSAGE_URLS = "message_urls";

    private static final String KEY_PHONES_ID = "id";
    private static final String KEY_PHONES_PHONE = "phone";
    private static final String KEY_PHONES_DATE = "date";
    private static final String KEY_PHONES_TYPE = "type";
    private static final String KEY_PHONES_DELETED = "deleted";

    private static final String KEY_WHITELIST_ID = "id";
    private static final String KEY_WHITELIST_PHONE = "phone";
    private static final String KEY_WHITELIST_DATE = "date";
    private static final String KEY_WHITELIST_TYPE = "type";
    private static final String KEY_WHITELIST_DELETED = "deleted";

    private static final String KEY_LOGS_DATE = "date";
    private static final String KEY_LOGS_ID = "id";
    private static final String KEY_LOGS_PHONE_ID = "phone";
    private static final String KEY_LOGS_TYPE = "type";
    private static final String KEY_LOGS_DELETED = "deleted";

    private static final String KEY_MESSAGES_ID = "id";
    private static final String KEY_MESSAGES_MESSAGE = "message";
    private static final String KEY_MESSAGES_LOG_ID = "log";
    private static final String KEY_MESSAGES_DELETED = "deleted";

    private static final String KEY_MESSAGE_URLS_ID = "id";
    private static final String KEY_MESSAGE_URLS_MESSAGE_URL = "url";
    private static final String KEY_MESSAGE_URLS_MESSAGE_ID = "message_id";
    private static final String KEY_MESSAGE_URLS_MESSAGE_DELETED = "deleted";

    /**
     * Contexts are compared with equals against the last one stored, so alternating between two
     * contexts builds a new helper on each switch; synchronized stops two threads from both
     * building one at once.
     */
    public synchronized static DatabaseHandler getInstance(Context context){
        if(databaseHandler == null || !context.equals(mContext)){
            databaseHandler = new DatabaseHandler(context);
        }
        return databaseHandler;
    }

    /**
     * Private so instances come only from getInstance; SQLiteOpenHelper opens nothing here, and
     * the database is created or upgraded on the first getReadableDatabase or getWritableDatabase
     * call.
     */
    private DatabaseHandler(Context context) {
        super (context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Positional %n$s arguments fill in the table and column names; the phones columns are id,
        // phone, type, date and deleted, with type and deleted defaulting to 0.
        String CREATE_PHONES_TABLE = String.format("CREATE TABLE %1$s (%2$s INTEGER PRIMARY KEY,%3$s TEXT, %4$s NUMERICAL DEFAULT 0, %5$s TEXT, %6$s NUMERICAL DEFAULT 0);",
                                    TABLE_PHONES,
                                    KEY_PHONES_ID,
                                    KEY_PHONES_PHONE,
                                    KEY_PHONES_TYPE,
                                    KEY_PHONES_DATE,
                                    KEY_PHONES_DELETED);

        // Log rows keep the phones row id in the phone column, the date as text and the block type
        // as a number.
        String CREATE_LOGS_TABLE = String.format("CREATE TABLE %1$s (%2$s INTEGER PRIMARY KEY,%3$s NUMBER,%4$s TEXT, %5$s NUMBER, %6$s NUMERICAL DEFAULT 0);",
                                        TABLE_LOGS,
                                        KEY_LOGS_ID,
                                        KEY_LOGS_PHONE_ID,
                                        KEY_LOGS_DATE,
                                        KEY_LOGS_TYPE,
                                        KEY_LOGS_DELETED);

        // Each message row links back to its log through the log column, which getMessage matches
        // on.
        String CREATE_MESSAGES_TABLE = String.format("CREATE TABLE %1$s (%2$s INTEGER PRIMARY KEY,%3$s TEXT, %4$s NUMBER, %5$s NUMERICAL DEFAULT 0);",
                                        TABLE_MESSAGES,
                                        KEY_MESSAGES_ID,
                                        KEY_MESSAGES_MESSAGE,
                                        KEY_MESSAGES_LOG_ID,
                                        KEY_MESSAGES_DELETED);

        // URL rows link to their message through message_id.
        String CREATE_MESSAGE_URLS_TABLE = String.format("CREATE TABLE %1$s (%2$s INTEGER PRIMARY KEY,%3$s TEXT, %4$s NUMBER, %5$s NUMERICAL DEFAULT 0);",
                TABLE_MESSAGE_URLS,
                KEY_MESSAGE_URLS_ID,
                KEY_MESSAGE_URLS_MESSAGE_URL,
                KEY_MESSAGE_URLS_MESSAGE_ID,
                KEY_MESSAGE_URLS_MESSAGE_DELETED);

        String CREATE_WHITELIST_TABLE = String.format("CREATE TABLE %1$s (%2$s INTEGER PRIMARY KEY,%3$s TEXT, %4$s NUMERICAL DEFAULT 0, %5$s TEXT, %6$s NUMERICAL DEFAULT 0);",
                TABLE_WHITELIST,
                KEY_WHITELIST_ID,
                KEY_WHITELIST_PHONE,
                KEY_WHITELIST_TYPE,
                KEY_WHITELIST_DATE,
                KEY_WHITELIST_DELETED);

        // Runs only for a fresh install, so all five tables are built here at the current version.
        db.execSQL(CREATE_PHONES_TABLE);
        db.execSQL(CREATE_LOGS_TABLE);
        db.execSQL(CREATE_MESSAGES_TABLE);
        db.execSQL(CREATE_MESSAGE_URLS_TABLE);
        db.execSQL(CREATE_WHITELIST_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 databases lack message_urls, so it is created first; versions 1 and 2 both
        // lack the whitelist, which is created below in either case. Because newVersion is 3,
        // oldVersion here is always 1 or 2.
        if(oldVersion == 1)
        {
            String CREATE_MESSAGE_URLS_TABLE = String.format("CREATE TABLE %1$s (%2$s INTEGER PRIMARY KEY,%3$s TEXT, %4$s NUMBER, %5$s NUMERICAL DEFAULT 0);",
                    TABLE_MESSAGE_URLS,
                    KEY_MESSAGE_URLS_ID,
                    KEY_MESSAGE_URLS_MESSAGE_URL,
                    KEY_MESSAGE_URLS_MESSAGE_ID,
                    KEY_MESSAGE_URLS_MESSAGE_DELETED);
            db.execSQL(CREATE_MESSAGE_URLS_TABLE);
        }

        String CREATE_WHITELIST_TABLE = String.format("CREATE TABLE %1$s (%2$s INTEGER PRIMARY KEY,%3$s TEXT, %4$s NUMERICAL DEFAULT 0, %5$s TEXT, %6$s NUMERICAL DEFAULT 0);",
                TABLE_WHITELIST,
                KEY_WHITELIST_ID,
                KEY_WHITELIST_PHONE,
                KEY_WHITELIST_TYPE,
                KEY_WHITELIST_DATE,
                KEY_WHITELIST_DELETED);
        db.execSQL(CREATE_WHITELIST_TABLE);
    }

    /**
     * Returns active blacklist entries as items built from id, phone and date; rows with deleted =
     * 1 are skipped, and an empty table gives an empty list because moveToFirst returns false.
     */
    public List<IListItem> getAllPhones() {
        List<IListItem> phoneList = new ArrayList<IListItem>();
        // Select All Query
        String selectQuery = String.format("SELECT %1$s, %2$s, %3$s FROM phones WHERE deleted = 0",KEY_PHONES_ID,KEY_PHONES_PHONE,KEY_PHONES_DATE);

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                PhoneNumber item = new PhoneNumber(cursor.getInt(0),cursor.getString(1),cursor.getString(2));
                // Adding item to list
                phoneList.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();

        // return phone list
        return phoneList;
    }

    /**
     * Each stored number goes through PhoneHelper.getInternational and then loses every character
     * that is not a letter or digit, so a result such as '+12 345-678' becomes '12345678'.
     */
    public List<String> getAllPhonesList() {
        List<String> phoneList = new ArrayList<String>();
        // Select All Query
        String selectQuery = String.format("SELECT %1$s FROM phones WHERE deleted = 0",KEY_PHONES_PHONE);

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                phoneList.add(PhoneHelper.getInstance(mContext).getInternational(cursor.getString(0)).replaceAll("[^\\p{L}0-9]+", ""));
            } while (cursor.moveToNext());
        }

        cursor.close();

        // return phone list
        return phoneList;
    }

    /**
     * Same normalisation as getAllPhonesList, applied to the active whitelist rows.
     */
    public List<String> getAllWhitelistedList() {
        List<String> phoneList = new ArrayList<String>();
        // Select All Query
        String selectQuery = String.format("SELECT %1$s FROM whitelist WHERE deleted = 0",KEY_WHITELIST_PHONE);

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                phoneList.add(PhoneHelper.getInstance(mContext).getInternational(cursor.getString(0)).replaceAll("[^\\p{L}0-9]+", ""));
            } while (cursor.moveToNext());
        }

        cursor.close();

        // return phone list
        return phoneList;
    }


    /**
     * Whitelist counterpart of getAllPhones, building WhiteListedPhoneNumber items from id, phone
     * and date.
     */
    public List<IListItem> getAllWhiteListedPhones() {
        List<IListItem> phoneList = new ArrayList<IListItem>();
        // Select All Query
        String selectQuery = String.format("SELECT %1$s, %2$s, %3$s FROM whitelist WHERE deleted = 0",KEY_WHITELIST_ID,KEY_WHITELIST_PHONE,KEY_WHITELIST_DATE);

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                WhiteListedPhoneNumber item = new WhiteListedPhoneNumber(cursor.getInt(0),cursor.getString(1),cursor.getString(2));
                // Adding item to list
                phoneList.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();

        // return phone list
        return phoneList;
    }

    // Adding new phone
    public void addBlacklistedPhone (PhoneNumber phoneNumber) {
        // Only phone and date are set; type and deleted take their column defaults of 0, so the
        // row is active at once. No duplicate check is made, so adding the same number twice gives
        // two rows.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PHONES_PHONE, phoneNumber.getPhone()); // phone number
        values.put(KEY_PHONES_DATE, phoneNumber.getDate()); // timestamp

        // Insert into row
        db.insert(TABLE_PHONES, null, values);
    }

    // Adding new whitelisted phone
    public void addWhitelistedPhone (WhiteListedPhoneNumber phoneNumber) {
        // Whitelist counterpart of addBlacklistedPhone, with the same defaults and no duplicate
        // check.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_WHITELIST_PHONE, phoneNumber.getPhone()); // phone number
        values.put(KEY_WHITELIST_DATE, phoneNumber.getDate()); // timestamp

        // Insert into row
        db.insert(TABLE_WHITELIST, null, values);
    }


    //Delete phone DOESN'T DELETE IT JUST MARKS AS DELETED
    public void deletePhone(PhoneNumber phoneNumber) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PHONES_DELETED, 1); // set phone deleted

        // Soft delete: the row stays, so log entries joined to it by id keep resolving. Matching
        // is by id only, so an id with no stored row changes nothing.
        db.update(TABLE_PHONES, values, "id = ?",new String[] { String.valueOf(phoneNumber.getId()) });
    }

    //Delete whitelisted phone DOESN'T DELETE IT JUST MARKS AS DELETED
    public void deletePhone(WhiteListedPhoneNumber phoneNumber) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_WHITELIST_DELETED, 1); // set phone deleted

        // Same soft delete on the whitelist table; Java picks this overload by the static type of
        // the argument.
        db.update(TABLE_WHITELIST, values, "id = ?",new String[] { String.valueOf(phoneNumber.getId()) });
    }

    /**
     * Reads by id without filtering on deleted, so soft-deleted phones are still returned,
     * including those addLog inserts with deleted = 1; getAllLogsByType depends on this for every
     * row.
     */
    public PhoneNumber getPhoneNumber(int id){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_PHONES, new String[] {
                        KEY_PHONES_ID,
                        KEY_PHONES_PHONE,
                        KEY_PHONES_DATE },
                        KEY_PHONES_ID + "=?",
                        new String[] { String.valueOf(id) }, null, null, null, null);

            if (cursor != null)
                cursor.moveToFirst();

            PhoneNumber phoneNumber = new PhoneNumber(Integer.parseInt(cursor.getString(0)), cursor.getString(1),cursor.getString(2));

            cursor.close();

        return phoneNumber;
    }

    /**
     * Matches the stored string exactly, so a differently formatted copy of the same number is not
     * found; deleted rows are matched too.
     */
    public PhoneNumber getPhoneNumber(String phone){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_PHONES, new String[] {
                        KEY_PHONES_ID,
                        KEY_PHONES_PHONE,
                        KEY_PHONES_DATE },
                        KEY_PHONES_PHONE + "=?",
                        new String[] { phone }, null, null, null, null);

        if (cursor != null)
            cursor.moveToFirst();

        // A phone that is not stored throws here, and callers log a new PhoneNumber instead
        PhoneNumber phoneNumber;
        try {
            phoneNumber = new PhoneNumber(Integer.parseInt(cursor.getString(0)), cursor.getString(1),cursor.getString(2));
        } finally {
            // The finally block closes the cursor even when the read throws, before the exception
            // reaches the caller.
            cursor.close();
        }

        return phoneNumber;
    }

    // Getting phones Count
    public int getPhonesCount() {
        // Counts only active rows; the count is the size of the cursor, so every active row is
        // fetched to get it.
        String countQuery = "SELECT  * FROM " + TABLE_PHONES +" WHERE deleted = 0";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }

    //logs
    // Getting All logs DOESN'T GET DELETED LOGS
    public List<IListItem> getAllLogs() {
        List<IListItem> logsList = new ArrayList<IListItem>();
            // Select All Query
        String selectQuery = String.format("SELECT %6$s.%1$s, %6$s.%2$s, %6$s.%3$s, %6$s.%4$s, %7$s.%8$s, %7$s.%9$s, %7$s.%10$s FROM logs INNER JOIN phones ON %6$s.phone = %7$s.id WHERE %6$s.%5$s = 0 ORDER BY %6$s.%3$s DESC",KEY_LOGS_ID,KEY_LOGS_PHONE_ID,KEY_LOGS_DATE,KEY_LOGS_TYPE,KEY_LOGS_DELETED,TABLE_LOGS,TABLE_PHONES,KEY_PHONES_ID,KEY_PHONES_PHONE,KEY_PHONES_DATE);

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    // getMessage runs one more query per row, keyed by the log id in column 0.
                    BlockLogEntry logEntry = new BlockLogEntry(cursor.getInt(0),
                                                new PhoneNumber(cursor.getInt(4),cursor.getString(5),cursor.getString(6)),
                                                cursor.getString(2),
                                                getMessage(cursor.getInt(0)),
                                                cursor.getInt(3));
                    // Adding item to list
                    logsList.add(logEntry);
                } while (cursor.moveToNext());
            }

            cursor.close();

            // return logsList list
            Collections.sort(logsList,new LogsListComparitor());
            return logsList;
        }

    /**
     * Filters on the numeric type written into the SQL text. There is no join here, so each row
     * costs two extra queries (getPhoneNumber and getMessage), and the result keeps the SQL
     * date-text order without the comparator re-sort.
     */
    public List<IListItem> getAllLogsByType(int type){
        List<IListItem> logsList = new ArrayList<IListItem>();
        // Select All Query
        String selectQuery = String.format("SELECT %1$s, %2$s, %3$s, %4$s FROM logs WHERE %5$s = 0 AND %4$s = " +Integer.toString(type) + " ORDER BY %3$s DESC",KEY_LOGS_ID,KEY_LOGS_PHONE_ID,KEY_LOGS_DATE,KEY_LOGS_TYPE,KEY_LOGS_DELETED);

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                BlockLogEntry logEntry = new BlockLogEntry(cursor.getInt(0),
                        getPhoneNumber(cursor.getInt(1)),
                        cursor.getString(2),
                        getMessage(cursor.getInt(0)),
                        cursor.getInt(3));
                // Adding item to list
                logsList.add(logEntry);
            } while (cursor.moveToNext());
        }

        cursor.close();

        // return logsList list
        return logsList;
    }

    // Adding new log and message
    public void addLog(BlockLogEntry log) {
        SQLiteDatabase db = this.getWritableDatabase();

        // An id of 0 marks a phone with no stored row, since getPhoneNumber(String) throws for
        // those. One is inserted with deleted = 1, so it stays out of the blacklist lists yet
        // gives the log a phones id to join on.
        if(log.getPhone().getId() == 0)
        {
            ContentValues values = new ContentValues();
            values.put(KEY_PHONES_PHONE, log.getPhone().getPhone()); // phone
            values.put(KEY_PHONES_DATE, log.getPhone().getDate()); // date
            values.put(KEY_PHONES_DELETED, 1); // set phone deleted

            // insert returns the new rowid, and the log's phone is replaced so that the log row
            // below stores that id. Example: the first unknown caller in an empty phones table
            // gets rowid 1, and the log then records phone = 1.
            int id = (int) db.insert(TABLE_PHONES,null,values);
            log.setPhone(new PhoneNumber(id,log.getPhone().getPhone(),log.getPhone().getDate()));
        }

        ContentValues values = new ContentValues();
        values.put(KEY_LOGS_PHONE_ID, log.getPhone().getId()); // phone id
        values.put(KEY_LOGS_DATE, log.getDate()); // date
        values.put(KEY_LOGS_TYPE, log.getLogType()); // type

        // Insert log into row
        long id = db.insert(TABLE_LOGS, null, values);

        // Adding connected message to database with connected log id to connect them
        ContentValues valuesMessage = new ContentValues();
        // The log's new rowid ties the message to it, and getMessage later looks the message up by
        // that value, so the log must be inserted first.
        valuesMessage.put(KEY_MESSAGES_MESSAGE, log.getMessage().getMessage()); //message
        valuesMessage.put(KEY_MESSAGES_LOG_ID, id); //log id

        // Insert message into row
        long messageId = db.insert(TABLE_MESSAGES, null, valuesMessage);

        // The URL row is optional and written only when the message carries one, keyed by the
        // message rowid from the insert above.
        if(log.getMessage().getUrl() != null)
        {
            ContentValues valuesUrl = new ContentValues();
            valuesUrl.put(KEY_MESSAGE_URLS_MESSAGE_URL, log.getMessage().getUrl().getUrl()); //url
            valuesUrl.put(KEY_MESSAGE_URLS_MESSAGE_ID, messageId); //message id

            // Insert url into row
            db.insert(TABLE_MESSAGE_URLS, null, valuesUrl);
        }
    }

    /**
     * Soft delete by id, so getAllLogs and getAllLogsByType stop returning the log while its
     * message and URL rows remain.
     */
    public void deleteLog(BlockLogEntry log) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_LOGS_DELETED, 1); // set log deleted

        db.update(TABLE_LOGS, values, "id = ?",new String[] { String.valueOf(log.getId()) });
    }

    /**
     * Takes a log id, not a message id, and returns the text of the first message linked to it;
     * for a log with no message row the cursor is empty and getString throws.
     */
    public Message getMessage(int logID){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_MESSAGES, new String[] {
                        KEY_MESSAGES_ID,
                        KEY_MESSAGES_MESSAGE },
                        KEY_MESSAGES_LOG_ID + "=?",
                        new String[] { Integer.toString(logID) }, null, null, null, null);

        if (cursor != null)
            cursor.moveToFirst();

        Message message = new Message(cursor.getString(1));

        cursor.close();

        return message;
    }

    /**
     * Inner class tied to a DatabaseHandler instance. It assumes every item is a BlockLogEntry,
     * and a failed cast is caught like a parse failure and yields 0.
     */
    public class LogsListComparitor implements Comparator<IListItem>
    {
        /**
         * Default-locale date-time format, so parsing succeeds only for date strings written in
         * that same format.
         */
        DateFormat df = DateFormat.getDateTimeInstance();

        @Override
        public int compare(IListItem left, IListItem right) {
            int val = 0;
            try {
                Date leftDate = df.parse(((BlockLogEntry)left).getDate());
                Date rightDate = df.parse(((BlockLogEntry)right).getDate());
                // The arguments are swapped to sort newest first: if left is 10:00 and right is
                // 11:00, rightDate.compareTo(leftDate) is positive, so left is placed after right.
                val = rightDate.compareTo(leftDate);
            }
            catch (Exception e){}

            return val;
        }
    }
}
