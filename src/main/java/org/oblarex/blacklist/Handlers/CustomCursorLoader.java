package org.oblarex.blacklist.Handlers;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;

import java.util.HashSet;
import java.util.Set;

/**
 * A CursorLoader with three optional steps after its query, each left out while its argument is
 * null: merging the rows of a second query, keeping one row per value of a column, and showing
 * contact names in place of the numbers of a column.
 */
public class CustomCursorLoader extends CursorLoader {
    /** Address type of an MMS sender in the MMS provider's addr table (PduHeaders.FROM). */
    private static final String MMS_ADDRESS_FROM = "137";

    private Bundle mMergeArgs;
    private String mDistinctColumn;
    private String mResolveColumn;

    public CustomCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Rows of a second query (the bundle's "uri", "projection", "where" and "sorting") are added
     * after the first query's rows, in its columns.
     */
    public void setMergeCursorArgs(Bundle mergeArgs) {
        mMergeArgs = mergeArgs;
    }

    /** Only the first row of each value of this column is kept. */
    public void setDistinctColumn(String column) {
        mDistinctColumn = column;
    }

    /** Numbers in this column are shown as their contact's name where they have one. */
    public void setResolving(String column) {
        mResolveColumn = column;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        if (cursor == null || (mMergeArgs == null && mDistinctColumn == null && mResolveColumn == null)) {
            return cursor;
        }
        String[] columns = cursor.getColumnNames();
        MatrixCursor result = new MatrixCursor(columns);
        Set<String> seen = new HashSet<String>();
        addRows(result, cursor, null, seen);
        if (mMergeArgs != null) {
            Uri uri = mMergeArgs.getParcelable("uri");
            Cursor merged = getContext().getContentResolver().query(uri, mMergeArgs.getStringArray("projection"),
                    mMergeArgs.getString("where"), null, mMergeArgs.getString("sorting"));
            if (merged != null) {
                addRows(result, merged, uri, seen);
            }
        }
        return result;
    }

    /**
     * Copies the rows of source into the columns of target. A column that source lacks is left
     * empty, except the address of a merged row, which is read from its sender's addr row.
     */
    private void addRows(MatrixCursor target, Cursor source, Uri mergedUri, Set<String> seen) {
        String[] columns = target.getColumnNames();
        while (source.moveToNext()) {
            String[] row = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                int index = source.getColumnIndex(columns[i]);
                if (index >= 0) {
                    row[i] = source.getString(index);
                } else if (mergedUri != null && "address".equals(columns[i])) {
                    row[i] = getSender(mergedUri, source.getString(source.getColumnIndex("_id")));
                }
            }
            int distinct = target.getColumnIndex(mDistinctColumn == null ? "" : mDistinctColumn);
            if (distinct >= 0 && !seen.add(String.valueOf(row[distinct]))) {
                continue;
            }
            int resolve = target.getColumnIndex(mResolveColumn == null ? "" : mResolveColumn);
            if (resolve >= 0 && row[resolve] != null) {
                row[resolve] = ContactsHandler.getInstance(getContext()).getContactName(row[resolve]);
            }
            target.addRow(row);
        }
        source.close();
    }

    private String getSender(Uri uri, String id) {
        Cursor addr = getContext().getContentResolver().query(Uri.withAppendedPath(uri, id + "/addr"),
                new String[]{"address"}, "type = ?", new String[]{MMS_ADDRESS_FROM}, null);
        String sender = null;
        if (addr != null) {
            if (addr.moveToFirst()) {
                sender = addr.getString(0);
            }
            addr.close();
        }
        return sender;
    }
}
