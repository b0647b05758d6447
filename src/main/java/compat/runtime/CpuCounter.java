/*
 * Reports how many processors to plan for. On API 17 and later it uses
 * Runtime.availableProcessors() as is. On older versions it takes the larger of that value and the
 * number of cpuN entries under /sys/devices/system/cpu, so the result is never below
 * availableProcessors.
 */
package compat.runtime;

import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

final class CpuCounter
{
    static int getProcessorCount() {
        final int availableProcessors = Runtime.getRuntime().availableProcessors();
        int max;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            max = availableProcessors;
        }
        else {
            // For example, if sysfs lists cpu0 to cpu3 and the runtime reports 2, the result is 4.
            max = Math.max(countCpuDevices(), availableProcessors);
        }
        return max;
    }

    // Counts the cpuN entries listed by sysfs
    private static int countCpuDevices() {
        // Disk reads are allowed on this thread while sysfs is listed, and the previous policy is
        // restored on both the success and failure paths.
        final StrictMode.ThreadPolicy allowThreadDiskReads = StrictMode.allowThreadDiskReads();
        int length = 0;
        File[] listFiles;
        try {
            final File file = new File("/sys/devices/system/cpu/");
            // matches() needs the whole name to match, so cpu0 and cpu12 count but cpufreq and
            // cpuidle do not.
            final Pattern cpuDevicePattern = Pattern.compile("cpu[0-9]+");
            listFiles = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(final File dir, final String name) {
                    return cpuDevicePattern.matcher(name).matches();
                }
            });
        }
        catch (Throwable t) {
            try {
                Log.isLoggable("GlideRuntimeCompat", Log.ERROR);
            }
            finally {
                StrictMode.setThreadPolicy(allowThreadDiskReads);
            }
            return Math.max(1, length);
        }
        StrictMode.setThreadPolicy(allowThreadDiskReads);
        // listFiles returns null when the directory cannot be read; the count then stays 0 and the
        // result is 1.
        if (listFiles != null) {
            length = listFiles.length;
        }
        // The result is never below 1, so callers always get a positive count.
        return Math.max(1, length);
    }
}
