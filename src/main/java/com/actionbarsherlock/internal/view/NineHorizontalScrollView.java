/*
 * A horizontal scroll view whose alpha goes through a nineoldandroids AnimatorProxy when
 * AnimatorProxy.NEEDS_PROXY is set, and through the platform otherwise; mProxy is created only in
 * the proxied case.
 */
package com.actionbarsherlock.internal.view;

import android.content.Context;
import android.widget.HorizontalScrollView;

import com.nineoldandroids.view.animation.AnimatorProxy;

public class NineHorizontalScrollView extends HorizontalScrollView {

    private final AnimatorProxy mProxy = AnimatorProxy.NEEDS_PROXY ? AnimatorProxy.wrap(this) : null;

    public NineHorizontalScrollView(Context context) {
        super(context);
    }

    @Override
    public void setVisibility(int visibility) {
        // In the proxied case, GONE detaches the proxy animation and VISIBLE attaches it again,
        // while INVISIBLE leaves it unchanged.
        if (mProxy != null) {
            if (visibility == GONE) clearAnimation();
            else if (visibility == VISIBLE) setAnimation(mProxy);
        }
        super.setVisibility(visibility);
    }

    @Override
    public float getAlpha() {
        return AnimatorProxy.NEEDS_PROXY ? mProxy.getAlpha() : super.getAlpha();
    }

    @Override
    public void setAlpha(float alpha) {
        if (AnimatorProxy.NEEDS_PROXY) {
            mProxy.setAlpha(alpha);
        } else {
            super.setAlpha(alpha);
        }
    }
}
