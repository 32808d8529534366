/*
 * Decides whether an SMS, MMS or call sender counts as spam by applying block-mode rules in a
 * fixed order. The rules check the sender against the blacklist, the whitelist and the contacts,
 * after stripping every character except letters and digits. A single static instance and its
 * context are shared. The two-argument factory also binds a receiver class, so that on, off and
 * enabled can switch that receiver through PackageManager. The one-argument factory leaves those
 * calls without a component.
 */
package org.oblarex.blacklist.Blockers;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import org.oblarex.blacklist.Handlers.ContactsHandler;
import org.oblarex.blacklist.Handlers.DatabaseHandler;
import org.oblarex.blacklist.Model.Mms;
import org.oblarex.blacklist.Model.PhoneNumber;
import org.oblarex.blacklist.Model.Sms;

/**
 * Utility class to enable or disable broadcast receivers that receive incoming sms and mms intents
 * and to check whether these intents or calls come from any of the phone numbers blacklisted.
 */
public class Filter {
	private final PackageManager packageManager;
	private final ComponentName componentName;

	/**
	 * Shared static state: the last instance, its context and its receiver class. Each factory
	 * call that rebuilds the instance overwrites them.
	 */
	private static Filter _filter = null;
	private static Context _context = null;
	private static Class _claz = null;

	/**
	 * Rebuilds only when there is no instance yet or when the context or class differs from the
	 * stored one. Otherwise every caller gets the same object.
	 */
	public static Filter getInstance(Context context, Class claz) {
		if(_filter == null || !context.equals(_context) || !claz.equals(_claz)) {
			_filter = new Filter(context, claz);
		}

		return _filter;
	}

	/**
	 * Checks only the context. An existing instance with a receiver class is reused as is,
	 * whatever class it was built with.
	 */
	public static Filter getInstance(Context context) {
		if(_filter == null || !context.equals(_context)) {
			_filter = new Filter(context);
		}

		return _filter;
	}

	/**
	 * Leaves componentName and packageManager null, so on, off and enabled need an instance from
	 * the two-argument factory.
	 */
	private Filter(Context context) {
		_context = context;
		componentName = null;
		packageManager = null;
	}

	/**
	 * The component is identified by this package and the class's canonical name, which must match
	 * the receiver declared for the app.
	 */
	private Filter(Context context, Class claz) {
		_context = context;
		_claz = claz;

		String packageName = context.getPackageName();
		String receiverComponent = claz.getCanonicalName();

		componentName = new ComponentName(packageName, receiverComponent);
		packageManager = context.getPackageManager();
	}

	/**
	 * Writes the setting only when it would change it. DONT_KILL_APP keeps the app process running
	 * when the state changes.
	 */
	public void on() {
		if(!enabled()) {
			packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		}
	}

