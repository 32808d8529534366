package org.oblarex.blacklist.Handlers;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Shows in each "to" view the value of its "from" column, or the value of its "emptyFrom" column
 * where that one is empty (a call with no cached name shows its number).
 */
public class CustomSimpleCursorAdapter extends SimpleCursorAdapter {
    private String[] mFrom;
    private String[] mEmptyFrom;
    private int[] mTo;

    public CustomSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, String[] emptyFrom, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        mFrom = from;
        mEmptyFrom = emptyFrom;
        mTo = to;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        for (int i = 0; i < mTo.length; i++) {
            String text = cursor.getString(cursor.getColumnIndex(mFrom[i]));
            if (TextUtils.isEmpty(text)) {
                text = cursor.getString(cursor.getColumnIndex(mEmptyFrom[i]));
            }
            setViewText((TextView) view.findViewById(mTo[i]), text == null ? "" : text);
        }
    }
}
