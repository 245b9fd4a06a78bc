// Stand-in for SuperSLIM (not served): the grid section manager's id and layout params, laid out by this stand-in's LayoutManager.
package com.tonicartos.superslim;

import android.view.ViewGroup;

public class GridSLM {
    /** Section manager id of a grid section. */
    public static final int ID = 2;

    private GridSLM() {
    }

    public static class LayoutParams extends LayoutManager.LayoutParams {
        private int numColumns = 1;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        private LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                numColumns = ((LayoutParams) source).numColumns;
            }
        }

        /** Params of this kind carrying over what the given ones hold (margins, size, section settings). */
        public static LayoutParams from(ViewGroup.LayoutParams other) {
            if (other == null) {
                return new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            }
            if (other instanceof ViewGroup.MarginLayoutParams) {
                return new LayoutParams((ViewGroup.MarginLayoutParams) other);
            }
            return new LayoutParams(new ViewGroup.MarginLayoutParams(other));
        }

        public void setNumColumns(int numColumns) {
            this.numColumns = numColumns;
        }

        public int getNumColumns() {
            return numColumns;
        }
    }
}
