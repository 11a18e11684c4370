/*
 * Loads images into ImageViews or Bitmaps through Glide. The view-based imageLoad overloads narrow
 * down to the eight-argument one. That one builds a single request with an optional size override,
 * an optional cache bypass, no transformation and an optional placeholder/error/fallback drawable,
 * then targets the view. The shorter overloads take the size from the view's layout params and the
 * context from the view itself. getBitmap hands over a Bitmap either through an OnLoadListener
 * callback or by blocking until it is decoded, and a separate imageLoad reports a successful
 * display through OnLoadStatusListener.
 */
package info.cc.utils;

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

public class ImageViewLoadUtils {

    /**
     * Numeric text such as "42" becomes the Integer 42, so Glide receives an Integer model instead
     * of a String. Anything that fails to parse, including null (whose toString throws), is passed
     * on unchanged. The true argument selects the cache-skipping path with no default image.
     */
    public static void imageLoadIfCanInt(Object o, ImageView imageView){
        try {
            o = Integer.parseInt(o.toString());
        }catch (Throwable t){

        }
        ImageViewLoadUtils.imageLoad(o, imageView, true);
    }

    public static void imageLoad(Context context, Object imageUrl, ImageView imageView, int width, int height){
        imageLoad(context,imageUrl,imageView,width, height, false, true);
    }

    public static void imageLoad(Context context, Object imageUrl, ImageView imageView, int width, int height, boolean skipMemoryCache, boolean showDefault, int res){
        DrawableTypeRequest drawableTypeRequest = Glide.with(context)
                .load(imageUrl);
        // Layout-param sizes MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 fail this test, so only
        // explicit pixel sizes such as 200x100 fix the decode size.
        if(width > 0 && height > 0) {
            drawableTypeRequest.override(width, height);
        }

        if(skipMemoryCache){
            drawableTypeRequest.skipMemoryCache(skipMemoryCache);
            drawableTypeRequest.diskCacheStrategy( DiskCacheStrategy.NONE );
            // The timestamp signature gives each call a new cache key, so together with the two
            // settings above no memory or disk entry is reused.
            drawableTypeRequest.signature(new StringSignature(String.valueOf(System.currentTimeMillis())));
        }

        // Images are shown at their decoded size, without Glide's default fit or crop
        // transformation.
        DrawableRequestBuilder builder = drawableTypeRequest.dontTransform();
        // Placeholder, error and fallback images are set only when showDefault is true.
        if(showDefault){
            builder.placeholder(res)
                    .error(res)
                    .fallback(res);
        }

        builder.into(imageView);
    }

    public static void imageLoad(Context context, Object imageUrl, ImageView imageView, int width, int height, boolean skipMemoryCache, boolean showDefault){
        imageLoad(context, imageUrl, imageView, width, height, skipMemoryCache, showDefault, com.cc.utils.R.drawable.image_place);
    }

    public static void imageLoad(Object imageUrl, ImageView imageView){
        imageLoad(imageUrl, imageView, false);
    }

    public static void imageLoad(Object imageUrl, ImageView imageView, boolean skipMemoryCache){
        imageLoad(imageUrl, imageView, false, skipMemoryCache);
    }

    public static void imageLoad(Object imageUrl, ImageView imageView, boolean showDefaultImage, boolean skipMemoryCache){
        int width = 0;
        int height = 0;
        if(imageView.getLayoutParams() != null) {
            width = imageView.getLayoutParams().width;
            height = imageView.getLayoutParams().height;
        }
        Context context = imageView.getContext();
        imageLoad(context,imageUrl,imageView,width, height, skipMemoryCache, showDefaultImage);

    }

    public static void getBitmap(ImageView imageView, Object url, final OnLoadListener onLoadListener){
        // Measured size is 0 until the view's first layout pass; the bitmap then keeps its own size.
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        getBitmap(imageView.getContext(), width, height, url, onLoadListener);
    }

    public static void getBitmap(Context context, int width, int height, Object url, final OnLoadListener onLoadListener){
        // A non-positive dimension, as from an unmeasured view, asks for the original image size
        // in that direction.
        Glide.with(context).load(url).asBitmap().
                override(width > 0 ? width : Target.SIZE_ORIGINAL, height > 0 ? height : Target.SIZE_ORIGINAL).into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if(onLoadListener != null){
                    onLoadListener.onLoadComplete(resource);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // The listener receives null on failure, so callers tell a missing image from a
                // loaded one by that null.
                super.onLoadFailed(e, errorDrawable);
                if(onLoadListener != null){
                    onLoadListener.onLoadComplete(null);
                }
            }
        });
    }

    /**
     * Blocks the calling thread until the bitmap is decoded, so it belongs on a background thread;
     * any failure is printed and yields null.
     */
    public static Bitmap getBitmap(Context context, Object url, int width, int height){
        try {
            return Glide.with(context).load(url).asBitmap().
                    into(width, height).
                    get();
        }catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }

    public static void imageLoad(ImageView imageView, Object url, final OnLoadStatusListener onLoadStatusListener){
        Glide.with(imageView.getContext()).load(url).into(new GlideDrawableImageViewTarget(imageView){
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                // The superclass puts the drawable into the view first, so the listener runs after
                // display; failed loads never reach it.
                super.onResourceReady(resource, animation);
                if(onLoadStatusListener != null){
                    onLoadStatusListener.onLoanFinish();
                }
            }
        });
    }

    public interface OnLoadListener{
        void onLoadComplete(Bitmap bitmap);
    }

    public interface OnLoadStatusListener{
        void onLoanFinish();
    }
}
