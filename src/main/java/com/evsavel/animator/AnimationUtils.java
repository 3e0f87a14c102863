/*
 * Builds a squash-and-bounce animation for a view out of seven property animators played one after
 * another. Each animator drives scaleX, scaleY and translationY together toward fixed end values,
 * with the squash and stretch shrinking phase by phase before a final reset.
 */
package com.evsavel.animator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

public class AnimationUtils {
    /**
     * @param dis  可视距离
     */
    public static Animator getBtnPunchAnim(View view, float dis) {

        // Phase durations are fractions of this value but add up to 1170 ms, not 1300: 325 + 195 +
        // five times 130.
        int duration = 1300;
        //下坠——轻微反弹动画
        // 第一段动画
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.1f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0.9f);
        // (1 - scaleY) * dis / 2 moves the view by half the height lost or gained; with the
        // default center pivot and dis as the view's height this keeps the bottom edge fixed.
        // Example: dis 100 and scaleY 0.9 give translationY 5, matching the 5 the bottom rises.
        PropertyValuesHolder pvhTranslationY = PropertyValuesHolder.ofFloat("translationY", (1f - 0.9f) * dis / 2);
        // Only end values are given, so each animator starts from whatever values the previous one
        // left on the view.
        ValueAnimator A = ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY, pvhTranslationY);
        A.setDuration((long) (duration * 0.25));

        PropertyValuesHolder pvhX2 = PropertyValuesHolder.ofFloat("scaleX", 0.95f);
        PropertyValuesHolder pvhY2 = PropertyValuesHolder.ofFloat("scaleY", 1.05f);
        // Stretch phase: scaleY above 1 makes the translation negative and lifts the view so its
        // bottom stays put; dis 100 gives -2.5.
        PropertyValuesHolder pvhTranslationY2 = PropertyValuesHolder.ofFloat("translationY", (1f - 1.05f) * dis / 2);
        ValueAnimator B = ObjectAnimator.ofPropertyValuesHolder(view, pvhX2, pvhY2, pvhTranslationY2);
        B.setDuration((long) (duration * 0.15));

        PropertyValuesHolder pvhX3 = PropertyValuesHolder.ofFloat("scaleX", 1.05f);
        PropertyValuesHolder pvhY3 = PropertyValuesHolder.ofFloat("scaleY", 0.975f);
        PropertyValuesHolder pvhTranslationY3 = PropertyValuesHolder.ofFloat("translationY", (1f - 0.975f) * dis / 2);
        ValueAnimator C = ObjectAnimator.ofPropertyValuesHolder(view, pvhX3, pvhY3, pvhTranslationY3);
        C.setDuration((long) (duration * 0.1));

        PropertyValuesHolder pvhX4 = PropertyValuesHolder.ofFloat("scaleX", 0.975f);
        PropertyValuesHolder pvhY4 = PropertyValuesHolder.ofFloat("scaleY", 1.015f);
        PropertyValuesHolder pvhTranslationY4 = PropertyValuesHolder.ofFloat("translationY", (1f - 1.015f) * dis / 2);
        ValueAnimator D = ObjectAnimator.ofPropertyValuesHolder(view, pvhX4, pvhY4, pvhTranslationY4);
        D.setDuration((long) (duration * 0.1));

        PropertyValuesHolder pvhX5 = PropertyValuesHolder.ofFloat("scaleX", 1.015f);
        PropertyValuesHolder pvhY5 = PropertyValuesHolder.ofFloat("scaleY", 0.995f);
        PropertyValuesHolder pvhTranslationY5 = PropertyValuesHolder.ofFloat("translationY", (1f - 0.995f) * dis / 2);
        ValueAnimator E = ObjectAnimator.ofPropertyValuesHolder(view, pvhX5, pvhY5, pvhTranslationY5);
        E.setDuration((long) (duration * 0.1));

        PropertyValuesHolder pvhX6 = PropertyValuesHolder.ofFloat("scaleX", 0.985f);
        PropertyValuesHolder pvhY6 = PropertyValuesHolder.ofFloat("scaleY", 1.005f);
        PropertyValuesHolder pvhTranslationY6 = PropertyValuesHolder.ofFloat("translationY", (1f - 1.005f) * dis / 2);
        ValueAnimator F = ObjectAnimator.ofPropertyValuesHolder(view, pvhX6, pvhY6, pvhTranslationY6);
        F.setDuration((long) (duration * 0.1));

        //复位
        PropertyValuesHolder pvhX7 = PropertyValuesHolder.ofFloat("scaleX", 1f);
        PropertyValuesHolder pvhY7 = PropertyValuesHolder.ofFloat("scaleY", 1f);
        PropertyValuesHolder pvhTranslationY7 = PropertyValuesHolder.ofFloat("translationY", 0);
        // Returns scale to 1 and translation to 0, so the view ends exactly where it started.
        ValueAnimator G = ObjectAnimator.ofPropertyValuesHolder(view, pvhX7, pvhY7, pvhTranslationY7);
        G.setDuration((long) (duration * 0.1));

        AnimatorSet set = new AnimatorSet();
        // playSequentially runs A to G in this order; the set is returned unstarted, so the caller
        // must start it.
        set.playSequentially(A, B, C, D, E, F, G);

        return set;
    }
}
