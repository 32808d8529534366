/*
 * Wraps the contacts, call log and SMS content providers behind one shared instance. It looks up a
 * number's contact name, contact id and photo, and collects the numbers of all contacts. It
 * removes the newest call-log row for a number. It sets or clears a contact's send-to-voicemail
 * flag, creating a hidden contact when the number is unknown. It writes blocked calls and SMS back
 * to the call log or inbox. Every query uses the static context that getInstance stores, which is
 * replaced whenever a different context is passed.
 */
package org.oblarex.blacklist.Handlers;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.oblarex.blacklist.Model.BlockLogEntry;

public class ContactsHandler {

	private static ContactsHandler contactsHandler;
	private static Context mContext;

	/**
	 * A new instance, with a new stored context, is made whenever the given context is not equal
	 * to the one held. Callers that alternate between contexts therefore rebuild the handler on
	 * each switch.
	 */
	public static synchronized ContactsHandler getInstance(Context context){
		if(contactsHandler == null || !context.equals(mContext))
		{
			contactsHandler = new ContactsHandler(context);
		}
		return contactsHandler;
	}

	private ContactsHandler(Context context) {
		mContext = context;
	}

	/**
	 * Single quotes are doubled, and the number is then matched exactly against phone rows. When
	 * several rows match, the last row's display name wins. If nothing is found, or the name is
	 * just the number, the lookup is retried with PhoneHelper's international form. For example, a
	 * contact saved as "+4412345" is still found for "012345" only if getInternational maps it to
	 * that exact text. With no match at all, the quote-escaped input is returned.
	 */
	public String getContactName(String phoneNumber)
	{
		phoneNumber = phoneNumber.replace("'", "''");
		Cursor cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.NUMBER + " = '" + phoneNumber + "'", null, null);
		String name = "";
		if(cursor != null)
		{
			while (cursor.moveToNext()) {
				name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			}
			cursor.close();
		}
		if(name.equals("") || name.equals(phoneNumber)){
			cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.NUMBER + " = '" + PhoneHelper.getInstance(mContext).getInternational(phoneNumber) + "'", null, null);
			if(cursor != null)
			{
				while (cursor.moveToNext()) {
					name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
				}
				cursor.close();
			}
		}
		if(name.equals(""))
			name = phoneNumber;
		return name;
	}

	/**
	 * Returns the contact id of the last phone row whose number matches exactly. It returns 0 when
	 * there is none, and callers treat 0 as "not found".
	 */
	public long getContactId(String phoneNumber)
	{
		phoneNumber = phoneNumber.replace("'", "''");
		Cursor cursor = mContext.getContentResolver()
				.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.NUMBER + " = '" + phoneNumber + "'",
						null, null);
		long number = 0;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				number = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
			}
			cursor.close();
		}
		return number;
	}

	/**
	 * Returns null when the contact has no photo. Any photo is scaled to exactly 128 by 128,
	 * whatever its aspect ratio.
	 */
	public Bitmap getContactPhoto(long c_id) {
		Uri contactUri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, c_id);
		InputStream inputStream = ContactsContract.Contacts
				.openContactPhotoInputStream(mContext.getContentResolver(), contactUri);
		if (inputStream == null) {
			return null;
		} else {
			Bitmap bmp = BitmapFactory.decodeStream(inputStream);
			try {
				inputStream.close();
			} catch (IOException ignored) {
			}
			bmp = getResizedBitmap(bmp, 128, 128);
			return bmp;
		}
	}

	/**
	 * Uses the same exact-number lookup as getContactId and returns null when no contact matches.
	 */
	public Bitmap getContactPhoto(String phoneNumber)
	{
		Bitmap bmp = null;
		phoneNumber = phoneNumber.replace("'", "''");
		Cursor cursor = mContext.getContentResolver()
				.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.NUMBER + " = '" + phoneNumber + "'",
						null, null);
		long number = 0;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				number = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
			}
			cursor.close();
		}
		if (number != 0)
		{
			bmp = getContactPhoto(number);
		}
		return bmp;
	}

	/**
	 * Each axis is scaled on its own, so proportions are not kept. For example, a 256-wide,
	 * 64-high image gets scaleWidth 0.5 and scaleHeight 2 and becomes 128 by 128.
	 */
	private Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(
				bm, 0, 0, width, height, matrix, false);
		return resizedBitmap;
	}

	/**
	 * The Handler binds to the looper of the calling thread, so this must be called from a thread
	 * that has one, such as the UI thread. The photo is loaded on a new thread and sent back to
	 * set the image. When no photo is found no message is sent, and the view keeps whatever it
	 * showed before.
	 */
	public void fetchContactOnThread(final String phoneNumber, final ImageView imageView)
	{
		final Handler handler = new Handler(){
			public void handleMessage(Message message){
				imageView.setImageBitmap((Bitmap)message.obj);
			}
		};
		Thread thread = (new Thread() {
			public void run()
			{
				Bitmap ret = getContactPhoto(phoneNumber);
				if(ret != null)
				{
					Message msg = handler.obtainMessage(1, ret);
					handler.sendMessage(msg);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Collects the numbers from every phone row, then again from the rows in visible groups, so
	 * numbers in visible groups appear twice. Each number is stripped of everything but letters
	 * and digits. For example, "+1 (555) 010-0000" becomes "15550100000".
	 */
	public List<String> getContacts(){
		List<String> contacts = new ArrayList<String>();
		Cursor cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
				if (number != null && !"".equals(number)) {
					contacts.add(number.replaceAll("[^\\p{L}0-9]+", ""));
				}
			}
			cursor.close();
		}
		cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.IN_VISIBLE_GROUP +" = '" + 1+"'", null, null);
		if(cursor != null){
			if (cursor.moveToFirst()) {
				int contactNumberColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA);
				while (!cursor.isAfterLast()) {
					String number = cursor.getString(contactNumberColumnIndex);
					if (number != null && !"".equals(number)) {
						contacts.add(number.replaceAll("[^\\p{L}0-9]+", ""));
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return contacts;
	}

	/**
	 * Sorting by date descending makes the first row the newest call from that exact number; only
	 * that row is deleted. No match does nothing, and provider or permission errors are swallowed.
	 */
	public void deleteLastCall(String number)
	{
		try {
			Cursor c = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
					CallLog.Calls.NUMBER + " = ? ", new String[]{number}, CallLog.Calls.DATE + " desc");

			if (c != null && c.moveToFirst()) {
				int idOfRowToDelete = c.getInt(c.getColumnIndex(CallLog.Calls._ID));
				mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + " = ?", new String[]{String.valueOf(idOfRowToDelete)});
			}
			if (c != null)
				c.close();
		}
		catch (Exception ignored)
		{

		}
	}
	/**
	 * A send value of 1 sets the voicemail flag and 0 clears it. A hidden contact is created only
	 * when setting the flag for an unknown number, so clearing it for an unknown number changes
	 * nothing. If the contact still cannot be found, nothing is written. Update errors are
	 * swallowed.
	 */
	public void setContactToVoiceMail(String phoneNumber, int send)
	{
		long contactId = getContactId(phoneNumber);
		if(contactId == 0 && send == 1)
		{
			contactId = createInvisibleContact(phoneNumber);
		}
		if(contactId != 0) {
			ArrayList<ContentProviderOperation> ops =
					new ArrayList<ContentProviderOperation>();

			ops.add(ContentProviderOperation.newUpdate(ContactsContract.Contacts.CONTENT_URI)
							.withSelection(ContactsContract.Contacts._ID + "=?", new String[]{Long.toString(contactId)})
							.withValue(ContactsContract.Contacts.SEND_TO_VOICEMAIL, send)
							.build()
			);
			try {
				mContext.getContentResolver().applyBatch(
						ContactsContract.AUTHORITY, ops);
			}
			catch(Exception ignored)
			{

			}
		}

	}
	/**
	 * First stores a settings row with ungrouped_visible false, so ungrouped contacts with no
	 * account are hidden. It then inserts, in one batch, a raw contact with no account, a name row
	 * whose family name is the number, and a mobile phone row. The back reference 0 links both
	 * data rows to the raw contact inserted at index 0 of the batch. The id is read back by
	 * number, so a failed batch yields 0.
	 */
	private long createInvisibleContact(String phoneNumber)
	{
		ContentProviderClient client = mContext.getContentResolver()
				.acquireContentProviderClient(ContactsContract.AUTHORITY_URI);

		ContentValues cv = new ContentValues();
		cv.put("ungrouped_visible", false);

		try {
			client.insert(
					ContactsContract.Settings.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "false").build(), cv);
		} catch (RemoteException e) {

		}
		client.release();

		ArrayList < ContentProviderOperation > op_list = new ArrayList < ContentProviderOperation > ();
		op_list.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
						.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
						.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
						.build());
		op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, phoneNumber)
						.build());
		op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
						.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
								ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
						.build());
		try {
			mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, op_list);
		}
		catch(Exception ignored)
		{

		}
		return this.getContactId(phoneNumber);
	}

	/**
	 * The log type picks at most one branch. A stored date that no longer parses in the current
	 * default format leaves the date value out of the inserted row rather than failing the
	 * restore.
	 */
	public void restoreBlockedItem(BlockLogEntry blockedEntry)
	{
		// A call is restored as an incoming call with zero duration that is not
		// marked new.
		if(blockedEntry.getLogType() == BlockLogEntry.BLOCKLOG_TYPE_CALL)
		{
			DateFormat format = DateFormat.getDateTimeInstance();
			ContentValues values = new ContentValues();

			values.put(CallLog.Calls.NUMBER, blockedEntry.getPhone().getPhone());
			try {
				values.put(CallLog.Calls.DATE, format.parse(blockedEntry.getDate()).getTime());
			}
			catch(Exception ignored)
			{}
			values.put(CallLog.Calls.DURATION, 0);
			values.put(CallLog.Calls.TYPE,
					CallLog.Calls.INCOMING_TYPE);
			values.put(CallLog.Calls.NEW, 0);
			values.put(CallLog.Calls.CACHED_NAME, "");
			values.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
			values.put(CallLog.Calls.CACHED_NUMBER_LABEL, "");
			mContext.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
		}
		// An SMS is written back to the inbox as already seen.
		if(blockedEntry.getLogType() == BlockLogEntry.BLOCKLOG_TYPE_SMS)
		{
			final DateFormat format = DateFormat.getDateTimeInstance();
			final ContentValues values = new ContentValues();

			values.put("address", blockedEntry.getPhone().getPhone());
			try {
				values.put("date", format.parse(blockedEntry.getDate()).getTime());
			}
			catch(Exception ignored)
			{}
			values.put("seen", 1);
			values.put("body", blockedEntry.getMessage().getMessage());

			mContext.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
		}
		if(blockedEntry.getLogType() == BlockLogEntry.BLOCKLOG_TYPE_MMS)
		{

		}
	}
}
