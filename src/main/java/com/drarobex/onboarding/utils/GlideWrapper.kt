package com.drarobex.onboarding.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

/**
 * Creates a class that can be used to load an image using Glide, an image loading library for Android.
 */
class GlideWrapper {

    /**
     * Picks the bitmap transformation applied in load(), which ignores it when thumbnails are
     * enabled.
     */
    enum class ScaleType {
        FIT_CENTER, CENTER_CROP, CIRCLE_CROP, CENTER_INSIDE
    }

    /**
     * Mapped one to one onto Glide's DiskCacheStrategy constants.
     */
    enum class CacheStrategy {
        ALL, NONE, DATA, RESOURCE, AUTOMATIC
    }

    /** A listener interface for handling the completion of an image loading operation. */
    interface OnGlideLoadingFinishedListener {
        fun onLoadingFailed()
        fun onSuccess(resource: Any)
    }

    /** A builder class for loading an image into a view with Glide. */
    class GlideWrapperBuilder(
        private var source: Any,
        private val imageView: AppCompatImageView,
        private val context: Context
    )
        : RequestListener<Any> {

        /**
         * Only Int resource ids and Drawable values are applied; any other type is ignored.
         */
        private var placeholder: Any? = null

        private var animate = false

        private var thumbnailEnabled = false

        private var asGif = false

        /**
         * Null leaves Glide's own disk cache default in place.
         */
        private var cacheStrategy: CacheStrategy? = null

        /**
         * Zero turns rounded corners off.
         */
        private var cornerRadius: Int = 0

        /**
         * As with placeholder, only Int or Drawable values take effect.
         */
        private var errorPlaceholder: Any? = null

        /**
         * When null, no request listener is registered and no callback fires.
         */
        private var loadingFinishedListener: OnGlideLoadingFinishedListener? = null

        /**
         * Null means no scale transformation is added.
         */
        private var scaleType: ScaleType? = null


        /**
         * Converts dp to px based on the given context and dp value.
         *
         * @param context The context used to retrieve display metrics.
         * @param dp The dp value to convert to px.
         *
         * @return The converted px value as an integer.
         */
        private fun dpToPx(context: Context, dp: Int): Int {
            // Truncates toward zero: at density 2.75, 3 dp gives 8.25 and so 8 px.
            val density = context.resources.displayMetrics.density
            return (dp.toFloat() * density).toInt()
        }

        /**
         * Creates a corresponding Glide transformation for a given ScaleType.
         *
         * If the given ScaleType is FIT_CENTER, returns a FitCenter transformation.
         * If the given ScaleType is CIRCLE_CROP, returns a CircleCrop transformation.
         * If the given ScaleType is CENTER_INSIDE, returns a CenterInside transformation.
         * Otherwise, returns a CenterCrop transformation.
         *
         * @param scaleType The ScaleType to create the corresponding Glide transformation for.
         *
         * @return The corresponding Glide transformation for the given ScaleType.
         */
        private fun createTransformation(scaleType: ScaleType): BitmapTransformation {
            // CENTER_CROP falls to else, so any new ScaleType constant also becomes CenterCrop.
            return when (scaleType) {
                ScaleType.FIT_CENTER -> FitCenter()
                ScaleType.CIRCLE_CROP -> CircleCrop()
                ScaleType.CENTER_INSIDE -> CenterInside()
                else -> CenterCrop()
            }
        }

        /**
         * Converts a CacheStrategy to the corresponding Glide DiskCacheStrategy.
         *
         * If the given CacheStrategy is NONE, returns a DiskCacheStrategy of NONE.
         * If the given CacheStrategy is DATA, returns a DiskCacheStrategy of DATA.
         * If the given CacheStrategy is RESOURCE, returns a DiskCacheStrategy of RESOURCE.
         * If the given CacheStrategy is ALL, returns a DiskCacheStrategy of ALL.
         * Otherwise, returns the AUTOMATIC DiskCacheStrategy.
         *
         * @param cacheStrategyValue The CacheStrategy value to convert to a DiskCacheStrategy.
         *
         * @return The corresponding Glide DiskCacheStrategy for the given CacheStrategy.
         */
        private fun toDiskCacheStrategy(cacheStrategyValue: CacheStrategy): DiskCacheStrategy {
            // The when has no else, so a new CacheStrategy constant fails to compile until it is
            // mapped here.
            return when (cacheStrategyValue) {
                CacheStrategy.NONE -> DiskCacheStrategy.NONE
                CacheStrategy.DATA -> DiskCacheStrategy.DATA
                CacheStrategy.RESOURCE -> DiskCacheStrategy.RESOURCE
                CacheStrategy.ALL -> DiskCacheStrategy.ALL
                CacheStrategy.AUTOMATIC -> DiskCacheStrategy.AUTOMATIC
            }
        }

        /**
         * Loads an image into the specified ImageView using the Glide library based on various configuration settings.
         * The image can be loaded as a GIF if specified.
         * A thumbnail can be loaded if thumbnail is enabled.
         * A placeholder image can also be displayed if specified.
         * The image can be scaled by using the specified scale type.
         * The image can be cropped to a circle, center inside, center crop, or a rounded corner if specified.
         * The cache strategy, error placeholder, and loading finished listener can also be configured.
         * Once the configurations are set, the image can be loaded using the "load()" method.
         */
        fun load() {
            val requestManager: RequestManager = Glide.with(context)
            val requestOptions: RequestOptions = RequestOptions()

            if (asGif)
                requestManager.asGif()
            else
                requestManager.asBitmap()
            requestManager.load(source)

                if (placeholder != null) {
                    if (placeholder is Int)
                        requestOptions.o0(placeholder as (Int))
                    if (placeholder is Drawable)
                        requestOptions.p0(placeholder as (Drawable))
                }

                errorPlaceholder?.run {
                if (this is Int)
                    requestOptions.r(this as (Int))
                if (this is Drawable)
                    requestOptions.s(this as (Drawable))
            }

                if (cacheStrategy != null)
                    requestOptions.diskCacheStrategy(toDiskCacheStrategy(cacheStrategy!!))

            if (!animate)
                requestOptions.n()

            // The builder itself is the listener and forwards to loadingFinishedListener.
            if (loadingFinishedListener != null) {
                requestManager.addDefaultRequestListener(this)
            }

            requestManager.b(requestOptions)

            // With thumbnails on, cornerRadius and scaleType are not applied.
            if (thumbnailEnabled) {
                val thumbnailRequest: RequestBuilder<Drawable> = requestManager.load(source)
                thumbnailRequest.j1(0.1f)
                thumbnailRequest.into(imageView)
            } else {
                // The scale transformation runs first and corners are rounded on its output, so a
                // cropped image keeps rounded edges.
                if (cornerRadius != 0 && scaleType != null) {
                    requestManager.load(source)
                        .z0(MultiTransformation(
                            createTransformation(scaleType!!),
                            RoundedCorners(dpToPx(context, cornerRadius))))
                        .into(imageView)
                } else if (cornerRadius != 0) {
                    // Rounding only, with no scale transformation.
                    requestManager.load(source)
                        .z0(MultiTransformation(RoundedCorners(dpToPx(context, cornerRadius))))
                        .into(imageView)
                } else if (scaleType != null) {
                    requestManager.load(source)
                        .z0(MultiTransformation(createTransformation(scaleType!!)))
                        .into(imageView)
                } else {
                    // Neither option is set, so the source loads with no transformation.
                    requestManager.load(source)
                        .into(imageView)
                }
            }
        }

        /**
         * Null clears a strategy set earlier.
         */
        fun setCacheStrategy(strategy: CacheStrategy?) {
            this.cacheStrategy = strategy
        }

        fun setErrorPlaceholder(resource: Any?) {
            this.errorPlaceholder = resource
        }

        /**
         * Null removes a placeholder set earlier.
         */
        fun setPlaceholder(resource: Any?) {
            this.placeholder = resource
        }

        fun setCornerRadius(radius: Int) {
            this.cornerRadius = radius
        }

        fun setScaleType(type: ScaleType?) {
            this.scaleType = type
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Any>,
            isFirstResource: Boolean
        ): Boolean {
            // Returning false lets Glide still show the error placeholder after the listener is
            // notified.
            return if (loadingFinishedListener != null) {
                loadingFinishedListener!!.onLoadingFailed()
                false
            } else false
        }

        override fun onResourceReady(
            resource: Any,
            model: Any?,
            target: Target<Any>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            // Returning false lets Glide still set the resource on the target; the listener only
            // observes.
            return if (loadingFinishedListener != null) {
                loadingFinishedListener!!.onSuccess(resource)
                false
            } else false
        }

        /**
         * Equality uses only source, imageView and context, so builders that differ only in
         * options compare equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is GlideWrapperBuilder) return false
            return source == other.source &&
                    imageView == other.imageView &&
                    context == other.context
        }

        /**
         * Combines the same three fields as equals with the usual 31 multiplier, so equal builders
         * get equal hashes.
         */
        override fun hashCode(): Int {
            var result = source.hashCode()
            result = 31 * result + imageView.hashCode()
            result = 31 * result + context.hashCode()
            return result
        }

        override fun toString(): String {
            return "GlideWrapperBuilder(source=$source, view=$imageView, context=$context)"
        }
    }
}
