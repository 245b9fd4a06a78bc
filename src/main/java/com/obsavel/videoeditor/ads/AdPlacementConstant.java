/*
 * Integer codes for the pages where an ad click can come from, together with a mutable static
 * field that holds the current placement.
 */
package com.obsavel.videoeditor.ads;

public class AdPlacementConstant {

    public static final int PLACEMNET_CLICK_MAINPAGE = 1;
    public static final int PLACEMNET_CLICK_SHAREPAGE = 2;
    public static final int PLACEMNET_CLICK_MATERIALDETAILPAGE = 3;
    public static final int PLACEMNET_CLICK_CHOOSER_PAGE = 4;
    public static final int PLACEMNET_CLICK_MAIN_EDITOR_PAGE = 5;
    public static final int PLACEMNET_CLICK_APPWALL = 6;

    /**
     * Public and mutable, so any code can change it; it starts at the main-page placement.
     */
    public static int placement = PLACEMNET_CLICK_MAINPAGE;
}
