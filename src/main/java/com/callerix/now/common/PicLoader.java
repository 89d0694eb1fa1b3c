/*
 * Wraps the Universal Image Loader singleton so that every image load goes through one setup. init
 * configures the library once, with a weak memory cache, an age-limited disk cache and placeholder
 * defaults, and creates the two post-processors that the blur and checked option sets use. Each
 * load method returns after a warning if the singleton is not initialized, turns a null URI into
 * an empty string, and calls displayImage with an option set built fresh on each call. init must
 * therefore run before any load, and clearMemoryCache and destroy do nothing until it has.
 */
package com.callerix.now.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.callerix.now.R;
import com.callerix.now.util.Logger;
import com.callerix.now.util.image.BlurTransform;
import com.callerix.now.util.image.CheckedImageTransform;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * Pic Loader
 * <p>Wrapper class for the {@link ImageLoader UniversalImageLoader}. Loading images should always
 * be done through here.</p>
 *
 */
public final class PicLoader {

    private static final String TAG = PicLoader.class.getSimpleName();

    /**
     * Milliseconds: 5 × 24 × 60 × 60 × 1000 = 432,000,000. The disk cache setup divides this by
     * 1000 to get 432,000 seconds, because LimitedAgeDiscCache takes its maximum file age in
     * seconds.
     */
    private static final long FIVE_DAYS = 5 * 24 * 60 * 60 * 1000L;

    private static final String WARNING = "Image Loader is not ready. Request ignored.";

    /**
     * Assigned only in init, and only when the loader singleton was not yet initialized there; the
     * blur option set reads it.
     */
    private static BlurTransform sBlurTransform;

    /**
     * Assigned alongside the blur transform and read by the checked option set.
     */
    private static CheckedImageTransform sCheckedImage;

    private PicLoader() {}

    /**
     * Initializes the image loader if it is not initialized yet.
     */
    public static void init(@NonNull Context context) {
        // The library singleton's own init state is the guard, so repeated init calls neither
        // reconfigure the loader nor replace the transforms.
        if (!ImageLoader.getInstance().isInited()) {
            // The application context is used so that the transforms and the loader configuration
            // do not hold on to a short-lived Activity.
            sBlurTransform = new BlurTransform(context.getApplicationContext());
            sCheckedImage = new CheckedImageTransform(context.getApplicationContext());
            setupImageLoader(context.getApplicationContext());
        }
    }

