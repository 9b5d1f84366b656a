/*
 * Formats byte counts as readable sizes and extracts file extensions from names or paths.
 */
package elveto.utils;

public class FileUtils {

    public static String formatFileLength(long length) {
        String fileLength;
        // Shift tests set the thresholds: 2^30 for GB, 2^20 for MB and 512 for KB. So 1536 gives
        // 1.5 KB and 512 gives 0.5 KB. Sizes are rounded to one decimal, and negative lengths fall
        // through to bytes.
        if (length >> 30 > 0) {
            float l = Math.round(length * 10f / (1024f * 1024f * 1024f)) / 10f;
            fileLength = l + " GB";
        } else if (length >> 20 > 0) {
            fileLength = formatSizeMb(length);
        } else if (length >> 9 > 0) {
            float l = Math.round(length * 10f / 1024f) / 10f;
            fileLength = l + " KB";
        } else {
            fileLength = length + " B";
        }


        return fileLength;
    }

    public static String formatSizeMb(long length) {
        float l = Math.round(length * 10f / (1024f * 1024f)) / 10f;
        return l + " MB";
    }

    /**
     * 根据传过来的路径获取尾缀名
     *
     * @param fileName 可以是 aa.jpg 以及 /sdcard/aa.apk 两种方式
     * @return 尾缀名
     */
    public static String getExtension(String fileName) {
        if (fileName == null) return null;
        String filename = fileName;
        String extension = "";
        // The extension keeps its dot, so "/sdcard/aa.apk" gives ".apk", while a name without a
        // dot yields the empty string.
        int i = filename.lastIndexOf(".");

        if (i >= 0) {
            extension = filename.substring(i);
        }
        return extension;
    }

}
