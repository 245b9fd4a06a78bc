package com.obsavel.videoeditor.bean;

/**
 * What the export notification shows: the title, the tip line, the progress (0-100, 100 means
 * done), speed and export details, and the screen (clsName, relative to the app package) that a
 * tap on the finished notification opens.
 */
public class ExportNotifyBean {

    public String title;
    public String tip;
    public int progress;
    public String speedStr;
    public String exportInfo;
    public String clsName;
}
