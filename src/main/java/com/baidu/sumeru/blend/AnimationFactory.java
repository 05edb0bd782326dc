/*
 * The screen width set through setScreenWidth is static state that every later getAnimation call
 * reads, so it must be set before transitions run; at the default 0 every animator moves from 0 to
 * 0. Each call returns at most one translationX animator, or null when the occasion needs none.
 */
package com.baidu.sumeru.blend;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Builds the animators that move layers when one is pushed over another or popped off it. The
 * transition slides the layers horizontally across the screen: the entering layer comes in from the
 * right (from the left when reversed) and the one below moves out the other way; with cover the
 * layer below stays where it is. Any effect other than "slide" moves the same way; "none" is run by
 * the caller with duration 0.
 */
public class AnimationFactory {

    /**
     * Enter and Exit are for the new layer and the one below it on a push; PopEnter and PopExit
     * are for the revealed layer and the removed one on a pop.
     */
    public enum AnimationOccasion {
        Enter, Exit, PopEnter, PopExit
    }

    /**
     * Transition settings; only the duration can change after construction, and getAnimation
     * clamps a negative one to 0.
     */
    public static final class Parameter {
        private final String type;
        private int duration;
        private final boolean reverse;
        private final boolean cover;

        public Parameter(String type, int duration, boolean reverse, boolean cover) {
            this.type = type;
            this.duration = duration;
            this.reverse = reverse;
            this.cover = cover;
        }

        public String getType() {
            return type;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public int getDuration() {
            return duration;
        }

        public boolean getReverse() {
            return reverse;
        }

        public boolean getCover() {
            return cover;
        }
    }

    /**
     * Pixels; 0 until set.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    public static void setScreenWidth(int width) {
        screenWidth = width;
    }

    public static void setScreenHeight(int height) {
        screenHeight = height;
    }

    /**
     * @return the animators for the layer, or null when there is nothing to animate
     */
    public static Collection<ObjectAnimator> getAnimation(View layer, Parameter parameter,
            AnimationOccasion occasion) {
        if (layer == null || parameter == null) {
            return null;
        }
        // the side the new layer enters from: right, or left when reversed
        final float side = parameter.getReverse() ? -screenWidth : screenWidth;
        float from;
        float to;
        // With screenWidth 1080 and no reverse: Enter goes 1080→0, Exit 0→-1080, PopEnter -1080→0,
        // PopExit 0→1080; reverse flips every sign. A null occasion throws NullPointerException
        // here.
        switch (occasion) {
            case Enter:
                from = side;
                to = 0;
                break;
            case Exit:
                // With cover the layer below stays still while the new one slides over it, so it
                // gets no animator.
                if (parameter.getCover()) {
                    return null;
                }
                from = 0;
                to = -side;
                break;
            case PopEnter:
                if (parameter.getCover()) {
                    // The revealed layer is put back at translation 0 at once instead of being
                    // animated.
                    layer.setTranslationX(0);
                    return null;
                }
                from = -side;
                to = 0;
                break;
            default: // PopExit
                from = 0;
                to = side;
                break;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(layer, "translationX", from, to);
        // Negative durations become 0, so the animator jumps straight to its end value.
        animator.setDuration(Math.max(0, parameter.getDuration()));
        Collection<ObjectAnimator> animators = new ArrayList<ObjectAnimator>();
        animators.add(animator);
        return animators;
    }
}
