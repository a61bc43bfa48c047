package com.solvetor.ui.util;

import android.content.Context;

import java.io.File;

public class StorageUtil {
    /**
     * A file of the given name in the app's private files folder.
     */
    public static File getDiskFilesDir(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }
}
