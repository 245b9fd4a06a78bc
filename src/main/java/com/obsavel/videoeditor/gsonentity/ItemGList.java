package com.obsavel.videoeditor.gsonentity;

/**
 * One file inside a material's item list (e.g. one emoji picture of a sticker pack).
 */
public class ItemGList implements java.io.Serializable {

    private String item_url;

    public String getItem_url() {
        return item_url;
    }
}
