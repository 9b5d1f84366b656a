/*
 * Adapts GalleryFinal's image-loading hook to the app's ImageUtil helper.
 */
package com.elsatro.service.widget.GalleryFinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.widget.GFImageView;

import com.elsatro.service.R;
import com.elsatro.service.utils.ImageUtil;

import java.io.File;

public class PicassoImageLoader implements ImageLoader {

   @Override
   public void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height) {
      // The path is wrapped as a local File, and ic_default_image is passed for both drawable
      // arguments in place of the defaultDrawable that GalleryFinal supplies.
      ImageUtil.displayImage(activity, new File(path), R.drawable.ic_default_image, R.drawable.ic_default_image, imageView, width, height);
   }

   @Override
   public void clearMemoryCache() {
      //这里是清除缓存的方法,根据需要自己实现
   }
}
