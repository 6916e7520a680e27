package net.veltedor.bynoonaHSlibrary;

/**
 * The app's folders under the Downloads directory (DownloadUtils.getDownloadDirectory); callers
 * append a file name to the kind's folder.
 */
public class StoragePaths {
    /**
     * Each path starts and ends with '/', so download directory, path and file name join without
     * extra separators.
     */
    public static final String booksDir = "/HSLibrary/Books/";
    public static final String articlesDir = "/HSLibrary/Articles/";
    public static final String tafreeghatDir = "/HSLibrary/Tafreeghat/";
    public static final String brochuresDir = "/HSLibrary/Brochures/";
    public static final String tmpDir = "/HSLibrary/tmp/";
}
