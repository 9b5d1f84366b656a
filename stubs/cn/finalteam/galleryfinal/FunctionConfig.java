// Stand-in for GalleryFinal's FunctionConfig: the picker options the app sets. Of these the picker
// acts on enableCamera (a "拍照" button); editing, cropping, rotating and preview are not offered.
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    private final boolean enableCamera;

    private FunctionConfig(Builder builder) {
        enableCamera = builder.enableCamera;
    }

    public boolean isEnableCamera() {
        return enableCamera;
    }

    public static class Builder {

        private boolean enableCamera;

        public Builder setEnableCamera(boolean enable) {
            enableCamera = enable;
            return this;
        }

        public Builder setEnableEdit(boolean enable) {
            return this;
        }

        public Builder setEnableCrop(boolean enable) {
            return this;
        }

        public Builder setEnableRotate(boolean enable) {
            return this;
        }

        public Builder setCropSquare(boolean square) {
            return this;
        }

        public Builder setEnablePreview(boolean enable) {
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
