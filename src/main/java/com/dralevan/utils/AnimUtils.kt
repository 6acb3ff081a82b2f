/*
 * Starts property animations on views: endless forth-and-back pulses, fades and drifts built
 * through one shared helper, one-shot spins and sweeps, and a click bounce that swaps an
 * ImageView's picture for as long as the bounce lasts. Each public function builds its animator,
 * starts it at once and returns nothing, so no caller ever holds the animator to cancel it.
 * Calling a function twice on the same view starts a second animator next to the first.
 */
package com.dralevan.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.util.Property
import android.view.View
import android.widget.ImageView

/**
 * Where a function takes two numbers, the first is the duration of one pass and the second the
 * delay before the first pass, both in ms. Repeating animations run forth and back without end.
 */
object AnimUtils {
  
  /**
   * All holders drive the one view together and share one duration and delay; with REVERSE every
   * second pass runs the values backwards, so a duration of 1000 gives 2 s from the start value to
   * the end value and back.
   */
  private fun repeat(view: View, duration: Long, delay: Long, vararg values: PropertyValuesHolder) {
    ObjectAnimator.ofPropertyValuesHolder(view, *values).apply {
      this.duration = duration
      startDelay = delay
      // An INFINITE count means the animator never ends by itself and runs until it is cancelled.
      repeatCount = ValueAnimator.INFINITE
      repeatMode = ValueAnimator.REVERSE
      start()
    }
  }
  
  /**
   * Fades from full opacity down to 10% and back.
   */
  fun starAnimation(view: View, duration: Long, delay: Long) =
    repeat(view, duration, delay, PropertyValuesHolder.ofFloat(View.ALPHA, 1F, 0.1F))
  
  /**
   * Both axes use the same values, so the view grows evenly to 1.6 times its size and starts at
   * once.
   */
  fun scaleAnimation(view: View, duration: Long) =
    repeat(view, duration, 0, PropertyValuesHolder.ofFloat(View.SCALE_X, 1F, 1.6F),
      PropertyValuesHolder.ofFloat(View.SCALE_Y, 1F, 1.6F))
  
  /**
   * Drifts diagonally, 40 px left and 20 px down, because translation values are in pixels.
   */
  fun planetAnimation(view: View, duration: Long, delay: Long) =
    repeat(view, duration, delay, PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0F, -40F),
      PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0F, 20F))
  
  fun bottomEmojiAnimation(view: View, duration: Long) =
    repeat(view, duration, 0, PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0F, -40F))
  
  fun rightEmojiAnimation(view: View, duration: Long) =
    repeat(view, duration, 0, PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0F, -40F))
  
  /**
   * Plays one full turn in 1 s, only once, and leaves rotation at 360, which looks the same as 0.
   */
  fun satelliteAnimation(view: View) =
    ObjectAnimator.ofFloat(view, View.ROTATION, 0F, 360F).setDuration(1000).start()
  
  /**
   * The keyframes are spaced evenly by fraction, so each of the three legs (0 to 400, 400 to -400,
   * -400 to 0) gets a third of the 2 s, and the middle leg covers 800 px.
   */
  fun ufoAnimation(view: View) =
    ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0F, 400F, -400F, 0F).setDuration(2000).start()
  
  fun bottomEmojiClickAnimation(view: ImageView, clickImage: Int, image: Int) =
    bounce(view, View.SCALE_Y, clickImage, image)
  
  fun rightEmojiClickAnimation(view: ImageView, clickImage: Int, image: Int) =
    bounce(view, View.SCALE_X, clickImage, image)
  
  /**
   * Shows clickImage while the view stretches along one axis and back, then image again.
   */
  private fun bounce(view: ImageView, axis: Property<View, Float>, clickImage: Int, image: Int) {
    // The picture is set before the start, so the swap shows on the same frame as the tap.
    view.setImageResource(clickImage)
    ObjectAnimator.ofFloat(view, axis, 1F, 1.3F, 1F).apply {
      duration = 400
      addListener(object : AnimatorListenerAdapter() {
        // onAnimationEnd also runs after a cancel, so the normal picture returns then too.
        override fun onAnimationEnd(animation: Animator) = view.setImageResource(image)
      })
      start()
    }
  }
}
