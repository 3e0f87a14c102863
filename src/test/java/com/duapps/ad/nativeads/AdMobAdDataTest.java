package com.duapps.ad.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdMobAdDataTest {

    @Test
    public void contentAdTakesItsFirstImageAsIconAndTheDefaultRating() {
        AdMobAdData data = new AdMobAdData(contentAd(Arrays.asList(image("http://a/1.png"), image("http://a/2.png"))));
        assertEquals("headline", data.getTitle());
        assertEquals("body", data.getBody());
        assertEquals("Open", data.getCallToAction());
        assertEquals("http://a/1.png", data.getIconUrl());
        assertNull(data.getCoverImageUrl());
        assertEquals(4.5f, data.getStarRating(), 0f);

        AdMobAdData noImages = new AdMobAdData(contentAd(Collections.<NativeAd.Image>emptyList()));
        assertNull(noImages.getIconUrl());
    }

    private static NativeAd.Image image(final String uri) {
        return new NativeAd.Image() {
            @Override
            public Drawable getDrawable() {
                return null;
            }

            @Override
            public Uri getUri() {
                return Uri.parse(uri);
            }

            @Override
            public double getScale() {
                return 1;
            }
        };
    }

    private static NativeContentAd contentAd(final List<NativeAd.Image> images) {
        return new NativeContentAd() {
            @Override
            public CharSequence getHeadline() {
                return "headline";
            }

            @Override
            public List<NativeAd.Image> getImages() {
                return images;
            }

            @Override
            public CharSequence getBody() {
                return "body";
            }

            @Override
            public NativeAd.Image getLogo() {
                return null;
            }

            @Override
            public CharSequence getCallToAction() {
                return "Open";
            }

            @Override
            public CharSequence getAdvertiser() {
                return "advertiser";
            }

            @Override
            public Bundle getExtras() {
                return new Bundle();
            }

            @Override
            public void destroy() {
            }

            @Override
            protected Object zzaH() {
                return null;
            }
        };
    }
}
