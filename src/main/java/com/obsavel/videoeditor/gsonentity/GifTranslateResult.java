package com.obsavel.videoeditor.gsonentity;

import java.util.List;

/**
 * A translation service's answer: the translated parts of the GIF search text.
 */
public class GifTranslateResult {

    private List<TransResultBean> trans_result;

    public List<TransResultBean> getTrans_result() {
        return trans_result;
    }

    public static class TransResultBean {
        /**
         * The translated text.
         */
        private String dst;

        public String getDst() {
            return dst;
        }
    }
}
