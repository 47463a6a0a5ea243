/*
 * Formats a byte count as text with decimal (1000-based) units; getInstance creates one shared
 * instance on first call.
 */
package com.pelvilio.base.helpers;

public class FileSizeFormatter {
    public static FileSizeFormatter instance;

    public static FileSizeFormatter getInstance() {
        if (instance == null) {
            instance = new FileSizeFormatter();
        }

        return instance;
    }

    public String formatSize(long bytes) {
        int unit = 1000;

        if (bytes < unit) return bytes + " B";

        // exp is the power of 1000 to use: 1500 bytes gives exp 1, prefix "k" and "1.5 kB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = "" + "kMGTPE".charAt(exp-1);
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }
}
