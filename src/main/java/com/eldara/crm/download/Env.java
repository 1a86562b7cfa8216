/*
 * ROOT_DIR is the devuser folder on external storage, set at class load.
 */
package com.eldara.crm.download;

import android.os.Environment;

import java.io.File;

public class Env {
    public static String ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator + "devuser";
}
