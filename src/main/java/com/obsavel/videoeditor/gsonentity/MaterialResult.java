package com.obsavel.videoeditor.gsonentity;

import java.util.ArrayList;

/**
 * The material server's answer to a material list request: the materials and the base URL their files are under.
 */
public class MaterialResult {

    private String resource_url;
    private ArrayList<Material> materiallist;

    public String getResource_url() {
        return resource_url;
    }

    public ArrayList<Material> getMateriallist() {
        return materiallist;
    }
}
