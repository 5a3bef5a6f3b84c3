/*
 * Reads and writes whole UTF-8 text files by name in the app's private files folder.
 */
package com.valronor.tools.storage;

import android.content.Context;

import com.valronor.tools.FlowpackageUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/** A named file in the app's files folder. */
public class FileOperation {

    /**
     * A missing file throws FileNotFoundException from openFileInput, but an error while reading
     * gives "".
     */
    public static String read(Context context, String name) throws IOException {
        return FlowpackageUtils.parseInputStream2String(context.openFileInput(name));
    }

    public static void write(Context context, String name, String content) throws IOException {
        // MODE_PRIVATE replaces any earlier content rather than appending to it.
        FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
