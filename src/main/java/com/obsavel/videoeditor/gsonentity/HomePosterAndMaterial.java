package com.obsavel.videoeditor.gsonentity;

/**
 * One poster or operation entry of the home and material pages: what it shows (pic_url, name) and where a tap goes (type with advert_url, advert_activity or the material operation).
 */
public class HomePosterAndMaterial {

    private int id;
    private String name;
    private int type;
    private String pic_url;
    private String advert_url;
    private String advert_activity;
    private int material_operation_id;
    private String material_operation_name;
    private String material_operation_url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getAdvert_url() {
        return advert_url;
    }

    public String getAdvert_activity() {
        return advert_activity;
    }

    public int getMaterial_operation_id() {
        return material_operation_id;
    }

    public String getMaterial_operation_name() {
        return material_operation_name;
    }

    public String getMaterial_operation_url() {
        return material_operation_url;
    }
}
