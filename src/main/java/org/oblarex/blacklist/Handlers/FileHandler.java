/*
 * Keeps backup blobs as files in a storage directory, each named by its save time in whole seconds
 * since the epoch, and shows them to the user as formatted timestamps. getBackupNames turns file
 * names into strings in the pattern held in mDateFormat, and readFileFromStorage parses such a
 * string back to seconds to find the file, so both must use that same pattern. The directory and
 * context are static and shared by every caller of getInstance. It also writes CSV exports as
 * UTF-8 text.
 */
package org.oblarex.blacklist.Handlers;

import android.content.Context;
import android.text.format.DateFormat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileHandler {

    /**
     * Target directory for backups; setStorageDir changes it for all callers until a new context
     * rebuilds the handler.
     */
    private static String mStorageDir;
    private static String mApplicationDir;
    private static FileHandler fileHandler;
    private static Context mContext;
    private static String mDateFormat ="kk:mm:ss dd-MM-yyyy";

    public synchronized static FileHandler getInstance(Context context){
        if(fileHandler == null || !context.equals(mContext)){
            fileHandler = new FileHandler(context);
        }
        return fileHandler;
    }

    private FileHandler(Context context) {
        mContext = context;
        mApplicationDir = mContext.getFilesDir().getAbsolutePath();
        // Without external storage the backups are kept in the app's own files
        File external = mContext.getExternalFilesDir(null);
        mStorageDir = external != null ? external.getAbsolutePath() : mApplicationDir;
        File file = new File(mStorageDir);
        if(!file.exists()){
            file.mkdirs();
        }
    }

    public void setStorageDir(String storageDir) {
        mStorageDir = storageDir;
        File file = new File(mStorageDir);
        if(!file.exists()){
            file.mkdirs();
        }
    }

    /**
     * Returns false when the backup could not be written; no partial file is left then.
     */
    public boolean saveFileToStorage(byte[] data){
        // Two saves within the same second map to the same name, so the older file is deleted and
        // replaced.
        File file = new File(mStorageDir,Long.toString(new Date().getTime() / 1000L));
        if(file.exists()) file.delete();
        try (FileOutputStream fos = new FileOutputStream(file.getPath())) {
            fos.write(data);
        } catch (IOException e) {
            file.delete();
            return false;
        }
        return true;
    }

    public byte[] readFileFromStorage(String dataName){
        SimpleDateFormat sdf = new SimpleDateFormat(mDateFormat);
        byte[] fileBytes;
        File file;
        try {
            // Any name not in the mDateFormat pattern throws here, and the method then returns
            // null.
            Date date = sdf.parse(dataName);
            file = new File(mStorageDir,Long.toString(date.getTime() / 1000L));
            if(!file.exists()){
                return null;
            }
            // The buffer is sized from the file length; the int cast limits a backup to
            // Integer.MAX_VALUE bytes.
            fileBytes = new byte[(int) file.length()];
        } catch(Exception dateParseException){
            return null;
        }

        try (FileInputStream fis = new FileInputStream(file)) {
            fis.read(fileBytes);
        } catch (Exception readException) {
        }

        return fileBytes;
    }

    public String[] getBackupNames(){
        File backupDir = new File(mStorageDir);
        List<String> backupNames = new ArrayList<String>();
        if(backupDir.isDirectory())
                for(String backupFile: backupDir.list()){
                    try{
                        // Files whose names are not numbers fail parseLong and are skipped, so
                        // other files in the directory are not listed as backups.
                        String backupName = DateFormat.format(mDateFormat, new Date(Long.parseLong(backupFile) * 1000)).toString();
                        backupNames.add(backupName);
                    }catch(Exception ex){
                        //nothing to do here
                    }
                }

        return backupNames.toArray(new String[backupNames.size()]);
    }

    public Writer generateCsvFile(File sFileName, String fileContent) {
        OutputStream os = null;
        Writer writer = null;
        try
        {
            os = new FileOutputStream(sFileName);
            // These three bytes are the UTF-8 byte order mark, written before the text.
            os.write(0xEF);
            os.write(0xBB);
            os.write(0xBF);
            writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.append(fileContent);
            writer.flush();
        }
        catch(IOException e)
        {
            // No writer is returned for a failed export
            return null;
        }
        finally
        {
            try
            {
                if (writer != null)
                    writer.close();
            }
            catch(IOException e)
            {
            }
        }

        // The writer is closed in the finally block before this returns, so a non-null result only
        // signals that the content was written.
        return writer;
    }
}
