/*
 * Serializes an object with Java serialization into the app's private files; the same key
 * overwrites the earlier file, and failures, including a non-serializable member, are only
 * printed.
 */
package cn.ar365.mmlighthour.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializeTools {

    /**
     * Writes the object to the file named by the key in the app's files folder.
     */
    public static void cacheObj(Context context, String key, Serializable obj) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), key)))) {
            out.writeObject(obj);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