    private static void setupImageLoader(@NonNull Context context) {

        // The library picks the app's cache directory, and disk-cached files are written under it.
        File cacheDir = StorageUtils.getCacheDirectory(context);

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Bitmaps in this memory cache are held only weakly, so garbage collection can drop them
        // and force a reload from disk.
        config.memoryCache(new WeakMemoryCache());
        // Files older than 432,000 seconds (five days) are treated as expired and fetched again.
        config.diskCache(new LimitedAgeDiscCache(cacheDir,FIVE_DAYS / 1000L));
        config.defaultDisplayImageOptions(getDefaultOptions());
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * These become the library defaults that displayImage uses when it is called without options,
     * as in loadImage. The placeholder shows while loading, for an empty URI and on failure, and
     * images are cached both in memory and on disk.
     */
    private static DisplayImageOptions getDefaultOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.nflvideo_placeholder);
        builder.showImageForEmptyUri(R.drawable.nflvideo_placeholder);
        builder.showImageOnFail(R.drawable.nflvideo_placeholder);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        return builder.build();
    }

    /**
     * Uses the same caching as the defaults, but transparent drawables replace the placeholder, so
     * the view shows nothing while loading, for an empty URI or on failure.
     */
    private static DisplayImageOptions getNoPlaceholderOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.transparent);
        builder.showImageForEmptyUri(R.drawable.transparent);
        builder.showImageOnFail(R.drawable.transparent);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        return builder.build();
    }

    /**
     * Keeps the placeholder but turns off memory caching, so each display decodes the image again
     * from disk or network.
     */
    private static DisplayImageOptions getOnDiskOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.nflvideo_placeholder);
        builder.showImageForEmptyUri(R.drawable.nflvideo_placeholder);
        builder.showImageOnFail(R.drawable.nflvideo_placeholder);
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);
        return builder.build();
    }

    /**
     * The blur post-processor runs on the decoded bitmap before it is shown. Memory caching is
     * off, so the cached bitmaps and the blurred one are never confused in memory.
     */
    private static DisplayImageOptions getBlurOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.nflvideo_placeholder);
        builder.showImageForEmptyUri(R.drawable.nflvideo_placeholder);
        builder.showImageOnFail(R.drawable.nflvideo_placeholder);
        builder.postProcessor(sBlurTransform);
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);
        return builder.build();
    }

    /**
     * Like the blur options but runs the checked transform, with transparent drawables instead of
     * the placeholder.
     */
    private static DisplayImageOptions getCheckedOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.transparent);
        builder.showImageForEmptyUri(R.drawable.transparent);
        builder.showImageOnFail(R.drawable.transparent);
        builder.postProcessor(sCheckedImage);
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);
        return builder.build();
    }

    /**
     * Loads an image into a ImageView.
     *
     * <p>If the library is not initialized yet, this call will be ignored.</p>
     *
     * @param uri a URI for the image
     * @param image the ImageView
     */
    public static void loadImage(@Nullable String uri, @NonNull ImageView image) {
        if (!ImageLoader.getInstance().isInited()) {
            Logger.w(TAG, WARNING);
            return;
        }

        // The library treats an empty URI as the empty-URI case and shows that option's drawable
        // instead of attempting a load.
        String localUri = (uri == null) ? "" : uri;
        ImageLoader.getInstance().displayImage(localUri,image);
    }

    /**
     * Loads an image into a ImageView.
     *
     * <p>If the library is not initialized yet, this call will be ignored.</p>
     *
     * @param uri a URI for the image
     * @param image the ImageView
     */
    public static void loadImageNoMemCache(@Nullable String uri, @NonNull ImageView image) {
        if (!ImageLoader.getInstance().isInited()) {
            Logger.w(TAG, WARNING);
            return;
        }

        String localUri = (uri == null) ? "" : uri;
        ImageLoader.getInstance().displayImage(localUri,image,getOnDiskOptions());
    }

    public static void loadImageDrawableNoMemCache(int image, @NonNull ImageView iv) {
        if (!ImageLoader.getInstance().isInited()) {
            Logger.w(TAG, WARNING);
            return;
        }

        ImageLoader.getInstance().displayImage("drawable://" + image, iv, getOnDiskOptions());
    }

    /**
     * Loads an image into a ImageView.
     *
     * <p>If the library is not initialized yet, this call will be ignored.</p>
     *
     * @param uri a URI for the image
     * @param image the ImageView
     */
    public static void loadImageNoMemCacheNoPlaceholder(@Nullable String uri, @NonNull ImageView image) {
        if (!ImageLoader.getInstance().isInited()) {
            Logger.w(TAG, WARNING);
            return;
        }

        String localUri = (uri == null) ? "" : uri;
        ImageLoader.getInstance().displayImage(localUri,image,getNoPlaceholderOptions());
    }

    public static void loadBlurImage(@Nullable String uri, @NonNull ImageView image) {
        if (!ImageLoader.getInstance().isInited()) {
            Logger.w(TAG, WARNING);
            return;
        }

        String localUri = (uri == null) ? "" : uri;
        ImageLoader.getInstance().displayImage(localUri,image,getBlurOptions());
    }

    public static void loadCheckedImage(@Nullable String uri, @NonNull ImageView image) {
        if (!ImageLoader.getInstance().isInited()) {
            Logger.w(TAG, WARNING);
            return;
        }

        String localUri = (uri == null) ? "" : uri;
        ImageLoader.getInstance().displayImage(localUri,image,getCheckedOptions());
    }

    /**
     * Clears the memory cache of all images.
     */
    public static void clearMemoryCache() {
        // Does nothing before init, since the singleton has no memory cache to clear until then.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    /**
     * Stops all image loading and destroys the library.
     */
    @SuppressWarnings("unused")
    public static void destroy() {
        if (ImageLoader.getInstance().isInited()) {
            // stop halts running display tasks before destroy releases the configuration, after
            // which isInited reports false and init can configure the loader again.
            ImageLoader.getInstance().stop();
            ImageLoader.getInstance().destroy();
        }
    }
}
