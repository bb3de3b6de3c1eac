/*
 * Empty start and repeat handlers let a subclass implement only onAnimationEnd, which stays
 * abstract here.
 */
package listener;

import android.view.animation.Animation;

/** An AnimationListener that only needs onAnimationEnd. */
public abstract class AnimationEndListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
