/*
 * Turns a list of backup entries into a byte array and back again. createBackup puts each entry
 * into a SettingList under its own key and serializes it. restoreBackup deserializes the bytes and
 * asks each stored entry to restore itself with the context kept from getInstance.
 */
package org.oblarex.blacklist.Handlers;

import android.content.Context;

import java.util.List;

import org.oblarex.blacklist.Model.backupModel.IBackupEntrie;
import org.oblarex.blacklist.Model.backupModel.SerializerClass;
import org.oblarex.blacklist.Model.backupModel.SettingList;

public class ImExHandler {

    private static Context mContext;
    private static ImExHandler imExHandler;

    public synchronized static ImExHandler getInstance(Context context){
        if(imExHandler == null || !context.equals(mContext)){
            imExHandler = new ImExHandler(context);
        }
        return imExHandler;
    }

    private ImExHandler(Context context){
        mContext = context;

    }

    public byte[] createBackup( List<IBackupEntrie> backupArray){
        SettingList backupObject = new SettingList();
        for(IBackupEntrie entrie : backupArray){
            backupObject.put(entrie.getKey(), entrie);
        }
        return SerializerClass.serializeObject(backupObject);
    }

    public void restoreBackup(byte[] data){
        // The bytes must hold a serialized SettingList, otherwise this cast fails.
        SettingList backup = (SettingList) SerializerClass.deserializeObject(data);
        for(String key : backup.keySet()) {
            ((IBackupEntrie) backup.get(key)).restore(mContext);
        }
    }

}
