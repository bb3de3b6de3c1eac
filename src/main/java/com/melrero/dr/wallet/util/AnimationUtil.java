/*
 * Static helpers for Android view effects and drawing: count-up number text, background color,
 * alpha, height and spin animations, ViewPager scroll callbacks, dp-to-pixel conversion and
 * aligned text drawing. Most helpers build a view Animation or ValueAnimator, set its duration and
 * interpolator, and start it on the given view, so they must be called on the UI thread. Chained
 * effects, as in toggleFade and spinAndFade, start each next step from the previous animation's
 * end callback. drawAlignedText fills one static Rect on every call and returns that same
 * instance.
 */
package com.melrero.dr.wallet.util;

import listener.AnimationEndListener;
import listener.DateSetListener;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melrero.dr.wallet.DrWalletApplication;
import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.fragment.ScrollableProvider;

/**
 * アニメーションについてのユーティリティクラスです
 *
 */
public class AnimationUtil {

    /**
     * 対象の数値を置き換えます
     * 0以外のとき数値を変える際にアニメーションをします
     *
     * @param view 対象のTextView
     * @param score 置き換え前の数値
     * @param newScore 置き換え後の数値
     */
    public static void setNumberText(final TextView view, Integer score, final Integer newScore) {
        // Uses NORMAL_NUMBER mode, so each value, including every frame of the animation, is
        // rendered through StringUtil.formatYen.
        animateNumberText(view, score, newScore, NORMAL_NUMBER);
    }

    /**
     * Mode values for animateNumberText: NORMAL_NUMBER formats with StringUtil.formatYen,
     * FORMATTED_NUMBER with StringUtil.formatSignedYen, and WITH_SIGN_NUMBER goes through
     * setScoreText, which also colors the text by sign. Any other value leaves the text unchanged.
     */
    protected static final int NORMAL_NUMBER = 1;
    protected static final int FORMATTED_NUMBER = 2;
    protected static final int WITH_SIGN_NUMBER = 3;

    /**
     * Writes newScore at once. Then, only when the old score is non-null and non-zero, it runs a
     * 300 ms Animation whose applyTransformation rewrites the text on each frame with a value
     * between score and newScore. With score 100 and newScore 200, interpolated time 0.333 gives
     * 100 + 100 * 0.333 = 133.3, which is truncated to 133. A null or zero score skips the
     * animation, so the final value simply appears.
     */
    public static void animateNumberText(final TextView view, final Integer score, final Integer newScore, final int mode) {
        // updater holds the chosen formatting, so the immediate write and every animation frame
        // render the value the same way.
        DateSetListener<Integer> updater = new DateSetListener<Integer>() {
            @Override
            public void set(Integer value) {
                switch (mode) {
                    case NORMAL_NUMBER:
                        view.setText(StringUtil.formatYen(value));
                        break;
                    case FORMATTED_NUMBER:
                        view.setText(StringUtil.formatSignedYen(value));
                        break;
                    case WITH_SIGN_NUMBER:
                        setScoreText(view, value);
                        break;
                    default:
                }
            }
        };
        // The final value is shown first, so the text is already correct when no animation
        // follows.
        updater.set(newScore);
        if (score != null && score != 0) {
            Animation animation = new Animation() {
                @Override
                public void applyTransformation(float interpolatedTime, Transformation transformation) {
                    // (newScore - score) is an int multiplied by a float, so the sum is a float,
                    // and the cast truncates it toward zero instead of rounding it.
                    updater.set((int) (score + (newScore - score) * interpolatedTime));
                }
            };
            animation.setDuration(300);
            view.startAnimation(animation);
        }
    }

