// Stand-in for PictureSelector 1.x's FunctionOptions (not served): the picker settings.
package com.luck.picture.lib.model;

/**
 * Only pictures are picked, and there is no preview screen, so type, preview and theme are kept
 * but change nothing. The circle of a circular cut is only the crop frame's look.
 */
public class FunctionOptions {
    int type = 1;
    boolean compress;
    int grade = 3;
    boolean enablePreview;
    int maxSelectNum = 9;
    int themeStyle;
    boolean enableCrop;
    boolean circularCut;

    public void setMaxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
    }

    public void setEnableCrop(boolean enableCrop) {
        this.enableCrop = enableCrop;
    }

    public void setCircularCut(boolean circularCut) {
        this.circularCut = circularCut;
    }

    public static class Builder {
        private final FunctionOptions options = new FunctionOptions();

        public Builder setType(int type) {
            options.type = type;
            return this;
        }

        public Builder setCompress(boolean compress) {
            options.compress = compress;
            return this;
        }

        public Builder setGrade(int grade) {
            options.grade = grade;
            return this;
        }

        public Builder setEnablePreview(boolean enablePreview) {
            options.enablePreview = enablePreview;
            return this;
        }

        public Builder setMaxSelectNum(int maxSelectNum) {
            options.maxSelectNum = maxSelectNum;
            return this;
        }

        public Builder setThemeStyle(int themeStyle) {
            options.themeStyle = themeStyle;
            return this;
        }

        public FunctionOptions create() {
            return options;
        }
    }
}
