package com.evsavel.common.util;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageUtils {

    /**
     * Loads the url into the view, scaled to fit; the placeholder shows while loading, on error
     * and when there is no url.
     */
    public static void fitIntoImageView(Context context, String url, int placeholderResId, ImageView imageView) {
        if (StringUtils.isEmpty(url)) {
            imageView.setImageResource(placeholderResId);
            return;
        }
        Picasso.with(context).load(url).placeholder(placeholderResId).error(placeholderResId)
                .fit().centerInside().into(imageView);
    }
}
