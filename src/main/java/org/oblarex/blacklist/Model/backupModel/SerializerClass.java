/*
 * Converts objects to and from byte arrays with Java serialization. Both methods log and return
 * null instead of throwing on I/O or class-lookup errors, so callers must check the result for
 * null.
 */
package org.oblarex.blacklist.Model.backupModel;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class SerializerClass {
	public static byte[] serializeObject(Object o) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    ObjectOutput out = null;
	    byte[] buf = null;
	    try {
	      out = new ObjectOutputStream(bos);
	      out.writeObject(o);
	      // Closing the object stream flushes its buffered data into bos; calling toByteArray
	      // before this could return truncated bytes.
	      out.close();
	      buf = bos.toByteArray();
	    } catch (IOException ioe) {
	      Log.e("serializeObject", "error", ioe);
	      return null;
	    }	
	    return buf;
	}

	public static Object deserializeObject(byte[] b) {
	    ObjectInputStream in = null;
	    Object obj = null;
	    try {
	      in = new ObjectInputStream(new ByteArrayInputStream(b));
	      // readObject returns the written object as a plain Object, so the caller must cast it to
	      // the expected type.
	      obj = in.readObject();
	      in.close();
	    } catch (ClassNotFoundException cnfe) {
	      Log.e("deserializeObject", "class not found error", cnfe);
	      return null;
	    } catch (IOException ioe) {
	      Log.e("deserializeObject", "io error", ioe);
	      return null;
	    }

	    return obj;
	}
}
