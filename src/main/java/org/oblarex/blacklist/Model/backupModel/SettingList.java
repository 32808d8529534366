/*
 * A serializable string-keyed map of arbitrary values, with no behaviour beyond HashMap.
 */
package org.oblarex.blacklist.Model.backupModel;

import java.io.Serializable;
import java.util.HashMap;

public class SettingList extends HashMap<String, Object> implements Serializable{

	private static final long serialVersionUID = 7804422241604734826L;

}
