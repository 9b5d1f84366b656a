/*
 * Both overrides act on the process-wide ImageLoader singleton, so a gallery scroll pauses every
 * universal-image-loader request in the app; the two constructor flags pass unchanged to
 * PauseOnScrollListener.
 */
package com.elsatro.service.widget.GalleryFinal;

import com.nostra13.universalimageloader.core.ImageLoader;

import cn.finalteam.galleryfinal.PauseOnScrollListener;

/**
 * GalleryFinal 相册列表滑动时暂停加载图片，停下后恢复。
 * 相册图片经 PicassoImageLoader 交给 ImageUtil，由 universal-image-loader 加载，所以暂停/恢复的是它。
 */
public class PicassoPauseOnScrollListener extends PauseOnScrollListener {

    public PicassoPauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        super(pauseOnScroll, pauseOnFling);
    }

    @Override
    public void resume() {
        ImageLoader loader = ImageLoader.getInstance();
        // Skipped until ImageLoader has been initialized, so scroll events that come earlier do
        // nothing.
        if (loader.isInited()) {
            loader.resume();
        }
    }

    @Override
    public void pause() {
        ImageLoader loader = ImageLoader.getInstance();
        if (loader.isInited()) {
            loader.pause();
        }
    }
}