    /**
     * ArgbEvaluator interpolates the alpha, red, green and blue channels separately, so the
     * background passes through blended colors over 100 ms instead of jumping between the two
     * ints.
     */
    public static void animateBackgroundColor(final View view, int fromColor, int toColor) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                view.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });
        colorAnimation.setDuration(100);
        colorAnimation.start();
    }

    public static void toggleFade(final View view, final boolean flash) {
        if (flash) {
            // When flash is true, the view fades in and then fades out to GONE, so it flashes only
            // briefly. When flash is false, it fades out and back in over 200 ms each.
            view.setVisibility(View.VISIBLE);
            fadeInWithListener(view, 100, new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    fadeOutWithListener(view, 100, new AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            // GONE also removes the view from layout, which the faded-out alpha
                            // alone would not do.
                            view.setVisibility(View.GONE);
                        }
                    });
                }
            });
        } else {
            fadeOutWithListener(view, 200, new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    fadeInWithListener(view, 200, new AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animation arg0) {
                        }
                    });
                }
            });
        }
    }

    /**
     * Shrinks the view's layout height linearly from its measured height to 0 over durationMillis,
     * then hides it. The start height comes from getMeasuredHeight, so the view must already have
     * been measured; an unmeasured view reports 0 and only turns GONE at the end. Example: a
     * measured height of 200 px at interpolated time 0.25 gives 200 - 50 = 150.
     */
    public static void collapseView(final View view, int durationMillis) {
        final int initialHeight = view.getMeasuredHeight();

        Animation animation = new Animation() {

            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is set GONE instead of being given height 0, so the
                // layout param keeps the height written on the frame before.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            // Declares that this animation changes the view's bounds, which the per-frame height
            // changes do.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(durationMillis);
        view.startAnimation(animation);
        view.invalidate();
    }

    /**
     * Wraps the whole content in one foreground-color span. colorResId is resolved through the
     * application context's resources, so no caller context is needed.
     */
    public static CharSequence buildColoredText(String content, int colorResId) {
        SpanBuilder spanBuilder = new SpanBuilder();
        spanBuilder.openSpan(new ForegroundColorSpan(DrWalletApplication.getAppContext().getResources().getColor(colorResId)));
        spanBuilder.appendText(content);
        spanBuilder.closeSpan();
        return spanBuilder.build();
    }

    /**
     * When scrolling becomes idle or a drag starts, the returned listener asks scrollableProvider
     * for the page at the ViewPager's current item and calls its onIdle or onDragging. The
     * settling state and the scroll and selection callbacks do nothing. createPage is called again
     * on every such state change.
     */
    public static ViewPager.OnPageChangeListener createPageListener(final ViewPager viewPager, final ScrollableProvider scrollableProvider) {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    scrollableProvider.createPage(viewPager.getCurrentItem(), viewPager).onIdle();
                } else if (ViewPager.SCROLL_STATE_DRAGGING == state) {
                    scrollableProvider.createPage(viewPager.getCurrentItem(), viewPager).onDragging();
                }
            }
        };
    }

    /**
     * Handles idle and dragging the same way as createPageListener, and also forwards all three
     * callbacks to delegate; a null delegate is allowed and skipped.
     */
    public static ViewPager.OnPageChangeListener createPageListenerWithDelegate(
        final ViewPager viewPager,
        final ScrollableProvider scrollableProvider,
        final ViewPager.OnPageChangeListener delegate
    ) {

        return new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int i, float v, int i2) {
                if (delegate != null) {
                    delegate.onPageScrolled(i, v, i2);
                }
            }

            @Override
            public void onPageSelected(int i) {
                if (delegate != null) {
                    delegate.onPageSelected(i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    scrollableProvider.createPage(viewPager.getCurrentItem(), viewPager).onIdle();
                } else if (ViewPager.SCROLL_STATE_DRAGGING == state) {
                    scrollableProvider.createPage(viewPager.getCurrentItem(), viewPager).onDragging();
                }
                // The delegate sees the state change only after the page's onIdle or onDragging
                // has run.
                if (delegate != null) {
                    delegate.onPageScrollStateChanged(state);
                }
            }
        };
    }


    /**
     * dpからピクセルに変換します
     *
     * @param dp
     * @return ピクセル
     */
    public static Float dpToPx(float dp) {
        // Scales dp by the display density from the application resources: 16 dp at density 2.0
        // gives 32.0 px. The result is boxed as a Float.
        Resources r = DrWalletApplication.getAppContext().getResources();
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            r.getDisplayMetrics()
        );
    }

    /**
     * コンテキストを指定してdpからピクセルに変換します
     *
     * @param dp
     * @return ピクセル
     */
    public static Float dpToPxWithContext(Context context, float dp) {
        // Same conversion as dpToPx, but the density comes from the given context's resources.
        Resources r = context.getResources();
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            r.getDisplayMetrics()
        );
    }

    /**
     * Scratch Rect that every drawAlignedText call fills and returns; a caller that keeps the
     * result must copy it before the next call.
     */
    public static Rect textBoundsRect = new Rect();

    /**
     * Measures text into textBoundsRect, then draws it with x and y adjusted by gravity. Gravity 0
     * ends the text at x and 1 starts it at x, both on baseline y. Gravities 2 and 3 add the
     * bounds height so that y acts as the top, ending or starting at x. Gravities 4 and 5 add half
     * the height so that y is the middle, starting or ending at x. Gravities 6, 7 and 8 center the
     * text on x, with y as the baseline, the middle or the top. Any other gravity draws nothing
     * but still returns the measured bounds.
     */
    public static Rect drawAlignedText(Canvas canvas, String text, float x, float y, int gravity, Paint paint) {
        paint.getTextBounds(text, 0, text.length(), textBoundsRect);
        switch (gravity) {
            case 0:
                canvas.drawText(text, x - textBoundsRect.width(), y, paint);
                break;
            case 1:
                canvas.drawText(text, x, y, paint);
                break;
            case 2:
                canvas.drawText(text, x - textBoundsRect.width(), y + textBoundsRect.height(), paint);
                break;
            case 3:
                canvas.drawText(text, x, y + textBoundsRect.height(), paint);
                break;
            case 4:
                // height() / 2 is integer division, so an odd height such as 15 shifts the text by
                // 7.
                canvas.drawText(text, x, y + textBoundsRect.height() / 2, paint);
                break;
            case 5:
                canvas.drawText(text, x - textBoundsRect.width(), y + textBoundsRect.height() / 2, paint);
                break;
            case 6:
                // With a bounds width of 40 and x of 100, the text is drawn from 80.
                canvas.drawText(text, x - textBoundsRect.width() / 2, y, paint);
                break;
            case 7:
                // This case offsets y by the paint's text size divided by 2.2 instead of using the
                // measured bounds height.
                canvas.drawText(text, x - textBoundsRect.width() / 2, y + paint.getTextSize() / 2.2f, paint);
                break;
            case 8:
                canvas.drawText(text, x - textBoundsRect.width() / 2, y + textBoundsRect.height(), paint);
                break;
            default:
                break;
        }
        return textBoundsRect;
    }

    /**
     * viewのheightを縦に広げるアニメーションを実装を持ちます
     * 元からあるCollapseアニメーションの流用
     *
     * @param view
     * @param finalHeight
     */
    public static void expandView(final View view, final float finalHeight, final ExpandCallback callback, int duration) {
        // The height is forced to 0 and the view made visible before the animation starts, so
        // growth begins from nothing even when the view was GONE or had kept an earlier height.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        final float targetHeight = finalHeight;

        // Each frame sets the height to finalHeight times the interpolated time, which
        // AccelerateDecelerateInterpolator makes slow at both ends; with finalHeight 300,
        // interpolated time 0.5 gives 150. A non-null callback runs when the interpolated time
        // reaches 1, after the last height has been requested.
        Animation a = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = (int) (targetHeight * interpolatedTime);
                view.requestLayout();
                if (interpolatedTime == 1) {
                    if (callback != null) {
                        callback.onExpanded();
                    }
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(duration);
        a.setInterpolator(new AccelerateDecelerateInterpolator());
        view.startAnimation(a);
    }

    /* フェードイン */
    public static void fadeIn(View view) {
        // Fades from transparent to opaque over a fixed 100 ms with no listener; fadeInFor and
        // fadeInWithListener differ only in taking the duration or a listener.
        animateAlpha(view, 0.0f, 1.0f, 100, null);
    }

    /* フェードイン */
    public static void fadeInFor(View view, int duration) {
        animateAlpha(view, 0.0f, 1.0f, duration, null);
    }

    public static void fadeInWithListener(View view, int duration, Animation.AnimationListener listener) {
        animateAlpha(view, 0.0f, 1.0f, duration, listener);
    }


    /* アルファタイムアニメーション */
    public static void animateAlpha(View view, Float startAlpha, Float endAlpha, int duration, Animation.AnimationListener listener) {
        // Makes the view VISIBLE before starting, so a GONE or INVISIBLE view can fade in.
        // setFillAfter keeps endAlpha applied after the animation ends instead of snapping back.
        // AccelerateInterpolator makes the change start slowly and speed up. startAlpha and
        // endAlpha are boxed Floats that are unboxed for AlphaAnimation, so they must not be null.
        final Animation fade = new AlphaAnimation(startAlpha, endAlpha);

        view.setVisibility(View.VISIBLE);
        fade.setDuration(duration);
        fade.setInterpolator(new AccelerateInterpolator());
        fade.setAnimationListener(listener);
        fade.setFillAfter(true);
        view.startAnimation(fade);
    }

    /* フェードアウト */
    public static void fadeOut(View view, int duration) {
        fadeOutWithListener(view, duration, null);
    }

    /* フェードアウト */
    public static void fadeOutWithListener(View view, int duration, Animation.AnimationListener listener) {
        // Unlike animateAlpha, this leaves visibility alone. The view stays VISIBLE and keeps its
        // layout space, held at alpha 0 by setFillAfter, until a listener or caller hides it.
        Animation fade1 = new AlphaAnimation(1.f, 0.f);

        fade1.setDuration(duration);
        fade1.setInterpolator(new AccelerateInterpolator());
        fade1.setFillAfter(true);
        fade1.setAnimationListener(listener);
        view.startAnimation(fade1);
    }

    /* 100ms の アルファタイムとコールバック */
    public static void fadeOutWithCallback(View view, Animation.AnimationListener listener) {
        // Uses a fixed 100 ms duration.
        fadeOutWithListener(view, 100, listener);
    }

    /**
     * スコアを設定します
     * 正の値とそれ以外で文字色を切り替えます
     *
     * @param view
     * @param score
     */
    public static void setScoreText(TextView view, Integer score) {
        // score is unboxed here, so a null score throws. Zero takes the negative color, because
        // only values above 0 count as positive.
        if (score > 0) {
            view.setTextColor(ColorUtils.getColor(R.color.score_positive));
        } else {
            view.setTextColor(ColorUtils.getColor(R.color.score_negative));
        }
        view.setText(StringUtil.formatSignedYen(score));
    }

    /**
     * Spins the image one full turn around its center over 700 ms, while it fades out from 300 ms
     * to 700 ms, so both parts end together. The end listener then swaps in the check drawable and
     * fades it in over 100 ms.
     */
    public static void spinAndFade(final ImageView imageView) {
        AnimationSet animationSet = new AnimationSet(true);
        Animation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        rotateAnimation.setDuration(700);
        animationSet.addAnimation(rotateAnimation);
        Animation fadeAnimation = new AlphaAnimation(1, 0);
        fadeAnimation.setInterpolator(new AccelerateInterpolator());
        fadeAnimation.setStartOffset(300);
        fadeAnimation.setDuration(400);
        animationSet.addAnimation(fadeAnimation);
        animationSet.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.setImageResource(R.drawable.ic_check_white_24dp);
                AnimationUtil.fadeInFor(imageView, 100);
            }
        });
        imageView.startAnimation(animationSet);
        animationSet.startNow();
    }

    /**
     * Receives the end of expandView's height animation.
     */
    public interface ExpandCallback {
        public void onExpanded();
    }
}
