/*
 * Runs BottomBar's slide animation on the looper of the thread that created it: each message moves
 * the bar one step, and the same message is re-sent until the interpolated progress reaches 1. It
 * reads the timing, distance and rects that the owner stored at release, and it writes back
 * expanded.
 */
package com.evrotia.goscreenlock.theme.citylight.view;

import android.os.Handler;
import android.os.Message;

final class SlideHandler extends Handler {
    final BottomBar owner;

    SlideHandler(final BottomBar bottonBar) {
        owner = bottonBar;
    }

    @Override
    public void handleMessage(final Message msg) {
        try {
            float elapsedTime = System.currentTimeMillis() - owner.startTime;
            // Progress is elapsed time over animDuration: 60 ms into a 120 ms slide gives 0.5, so
            // with slideDistance 80 the bar has moved 40 px.
            float input = elapsedTime / owner.animDuration;
            float interpolate = owner.interpolator.getInterpolation(input);
            if (interpolate > 1.0f) {
                interpolate = 1.0f;
            }
            int distanceChanged = Math.round(owner.slideDistance * (interpolate));
            // Message 1 ends at collapsedRect and message 2 at expandedRect; each starts
            // slideDistance away from its target.
            switch (msg.what) {
                case 1:
                    owner.layout(owner.collapsedRect.left, owner.collapsedRect.top
                            + owner.slideDistance - distanceChanged, owner.collapsedRect.right,
                            owner.collapsedRect.bottom + owner.slideDistance - distanceChanged);
                    owner.expanded = true;
                    break;
                case 2:
                    owner.layout(owner.expandedRect.left,
                            owner.expandedRect.top - owner.slideDistance + distanceChanged,
                            owner.expandedRect.right, owner.expandedRect.bottom
                                    - owner.slideDistance + distanceChanged);
                    owner.expanded = false;
                    break;
                default:
                    break;
            }

            // The message is re-sent with no delay, so steps run as often as the queue allows; an
            // exception ends the loop because nothing is re-sent.
            if (interpolate < 1) {
                sendEmptyMessage(msg.what);
            }
        } catch (final Exception e) {
        }
    }
}
