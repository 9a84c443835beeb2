/*
 * String constants naming the server operations that FileListFragment passes to FileTask for
 * listing and downloading course files.
 */
package com.melralor.mooestroudla.file;

public class FilesConstants {

    // Action constatns
    public static final String ACTION_GET_FILE_LIST = "ACTION_GET_FILE_LIST";

    public static final String FILE_GET_FILE_BY_COURSE_CLIENT = "getFilesByCourseFromPortalV2";
    public static final String FILE_DOWNLOAD_FILE_BY_COURSE_CLIENT = "downloadFileByCourseFromPortalV2";
}
