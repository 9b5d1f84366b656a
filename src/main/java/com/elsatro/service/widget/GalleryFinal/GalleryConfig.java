/*
 * Sets up the GalleryFinal picker and offers shortcuts to open it. A caller builds function and
 * theme settings with initFunctionConfig and initThemeConfig, passes them with an image loader to
 * initCoreConfig, and only then opens the gallery or camera. It can open them directly or through
 * the action sheet that showDialog builds. A request code is passed on each open, so one shared
 * result callback can tell which action produced its photos.
 */
package com.elsatro.service.widget.GalleryFinal;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;

import com.baoyz.actionsheet.ActionSheet;

public class GalleryConfig {

   /**
    * Request codes handed to GalleryFinal with each open call and reported back to the result
    * callback; openCamera passes the camera code and openGallery the gallery code.
    */
   public static final int REQUEST_CODE_CAMERA = 1;
   public static final int REQUEST_CODE_GALLERY = 2;
   public static final int REQUEST_CODE_CROP = 3;
   public static final int REQUEST_CODE_EDIT = 4;
   public static final int DEFUALT_CHOOSE_NUM = 1;


   /**
    * Builds the global GalleryFinal configuration, which the open methods below depend on, so it
    * has to run first; noAnimcation is forwarded to the builder unchanged.
    */
   public static void initCoreConfig(Context context, ImageLoader imageLoader, ThemeConfig themeConfig,
                                     FunctionConfig functionConfig, boolean noAnimcation) {
      CoreConfig coreConfig = new CoreConfig.Builder(context, imageLoader, themeConfig)
          .setFunctionConfig(functionConfig)
          .setPauseOnScrollListener(new PicassoPauseOnScrollListener(false, true))
          .setNoAnimcation(noAnimcation)
          .build();
      GalleryFinal.init(coreConfig);
   }

   public static FunctionConfig initFunctionConfig() {
      //配置功能
      FunctionConfig functionConfig = new FunctionConfig.Builder()
          .setEnableCamera(true)//是否选择拍照
          .setEnableEdit(false)//是否选择编辑功能
          .setEnableCrop(false)//是否开启裁剪
          .setEnableRotate(true)//是否开启选择旋转功能
          .setCropSquare(false)//裁剪比例
          .setEnablePreview(false)//设置是否开启预览功能(单选模式)
          .build();
      return functionConfig;

   }

   public static ThemeConfig initThemeConfig() {
      //配置主题
      ThemeConfig theme = ThemeConfig.DEFAULT;
      return theme;
   }

   public static void openGallery(GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback) {
      //进入相册
      GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, DEFUALT_CHOOSE_NUM, mOnHanlderResultCallback);
   }

   public static void openGallery(int chooseNum, GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback) {
      //进入相册
      GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, chooseNum, mOnHanlderResultCallback);
   }

   public static void openCamera(GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback) {
      //打开相机
      GalleryFinal.openCamera(REQUEST_CODE_CAMERA, mOnHanlderResultCallback);
   }

   /**
    * Returns the builder without showing it, so the caller must call show() itself; the button
    * indexes passed to the listener follow the order of otherButton.
    */
   public static ActionSheet.Builder showDialog(Context context, FragmentManager fragmentManager, ActionSheet.ActionSheetListener listener, String... otherButton) {
      //使用actionsheet
      ActionSheet.Builder builder = ActionSheet.createBuilder(context, fragmentManager);
      builder.setCancelButtonTitle("取消");
      builder.setOtherButtonTitles(otherButton);
      builder.setCancelableOnTouchOutside(true);
      builder.setListener(listener);
      return builder;
   }

   public static void showDialog(Context context, FragmentManager fragmentManager, final GalleryFinal.OnHanlderResultCallback galleryResultcallback) {
      //使用actionsheet
      ActionSheet.Builder builder = ActionSheet.createBuilder(context, fragmentManager);
      builder.setCancelButtonTitle("取消");
      builder.setOtherButtonTitles("打开相册", "拍照");
      builder.setCancelableOnTouchOutside(true);
      builder.setListener(new ActionSheet.ActionSheetListener() {
         @Override public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
         }

         // Index 0 is the first extra button (open album) and 1 the second (take photo), matching
         // the order of the titles set above.
         @Override public void onOtherButtonClick(ActionSheet actionSheet, int index) {
            switch (index) {
               case 0:
                  GalleryConfig.openGallery(galleryResultcallback);
                  break;
               case 1:
                  GalleryConfig.openCamera(galleryResultcallback);
                  break;
               default:
                  break;
            }
         }
      });
      builder.show();
   }
}
