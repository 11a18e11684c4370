/*
 * Holds one lazily created instance that sets up the shared ImagePicker once, with a Glide-backed
 * image loader and defaults for single-image circular cropping. openImagePicker then overrides the
 * selection limit and the multi-select and crop flags on that shared picker. It also stores the
 * result listener in LISTENER and starts ImageGridActivity for a result. Settings changed by one
 * call stay in the shared picker for later calls.
 */
package com.lzy.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.lzy.imagepicker.compatible.OnImagePickerListener;
import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;

import java.io.Serializable;

/**
 * 图片选择器
 */
public class ImagePickerUtils implements Serializable {
    static ImagePickerUtils instance;
    /**
     * Marked transient, so the listener is left out when the object is serialized; each
     * openImagePicker call replaces it.
     */
    public transient OnImagePickerListener LISTENER;
    /**
     * The first call creates the instance and runs init; later calls return the same object
     * without running init again.
     */
    public static ImagePickerUtils get(){
        if(instance==null){
            instance=new ImagePickerUtils();
            instance.init();
        }
        return instance;
   }
    public void init(){
        ImagePicker imagePicker = ImagePicker.getInstance();
        // Grid images and previews both go through ImageViewLoadUtils at the requested size;
        // clearMemoryCache does nothing.
        imagePicker.setImageLoader(new ImageLoader() {  //设置图像加载器
            @Override
            public void displayImage(Activity activity, Uri uri, ImageView imageView, int width, int height) {
                ImageViewLoadUtils.imageLoad(imageView.getContext(),uri,imageView,width,height);
            }
            @Override
            public void displayImagePreview(Activity activity, Uri uri, ImageView imageView, int width, int height) {
                ImageViewLoadUtils.imageLoad(imageView.getContext(),uri,imageView,width,height);
            }
            @Override
            public void clearMemoryCache() {

            }
        });
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(true);        //允许裁剪
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(1);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.CIRCLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }
    public static final int NUMBER_MAX_CHOICE=50;

    /**
     * 选择图片
     * @param activity
     * @param requestCode
     * @param takePhoto 是否直接拍照
     * @param limit 选择数量限制
     * @param needCut 是否裁剪（裁剪时为单选）
     * @param listener
     */
    public void openImagePicker(final Activity activity, final int requestCode
            , final boolean takePhoto, final int limit, final boolean needCut, final OnImagePickerListener listener){
        this.LISTENER=listener;
        ImagePicker.getInstance().setSelectLimit(limit);
        // Cropping forces single-select mode; without it, multi-select is on with the given limit.
        ImagePicker.getInstance().setMultiMode(!needCut);
        ImagePicker.getInstance().setCrop(needCut);
        Intent intent ;
        // Both branches open the same activity; only the direct-capture case adds the "TAKE" extra
        // set to true.
        if(takePhoto){
            intent = new Intent(activity, ImageGridActivity.class);
            intent.putExtra("TAKE",true);//拍照
        }else{
            intent = new Intent(activity, ImageGridActivity.class);
        }
        activity.startActivityForResult(intent, requestCode);
    }
    public void openImagePicker(final Activity activity, final int requestCode
            , final boolean takePhoto, final int limit, final OnImagePickerListener listener){
        openImagePicker(activity,requestCode,takePhoto,limit,false,listener);
    }
    /**
     * Uses request code 0 and a limit of one without crop, so multi-select mode is on but only one
     * image can be picked.
     */
    public void openImagePicker(final Activity activity, final OnImagePickerListener listener) {
        get().openImagePicker(activity,0,false,1,false,listener);
    }
}
