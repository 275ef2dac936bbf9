/*
 * Reads the output of the shell mount command to find removable volumes, and records a one-time
 * optimization level from total RAM and free external storage. readMountPoints returns the mount
 * points of lines containing "fat", each marked with "*". checkStorage runs its measurement only
 * the first time preferences report flag 3.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StorageInfo {

    private String externalVolumes = "";
    private String fuseVolumes = "";

    public StorageInfo() {
    }

    public String readMountPoints() {
        Process process = null;
        BufferedReader br = null;
        try {
            process = Runtime.getRuntime().exec("mount");
            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String PATTERN;
            String line;
            while ((line = br.readLine()) != null) {
                if (line.contains("secure") || line.contains("asec")) {
                    continue;
                }
                if (line.contains("fat")) {
                    PATTERN = " ";
                    String columns[] = line.split(PATTERN);
                    if (columns != null && columns.length > 1) {
                        externalVolumes = externalVolumes.concat("*" + columns[1] + "\n");
                    }
                } else if (line.contains("fuse")) {
                    PATTERN = " ";
                    String columns[] = line.split(PATTERN);
                    if (columns != null && columns.length > 1) {
                        fuseVolumes = fuseVolumes.concat(columns[1] + "\n");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ignore) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return externalVolumes;
    }

    /**
     * RAM and free storage are in MiB. With more than 60 MiB free and at least 1200 MiB RAM, the
     * level is 1 below 1500 MiB and is left unset otherwise; every other case stores 2. For
     * example, RAM 1300 with 500 free gives 1, RAM 1000 gives 2, and RAM 2000 with 30 free gives
     * 2. A null ActivityManager stores nothing.
     */
    public void checkStorage(Context context) {
        try {
            AppPreferences preferences = new AppPreferences(context);
            int veces = preferences.consumeFirstTimeFlag(context, 3);
            if (veces == 1) {
                long sdAvailSize;
                ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                if (actManager != null) {
                    actManager.getMemoryInfo(memInfo);

                    long totalMemory = memInfo.totalMem / (1048576L);

                    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
                        sdAvailSize = bytesAvailable / 1048576L;
                    } else {
                        // Casting to long before multiplying keeps large block counts from
                        // overflowing int.
                        long sdAvailSiz = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
                        sdAvailSize = sdAvailSiz / 1048576L;
                    }

                    if (sdAvailSize > 60 && totalMemory >= 1200) {
                        if (totalMemory < 1500) {
                            preferences.setOptimizationShow(context, 1);
                        }
                        return;
                    }
                    preferences.setOptimizationShow(context, 2);
                }
            }
        } catch (Exception ignore) {
        }
    }
}