	public void off() {
		if(enabled()) {
			packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);	
		}
	}

	public boolean enabled() {
		int enabled = packageManager.getComponentEnabledSetting(componentName);
		// The manifest enables the receivers, so their default state is enabled too
		return enabled == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
				|| enabled == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
	}
	
	/*
	 * Public Filter
	 */
	public boolean isSpam(Sms sms, String blockMode) {
		// The digit checks run in the order 1, 4, 5, 2, 3, whatever order the digits have in
		// blockMode. For example, "12" marks a blacklisted sender as spam unless that sender is
		// also whitelisted.
		boolean isSpam=false;

		if(blockMode.contains("1")) {
			isSpam = isBlacklisted(sms);
		}
		// "4" marks everything as spam and discards the blacklist result. Only the later filters
		// 5, 2 and 3 can change it after this.
		if(blockMode.contains("4")) {
			isSpam = true;
		}
		// "5" adds sender-shape checks: a sender that is not purely numeric, or that is exactly 4
		// or 5 digits, becomes spam even if it is not blacklisted.
		if(blockMode.contains("5")) {
			if(isSpam || !isNumeric(sms) || isAdvertising(sms)) {
				isSpam = true;
			} else {
				isSpam = false;
			}
		}
		// "2" can only clear the verdict. A whitelisted sender is never spam, and the verdict
		// stays false when it was already false.
		if(blockMode.contains("2")) {
			if(isSpam && !isWhitelisted(sms)) {
				isSpam = true;
			} else {
				isSpam = false;
			}
		}
		// "3" also only narrows the verdict, clearing it for senders found in contacts. For
		// example, "3" on its own always yields false.
		if(blockMode.contains("3")) {
			if(isSpam && !isInContacts(sms)) {
				isSpam = true;
			} else {
				isSpam = false;
			}
		}

		return isSpam;
	}

	/**
	 * Follows the same rule order and meaning as the SMS version, applied to the MMS sender.
	 */
	public boolean isSpam(Mms mms, String blockMode) {
		boolean isSpam=false;
		
		if(blockMode.contains("1")) {
			isSpam = isBlacklisted(mms);
		}
		if(blockMode.contains("4")) {
			isSpam = true;
		}
		if(blockMode.contains("5")) {
			if(isSpam || !isNumeric(mms) || isAdvertising(mms)) {
				isSpam = true;
			} else {
				isSpam = false;
			}
		}
		if(blockMode.contains("2")) {
			if(isSpam && !isWhitelisted(mms)) {
				isSpam = true;
			} else {
				isSpam = false;
			}
		}
		if(blockMode.contains("3")) {
			if(isSpam && !isInContacts(mms)) {
				isSpam = true;
			} else {
				isSpam = false;
			}
		}

		return isSpam;
	}

	/**
	 * Calls have no rule 5, so a "5" in the mode has no effect here.
	 */
	public boolean isSpam(PhoneNumber phone, String blockMode) {
		boolean isSpam=false;

		if(blockMode.contains("1")) {
			isSpam = isBlacklisted(phone);
		}
		if(blockMode.contains("4")) {
			isSpam = true;
		}
		if(blockMode.contains("2")) {
			if(isSpam && !isWhitelisted(phone)) {
				isSpam = true;
			} else {
				isSpam = false;
			}
		}
		if(blockMode.contains("3")) {
			if(isSpam && !isInContacts(phone)) {
				isSpam = true;
			} else {
				isSpam = false;
			}
		}

		return isSpam;
	}

	/*
	 * Private Filters
	 */
	private boolean isInContacts(Sms sms) {
		// Contacts and senders may be formatted differently (for example "+300000000000" and
		// "0000000000"), so separator characters are stripped from the sender before comparing
		return ContactsHandler.getInstance(_context).getContacts().contains(sms.get_sender().replaceAll("[^\\p{L}0-9]+", ""));
	}
	
	/**
	 * The sender is normalized the same way before the contacts lookup, so "+30 (210) 555" is
	 * compared as "30210555".
	 */
	private boolean isInContacts(Mms mms) {
		// Same as commented above
		return ContactsHandler.getInstance(_context).getContacts().contains(mms.get_sender().replaceAll("[^\\p{L}0-9]+", ""));
	}

	private boolean isInContacts(PhoneNumber phone) {
		// A null phone string would throw here. Hidden numbers are handled by the caller's own
		// null-or-empty check, which sits alongside this filter.
		return ContactsHandler.getInstance(_context).getContacts().contains(phone.getPhone().replaceAll("[^\\p{L}0-9]+", ""));
	}

	private boolean isWhitelisted(Sms sms) {
		DatabaseHandler db = DatabaseHandler.getInstance(_context);
		// Requires an exact match between the normalized sender and an entry in the stored
		// whitelist.
		return db.getAllWhitelistedList().contains(sms.get_sender().replaceAll("[^\\p{L}0-9]+", ""));
	}

	private boolean isWhitelisted(Mms mms) {
		DatabaseHandler db = DatabaseHandler.getInstance(_context);
		return db.getAllWhitelistedList().contains(mms.get_sender().replaceAll("[^\\p{L}0-9]+", ""));
	}

	private boolean isWhitelisted(PhoneNumber phone) {
		DatabaseHandler db = DatabaseHandler.getInstance(_context);
		return db.getAllWhitelistedList().contains(phone.getPhone().replaceAll("[^\\p{L}0-9]+", ""));
	}

	private boolean isBlacklisted(PhoneNumber phone) {
		DatabaseHandler db = DatabaseHandler.getInstance(_context);
		// A number is blacklisted only when its normalized form equals an entry in the stored
		// phone list exactly.
		return db.getAllPhonesList().contains(phone.getPhone().replaceAll("[^\\p{L}0-9]+", ""));
	}

	private boolean isBlacklisted(Sms sms) {
		DatabaseHandler db = DatabaseHandler.getInstance(_context);
		return db.getAllPhonesList().contains(sms.get_sender().replaceAll("[^\\p{L}0-9]+", ""));
	}

	private boolean isBlacklisted(Mms mms) {
		DatabaseHandler db = DatabaseHandler.getInstance(_context);
		return db.getAllPhonesList().contains(mms.get_sender().replaceAll("[^\\p{L}0-9]+", ""));
	}
	
	private boolean isNumeric(Sms sms) {
		// True when the sender holds nothing but digits, plus signs, hyphens and whitespace. For
		// example, "+30 69-12" gives true and "SHOP" gives false.
		return sms.get_sender().replaceAll("[0-9+\\-\\s]+", "").length() == 0;
	}
	
	private boolean isNumeric(Mms mms) {
		return mms.get_sender().replaceAll("[0-9+\\-\\s]+", "").length() == 0;
	}
	
	private boolean isAdvertising(Sms sms) {
		// Each replace removes at most one leading run of 4 or 5 digits, so only a sender of
		// exactly 4 or 5 digits ends up empty. For example, "12345" gives true through the second
		// test, and "123456" gives false.
		return sms.get_sender().replaceAll("^\\d{4}", "").length() == 0 || 
				sms.get_sender().replaceAll("^\\d{5}", "").length() == 0;
	}
	
	private boolean isAdvertising(Mms mms) {
		return mms.get_sender().replaceAll("^\\d{4}", "").length() == 0 ||
				mms.get_sender().replaceAll("^\\d{5}", "").length() == 0;
	}
}
