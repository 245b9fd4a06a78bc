/*
 * Callback that receives two paths, given as from and to.
 */
package com.obsavel.videoeditor.activity;

public interface PathCallback {

    public void onResult(String from, String to);

}
