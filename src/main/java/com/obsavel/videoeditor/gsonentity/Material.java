/*
 * Carries one material's data as gson reads it from the server's JSON and as the app passes it
 * around through Java serialization. Most fields are private with plain accessors. A few, such as
 * music_id and isSelect, are also public. Two forms of the item list sit side by side: the parsed
 * itemlist and the stored text itemlist_str. The transient playing flag is the only field that
 * neither gson nor serialization carries, so it exists only on the instance it was set on.
 */
package com.obsavel.videoeditor.gsonentity;

import com.xinmei365.fontsdk.bean.Font;

import java.util.List;

/**
 * One material (theme, sticker, music, font, effect...) as the material server lists it. Field names are the JSON keys gson fills.
 */
public class Material implements java.io.Serializable {

    /**
     * Gson matches fields by name, so renaming any field here breaks its mapping to the JSON key
     * unless a serialized name is added.
     */
    private int id;
    private int material_type;
    private String material_name;
    private String material_icon;
    private int is_new;
    private String material_pic;
    /**
     * Public as well as reachable through getMusic_id and setMusic_id, so code may also read or
     * write it directly.
     */
    public int music_id;
    private int ver_code;
    private int is_pro;
    private String music_timeStamp;
    /**
     * A double, so a price given with decimals in the JSON keeps its fraction.
     */
    private double price;
    private String material_paper;
    private String down_zip_url;
    private String musicPath;
    /**
     * Filled by gson from the JSON array under itemlist; itemlist_str holds a list as text, and
     * nothing in this class keeps the two in step.
     */
    private List<ItemGList> itemlist;
    private String material_detail;
    private String pub_time;
    private int material_sort;
    private int file_size;
    private int is_free;
    private int is_hot;
    private int adType;
    /**
     * A public UI flag without accessors; unlike playing it is not transient, so it is written out
     * when the material is serialized.
     */
    public boolean isSelect;
    private String audioPath;
    private String down_zip_music_url;
    private String tag_name_merge;
    private String save_path;
    /**
     * A type from the font SDK; gson fills it only when the JSON carries a font object, otherwise
     * setFont supplies it.
     */
    private Font font;
    private int is_music;
    /**
     * The lowest app version name that can use this material.
     */
    private String ver_update_lmt;
    /**
     * 1 when using the material needs a newer app version.
     */
    private int is_ver_update;
    /**
     * The item list as JSON text, as the local material table stores it.
     */
    private String itemlist_str;
    /**
     * transient keeps the play state out of Java serialization, and gson skips transient fields by
     * default, so every copy read from JSON or a stream starts with false.
     */
    private transient boolean playing;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMaterial_type() {
        return material_type;
    }

    public void setMaterial_type(int material_type) {
        this.material_type = material_type;
    }

    public String getMaterial_name() {
        return material_name;
    }

    public void setMaterial_name(String material_name) {
        this.material_name = material_name;
    }

    public String getMaterial_icon() {
        return material_icon;
    }

    public void setMaterial_icon(String material_icon) {
        this.material_icon = material_icon;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public String getMaterial_pic() {
        return material_pic;
    }

    public void setMaterial_pic(String material_pic) {
        this.material_pic = material_pic;
    }

    public int getMusic_id() {
        return music_id;
    }

    public void setMusic_id(int music_id) {
        this.music_id = music_id;
    }

    public int getVer_code() {
        return ver_code;
    }

    public void setVer_code(int ver_code) {
        this.ver_code = ver_code;
    }

    public int getIs_pro() {
        return is_pro;
    }

    public void setIs_pro(int is_pro) {
        this.is_pro = is_pro;
    }

    public String getMusic_timeStamp() {
        return music_timeStamp;
    }

    public double getPrice() {
        return price;
    }

    public String getMaterial_paper() {
        return material_paper;
    }

    public String getDown_zip_url() {
        return down_zip_url;
    }

    public void setDown_zip_url(String down_zip_url) {
        this.down_zip_url = down_zip_url;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public List<ItemGList> getItemlist() {
        return itemlist;
    }

    public String getMaterial_detail() {
        return material_detail;
    }

    public String getPub_time() {
        return pub_time;
    }

    public int getMaterial_sort() {
        return material_sort;
    }

    public int getFile_size() {
        return file_size;
    }

    public int getIs_free() {
        return is_free;
    }

    public int getIs_hot() {
        return is_hot;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public String getDown_zip_music_url() {
        return down_zip_music_url;
    }

    public void setDown_zip_music_url(String down_zip_music_url) {
        this.down_zip_music_url = down_zip_music_url;
    }

    public String getTag_name_merge() {
        return tag_name_merge;
    }

    public String getSave_path() {
        return save_path;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public int getIs_music() {
        return is_music;
    }

    public String getVer_update_lmt() {
        return ver_update_lmt;
    }

    public int getIs_ver_update() {
        return is_ver_update;
    }

    public String getItemlist_str() {
        return itemlist_str;
    }

    /**
     * Marks this instance as being previewed; the flag stays on this object only, because the
     * field is transient.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
