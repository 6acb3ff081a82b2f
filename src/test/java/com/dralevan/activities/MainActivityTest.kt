/*
 * Drives MainActivity under Robolectric with the frame clock paused, moving the main looper on by
 * hand so that animations and posted work advance only when a test asks. Sounds are checked by
 * reaching the activity's audioUtils field and its pools through reflection, then counting the
 * recorded playbacks for each raw resource. Pictures are checked by the resource id each drawable
 * was made from. Every test builds a fresh activity in start(), so the counts begin at zero, apart
 * from whatever the activity plays on its own.
 */
package com.dralevan.activities

import android.animation.AnimationHandler
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.media.SoundPool
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import com.dralevan.App
import com.dralevan.R
import com.dralevan.utils.AudioUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSoundPool
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Order matters because tests read this list by position; for example take(7) covers sound0 to
     * sound6.
     */
    private val sounds = listOf(R.raw.sound0, R.raw.sound1, R.raw.sound2, R.raw.sound3,
        R.raw.sound4, R.raw.sound5, R.raw.sound6, R.raw.sound7)
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // Frames come only as the test moves the clock on, so that endless animations leave it alone.
        ShadowChoreographer.setPaused(true)
        // setup() takes the activity through create, start and resume, and makes it visible.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** AudioUtils' pools are private: read through reflection. */
    private fun pool(name: String): ShadowSoundPool {
        // The name must match a field of AudioUtils exactly; any other name throws
        // NoSuchFieldException.
        val audioUtils = MainActivity::class.java.getDeclaredField("audioUtils")
            .apply { isAccessible = true }.get(activity)
        return shadowOf(AudioUtils::class.java.getDeclaredField(name)
            .apply { isAccessible = true }.get(audioUtils) as SoundPool)
    }

    /**
     * Counts every play of that resource since the pool was created or since its last clearPlayed.
     */
    private fun plays(pool: ShadowSoundPool, resId: Int) = pool.getResourcePlaybacks(resId).size

    private fun image(id: Int) = shadowOf(activity.findViewById<ImageView>(id).drawable).createdFromResId

    /** Moves the clock on a frame (16 ms) at a time, each step drawing one frame. */
    private fun idle(ms: Long) {
        // Stepping one frame at a time lets the paused choreographer fire each frame. For example,
        // 600 ms gives 37 steps of 16 ms and then 8 ms.
        repeat((ms / 16).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
        // With a remainder of 0 this still runs any tasks already due, without moving the clock
        // on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms % 16))
    }

    private fun view(id: Int) = activity.findViewById<View>(id)

    @Test
    fun startsFullScreenAsTheApp() {
        assertTrue(activity.application is App)
        assertSame(activity.application, App.context)
        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
        assertNotNull(activity.findViewById(R.id.layout))
        val flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        // Masking with the flags ignores any other bits that are set and requires both flags.
        assertEquals(flags, activity.window.decorView.systemUiVisibility and flags)
    }

    @Test
    fun openingFanfarePlaysAliensOneThreeFiveAndEight() {
        // By 600 ms of clock the fanfare has already swapped alien 1 to its alien1b picture.
        idle(600)
        assertEquals(R.drawable.alien1b, image(R.id.iv1))
        idle(1000)
        val main = pool("soundPool")
        // At 1.6 s exactly sounds 0, 2, 4 and 7 have each played once and the rest not at all; the
        // message names the sound that failed.
        sounds.forEachIndexed { i, sound -> assertEquals("sound$i", if (i in listOf(0, 2, 4, 7)) 1 else 0, plays(main, sound)) }
        // The swap back comes from a Timer thread, 500 ms of real time later.
        Thread.sleep(1500)
        // Sleeping 1.5 s leaves a margin over that delay, and idle(0) then runs anything queued on
        // the main looper.
        idle(0)
        assertEquals(R.drawable.alien1, image(R.id.iv1))
    }

    @Test
    fun touchRowPlaysEachAlienOncePerVisit() {
        val row = activity.findViewById<LinearLayout>(R.id.layout)
        val main = pool("soundPool")
        // Runs pending frames so the row's children have their positions before touch points are
        // taken from them.
        idle(100)
        fun touch(action: Int, child: Int) {
            val c = row.getChildAt(child)
            // x is the child's centre in the row's coordinates; y is half the child's height,
            // which is the centre only when the child sits at the top of the row.
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, c.left + c.width / 2F, c.height / 2F, 0))
        }
        fun played() = sounds.map { plays(main, it) }
        touch(MotionEvent.ACTION_DOWN, 3)
        assertEquals(listOf(0, 0, 0, 1, 0, 0, 0, 0), played())
        assertEquals(R.drawable.alien4b, image(R.id.iv4))
        touch(MotionEvent.ACTION_MOVE, 3)
        // Moving within the same child plays nothing more.
        assertEquals(listOf(0, 0, 0, 1, 0, 0, 0, 0), played())
        touch(MotionEvent.ACTION_MOVE, 5)
        // Entering a new child while moving plays that child's sound once.
        assertEquals(listOf(0, 0, 0, 1, 0, 1, 0, 0), played())
        touch(MotionEvent.ACTION_UP, 5)
        assertEquals(listOf(0, 0, 0, 1, 0, 1, 0, 0), played())
        touch(MotionEvent.ACTION_DOWN, 5)
        // A fresh down on the same child plays again, so each gesture starts its visits anew.
        assertEquals(listOf(0, 0, 0, 1, 0, 2, 0, 0), played())
    }

    @Test
    fun starsPlanetAndBottomAliensAnimateWithoutEnd() {
        idle(100)
        // Robolectric plays an endless animator twice only, but keeps the repeat count it was given.
        val endless = ReflectionHelpers.getField<List<Any?>>(AnimationHandler.getInstance(), "mAnimationCallbacks")
            .filterIsInstance<ObjectAnimator>()
            .filter { it.isStarted && shadowOf(it).actualRepeatCount == ValueAnimator.INFINITE }
            .map { (it.target as View).id }
        // The comparison is ordered, so the activity must start the animators in this exact order.
        assertEquals(listOf(R.id.ivStart1, R.id.ivStart2, R.id.ivStartScale, R.id.ivLightStar1, R.id.ivLightStar2,
            R.id.ivLightStar3, R.id.ivLightStar4, R.id.ivPlanet, R.id.ivAlienBottom, R.id.ivAlienBottom2), endless)
        idle(300)
        // After 400 ms of clock ivLightStar1 is partway through its pulse, above its rest scale of
        // 1.
        assertTrue(view(R.id.ivLightStar1).scaleX > 1F)
        assertNotEquals(0F, view(R.id.ivAlienBottom).translationY)
    }

    @Test
    fun satelliteAndUfoMoveAndSoundFromTheirOwnPool() {
        // The satellite and UFO sounds come from a second pool, separate from the main one.
        val pool = pool("soundPoolUFOSattelite")
        view(R.id.ivSatellite).performClick()
        view(R.id.ivUFO).performClick()
        assertEquals(1, plays(pool, R.raw.satellite))
        assertEquals(1, plays(pool, R.raw.ufo))
        idle(500)
        assertNotEquals(0F, view(R.id.ivSatellite).rotation)
        assertNotEquals(0F, view(R.id.ivUFO).translationX)
        idle(2000)
        // After 2.5 s both one-shot animators have ended: the rotation stays at 360 rather than
        // wrapping to 0, and the UFO is back at its last keyframe, 0.
        assertEquals(360F, view(R.id.ivSatellite).rotation)
        assertEquals(0F, view(R.id.ivUFO).translationX)
    }

    @Test
    fun bottomAliensAndBackWallsBounceTheirAlienWithARandomSound() {
        val main = pool("soundPool")
        // Each pair is the view that is tapped and the alien expected to bounce; each back wall
        // bounces the alien beside it.
        listOf(R.id.ivAlienBottom to R.id.ivAlienBottom, R.id.ivBackWall to R.id.ivAlienBottom,
            R.id.ivAlienBottom2 to R.id.ivAlienBottom2, R.id.ivBackWall2Top to R.id.ivAlienBottom2)
            .forEach { (tapped, alien) ->
                val (bounced, normal) = if (alien == R.id.ivAlienBottom) R.drawable.alien10b to R.drawable.alien10
                    else R.drawable.alien9b to R.drawable.alien9
                // Clears earlier playbacks so that each tap is judged on its own.
                main.clearPlayed()
                view(tapped).performClick()
                assertEquals(bounced, image(alien))
                // Which of the first seven sounds plays is random, so only the total is checked,
                // and sound7 never counts.
                assertEquals(1, sounds.take(7).sumOf { plays(main, it) })
                // 500 ms is enough for the bounce to end and the normal picture to come back.
                idle(500)
                assertEquals(normal, image(alien))
            }
    }
}
