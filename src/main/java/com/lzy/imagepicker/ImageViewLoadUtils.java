/*
 * Static wrappers around the Glide request API for showing images in ImageViews and for fetching
 * Bitmaps. The short imageLoad overloads fill in defaults for size (from layout params), caching
 * and placeholders. They all lead into the eight-argument version, which builds the request.
 * getBitmap either loads asynchronously through a callback or blocks until the bitmap arrives.
 * imageLoad with OnLoadStatusListener reports only a successful load.
 */
package com.lzy.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;

/**
 * 图片加载
 */
public class ImageViewLoadUtils {



    /**
     * 加载图片（如果是有限整数，就直接按资源进行加载）
     * @param obj
     * @param imageView
     */
    public static void imageLoadIfCanInt(String obj,ImageView imageView){
        // A numeric string such as "12" is loaded as an int, which Glide treats as a resource id.
        // Any parse failure, null included, falls back to loading the string itself.
        try {
            int integer=Integer.parseInt(obj);
            imageLoad(integer,imageView,true);
        }catch (Exception e){
            e.printStackTrace();
            imageLoad(obj,imageView,true);
        }
    }
    public static void imageLoad(Context context, Object url, ImageView imageView, int width, int height){
        imageLoad(context,url,imageView,width,height,false,true);
    }

    public static void imageLoad(Context context,Object url,ImageView imageView,int width,int height,boolean skip_cache,boolean show_place_image,int default_img_id) {
        // Uses the application context, so the request is not tied to an Activity lifecycle.
        DrawableTypeRequest<Object> request = Glide.with(context.getApplicationContext()).load(url);
        // Only positive sizes resize the image. Layout values such as MATCH_PARENT (-1) or
        // WRAP_CONTENT (-2) keep Glide's own sizing.
        if(width>0&&height>0){
            request.override(width,height);
        }
        if(skip_cache){
            request.skipMemoryCache(skip_cache);//跳过内存缓存
            request.diskCacheStrategy(DiskCacheStrategy.NONE);
            // A signature made from the current time gives each request a unique key, so no cache
            // can return an older result.
            request.signature(new StringSignature(String.valueOf(System.currentTimeMillis())));
        }
        request.dontAnimate();
        DrawableRequestBuilder builder= request.dontTransform();
        if(show_place_image){
            // The same drawable is shown while loading, on error and for a null url.
            builder.placeholder(default_img_id).error(default_img_id).fallback(default_img_id);
        }
        builder.into(imageView);
    }

    public static void imageLoad(Context context,Object url,ImageView imageView,int width,int height,boolean skip_cache,boolean show_place_image) {
        imageLoad(context,url,imageView,width,height,skip_cache,show_place_image,R.drawable.image_place);
    }
    public static void imageLoad(Object url,ImageView imageView){
        imageLoad(url,imageView,false);
    }

    public static void imageLoad(Object url,ImageView imageView,boolean show_place_image) {
        imageLoad(url,imageView,false,show_place_image);
    }

    /**
     * Sizes come from the layout params, so fixed sizes resize the load, while match or wrap
     * values are ignored by the eight-argument method.
     */
    public static void imageLoad(Object url,ImageView imageView,boolean skip_cache,boolean show_place_image) {
        int width=0,height=0;
        if(imageView.getLayoutParams()!=null){
            width=imageView.getLayoutParams().width;
            height=imageView.getLayoutParams().height;
        }
        imageLoad(imageView.getContext().getApplicationContext(),url,imageView,width,height,skip_cache,show_place_image);
    }

  public static void getBitmap(ImageView imageView, Object url,OnLoadListener onLoadListener){
      // getWidth and getHeight are 0 until the view has been laid out; the bitmap then keeps its
      // own size.
      int width=imageView.getWidth();
      int height=imageView.getHeight();
      getBitmap(imageView.getContext(),width,height,url,onLoadListener);
  }

    public static void getBitmap(Context context, int width, int height, Object url, final OnLoadListener onLoadListener) {
        // A size that is not positive becomes SIZE_ORIGINAL, which loads the bitmap at its full
        // size.
        Glide.with(context)
                .load(url)
                .asBitmap()
                .override(width>0?width:Target.SIZE_ORIGINAL,height>0?height:Target.SIZE_ORIGINAL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if(onLoadListener!=null){
                            onLoadListener.onLoadComplete(resource);
                        }
                    }
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // A failure is reported as a null bitmap through the same callback as a
                        // success.
                        if(onLoadListener!=null){
                            onLoadListener.onLoadComplete(null);
                        }
                    }
                });

    }
    /**
     * Only success reaches the listener, after super.onResourceReady has put the drawable into the
     * view. A failed load gives no callback.
     */
    public static void imageLoad(ImageView imageView,Object url,OnLoadStatusListener onLoadStatusListener){
        Glide.with(imageView.getContext())
                .load(url)
                .into(new GlideDrawableImageViewTarget(imageView){
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(resource, animation);
                if(onLoadStatusListener!=null){
                    onLoadStatusListener.onLoanFinish();
                }
            }
        });
    }

    /**
     * Blocks the calling thread until Glide delivers the bitmap. Any error, interruption included,
     * is printed and null is returned.
     */
    public static Bitmap getBitmap(Context context, Object url, int width, int height){
        try {
            return    Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .into(width, height)
                    .get();
        }catch (Throwable e){
            e.printStackTrace();
        }
        return null;

    }
    public interface OnLoadListener{
        void onLoadComplete(Bitmap bitmap);
    }

    public interface OnLoadStatusListener{
        void onLoanFinish();
    }
}
