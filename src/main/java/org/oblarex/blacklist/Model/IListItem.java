/*
 * Actions a list item offers: delete itself, call it, or text it.
 */
package org.oblarex.blacklist.Model;

import android.content.Context;

public interface IListItem {
    public void remove(Context context);
    public void call(Context context);
    public void sendsms(Context context);
}
