package org.dradelor.videoeditor.database;

/**
 * A title and text pair parsed from an app information list.
 */
public class AppInfo {
    public String title;
    public String info;
}
