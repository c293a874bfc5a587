/*
 * Finds this process's name by reading /proc/<pid>/cmdline and caches both the pid and the name in
 * static fields. Only a successful read is kept, because a null name leaves the cache empty and
 * the next call tries again.
 */
package android.compat;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.annotation.Nullable;

import common.Preconditions;

public final class ProcessUtils {

    public static int cachedPid = 0;

    @Nullable
    public static String cachedProcessName;

    public static String getProcessName() {
        if (cachedProcessName == null) {
            int pid = cachedPid;
            // A cachedPid of 0 means not yet looked up; a failed read keeps the pid and rereads
            // only the file.
            if (pid == 0) {
                pid = android.os.Process.myPid();
                cachedPid = pid;
            }
            String processName = null;
            if (pid > 0) {
                BufferedReader reader = null;
                try {
                    final String fileName = "/proc/" + pid + "/cmdline";
                    // StrictMode disk-read checks are lifted only while the file is opened, and
                    // the previous policy is always restored.
                    final StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskReads();
                    try {
                        reader = new BufferedReader(new FileReader(fileName));
                    } finally {
                        StrictMode.setThreadPolicy(originalPolicy);
                    }
                    final String line = reader.readLine();
                    Preconditions.checkNotNull(line);
                    // cmdline holds NUL-separated arguments; trim removes characters up to U+0020,
                    // so "com.app\0" becomes "com.app".
                    processName = line.trim();
                } catch (IOException ignored) {
                    // ignored
                } finally {
                    IoUtils.closeQuietly(reader);
                }
            }
            cachedProcessName = processName;
        }
        return cachedProcessName;
    }
}
