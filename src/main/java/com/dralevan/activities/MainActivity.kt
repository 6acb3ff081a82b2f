/*
 * Runs a full-screen play screen where touching the children of a LinearLayout plays a sound per
 * child, and clicking other pictures animates them and plays a sound. onCreate inflates the
 * layout, hides the navigation bar, wires the listeners, starts the AnimUtils animations and
 * schedules a four-sound intro. A touch on the layout runs a hit test over its children and calls
 * playAudio with each hit child's index. playAudio swaps that child's image, schedules the swap
 * back on the shared Timer and plays the matching AudioUtils sound. The lastPosition field,
 * checked by canPlay, keeps one child from playing again while the touch stays on it.
 */
package com.dralevan.activities

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.dralevan.R
import com.dralevan.utils.AnimUtils
import com.dralevan.utils.AudioUtils
import java.util.Random
import java.util.Timer
import kotlin.concurrent.schedule

class MainActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Holds position + 1 of the child last played by playAudio, so 0 means no child is held.
     * canPlay refuses only that one index. A touch down, a touch up and each intro step reset it
     * to 0.
     */
    var lastPosition = 0;
    private var audioUtils = AudioUtils()
    /**
     * One java.util.Timer runs every image swap-back on its single background thread, in order of
     * due time.
     */
    private val timer = Timer()
    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)
        // setContentView must come before the calls below, since each of them looks up views with
        // findViewById.
        setContentView(R.layout.activity_main)
        hideNavigation()
        clickListener()
        startAnimations()
        openingFanfare()
    }

    override fun onDestroy() {
        super.onDestroy()
        audioUtils.release()
    }

    private fun startAnimations() {
        AnimUtils.starAnimation(findViewById<ImageView>(R.id.ivStart1), 3000, 4000)
        AnimUtils.starAnimation(findViewById<ImageView>(R.id.ivStart2), 3000, 3000)
        AnimUtils.scaleAnimation(findViewById<ImageView>(R.id.ivStartScale), 5000)
        AnimUtils.scaleAnimation(findViewById<ImageView>(R.id.ivLightStar1), 2500)
        AnimUtils.scaleAnimation(findViewById<ImageView>(R.id.ivLightStar2), 6000)
        AnimUtils.scaleAnimation(findViewById<ImageView>(R.id.ivLightStar3), 8000)
        AnimUtils.scaleAnimation(findViewById<ImageView>(R.id.ivLightStar4), 9000)
        AnimUtils.planetAnimation(findViewById<ImageView>(R.id.ivPlanet), 3000, 6000)
        AnimUtils.bottomEmojiAnimation(findViewById<ImageView>(R.id.ivAlienBottom), 9000)
        AnimUtils.rightEmojiAnimation(findViewById<ImageView>(R.id.ivAlienBottom2), 10000)
    }

    /**
     * Plays positions 0, 2, 4 and 7 as an intro. Each delay counts from the step before it, so the
     * sounds start about 500, 800, 1100 and 1550 ms after onCreate.
     */
    private fun openingFanfare() {
        runAfter(500) {
            playAudio(0)
            // Cleared after each step so the next step or a touch on the same child is not held
            // back by canPlay.
            lastPosition = 0
            runAfter(300) {
                playAudio(2)
                lastPosition = 0
                runAfter(300) {
                    playAudio(4)
                    lastPosition = 0
                    runAfter(450) {
                        playAudio(7)
                        lastPosition = 0; }
                }
            }
        }
    }

    /**
     * Handler() with no Looper argument binds to the calling thread's Looper. It is called from
     * onCreate on the main thread, so onFinish runs on the UI thread and can touch views and
     * lastPosition directly. The default onFinish does nothing.
     */
    fun runAfter(
        time: Long,
        onFinish: () -> Unit = {}
    ) {
        Handler().postDelayed({
            onFinish()
        }, time)
    }

    private fun hideNavigation() {
        // With SYSTEM_UI_FLAG_IMMERSIVE_STICKY, a swipe shows the navigation bar only for a moment
        // before it hides again. The flags are set once, in onCreate.
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    private fun clickListener() {
        // Each of these views sends its click to onClick below, which tells them apart by id.
        findViewById<ImageView>(R.id.ivSatellite).setOnClickListener(this);
        findViewById<ImageView>(R.id.ivUFO).setOnClickListener(this);
        findViewById<ImageView>(R.id.ivAlienBottom).setOnClickListener(this);
        findViewById<ImageView>(R.id.ivAlienBottom2).setOnClickListener(this);
        findViewById<ImageView>(R.id.ivBackWall).setOnClickListener(this);
        findViewById<ImageView>(R.id.ivBackWallTop).setOnClickListener(this);
        findViewById<ImageView>(R.id.ivBackWall2Top).setOnClickListener(this);
        findViewById<ImageView>(R.id.ivBackWall2).setOnClickListener(this);
        // Plays the sound of every child of the layout lying under the touch point
        findViewById<LinearLayout>(R.id.layout).setOnTouchListener { v, event ->

            if (event?.action == MotionEvent.ACTION_UP) {
                // Lifting the finger releases the hold and skips the hit test, so no sound plays
                // on release.
                lastPosition = 0
                return@setOnTouchListener true
            } else if (event?.action == MotionEvent.ACTION_DOWN) {
                // A new press clears the hold, so tapping the same child twice in a row plays it
                // both times. Move events keep lastPosition, so dragging within one child plays it
                // once. Example: a press on child 2 sets lastPosition to 3. Moves inside child 2
                // then fail canPlay(3), and moving onto child 3 passes canPlay(4).
                lastPosition=0
            }
            for (childPosition in 0 until findViewById<LinearLayout>(R.id.layout).childCount) {
                val child = findViewById<LinearLayout>(R.id.layout).getChildAt(childPosition)
                // Child bounds are in the layout's coordinates. Since the listener sits on the
                // layout itself, event.x and event.y are in that same frame.
                val outRect = Rect(child.left, child.top, child.right, child.bottom)
                if(outRect.contains(event!!.x.toInt(), event.y.toInt())) {
                    Log.e("click",""+childPosition)
                    // Children past index 7 are hit-tested too, but playAudio does nothing for
                    // them.
                    playAudio(childPosition)
                }
            }
            // Returning true consumes the event, so the layout keeps getting the move and up
            // events of the same gesture.
            return@setOnTouchListener true
        }
    }


    /**
     * Position p (0 to 7) shows ivN's "b" image, where N is p + 1, and plays Sp. Any other
     * position does nothing.
     */
    fun playAudio(position: Int) {
        when (position) {
            0 -> {
                // canPlay(position + 1) blocks only a repeat of the child already held in
                // lastPosition, and the same value is stored next. Every branch below follows this
                // pattern with its own view, drawables and sound.
                if(canPlay(1)) {
                    lastPosition=1
                    findViewById<ImageView>(R.id.iv1).setImageResource(R.drawable.alien1b)
                    // Timer runs its task on a thread of its own, so the image swap back is posted
                    // to the UI thread. All calls share the one Timer.
                    timer.schedule(500) {
                        runOnUiThread {
                            findViewById<ImageView>(R.id.iv1).setImageResource(R.drawable.alien1)
                        }
                    }
                    // The sound starts right after the image swap and does not wait for the timer
                    // task.
                    audioUtils.playSound(this, audioUtils.S0)
                }
            }
            1 -> {
                if(canPlay(2)) {
                    lastPosition=2
                    findViewById<ImageView>(R.id.iv2).setImageResource(R.drawable.alien2b)
                    timer.schedule(500) {
                        runOnUiThread {
                            findViewById<ImageView>(R.id.iv2).setImageResource(R.drawable.alien2)
                        }
                    }
                    audioUtils.playSound(this, audioUtils.S1)
                }
            }
            2 -> {
                if(canPlay(3)) {
                    lastPosition=3
                    findViewById<ImageView>(R.id.iv3).setImageResource(R.drawable.alien3b)
                    timer.schedule(500) {
                        runOnUiThread {
                            findViewById<ImageView>(R.id.iv3).setImageResource(R.drawable.alien3)
                        }
                    }
                    audioUtils.playSound(this, audioUtils.S2)
                }
            }
            3 -> {
                if(canPlay(4)) {
                    lastPosition=4
                    findViewById<ImageView>(R.id.iv4).setImageResource(R.drawable.alien4b)
                    timer.schedule(500) {
                        runOnUiThread {
                            findViewById<ImageView>(R.id.iv4).setImageResource(R.drawable.alien4)
                        }
                    }
                    audioUtils.playSound(this, audioUtils.S3)
                }
            }
            4 -> {
                if(canPlay(5)) {
                    lastPosition=5
                    findViewById<ImageView>(R.id.iv5).setImageResource(R.drawable.alien5b)
                    timer.schedule(500) {
                        runOnUiThread {
                            findViewById<ImageView>(R.id.iv5).setImageResource(R.drawable.alien5)
                        }

                    }
                    audioUtils.playSound(this, audioUtils.S4)
                }
            }
            5 -> {
                if(canPlay(6)) {
                    lastPosition=6
                    findViewById<ImageView>(R.id.iv6).setImageResource(R.drawable.alien6b)
                    timer.schedule(500) {
                        runOnUiThread {
                            findViewById<ImageView>(R.id.iv6).setImageResource(R.drawable.alien6)
                        }

                    }
                    audioUtils.playSound(this, audioUtils.S5)
                }
            }
            6 -> {
                if(canPlay(7)) {
                    lastPosition=7
                    findViewById<ImageView>(R.id.iv7).setImageResource(R.drawable.alien7b)
                    timer.schedule(500) {
                        runOnUiThread {
                            findViewById<ImageView>(R.id.iv7).setImageResource(R.drawable.alien7)
                        }

                    }
                    audioUtils.playSound(this, audioUtils.S6)
                }
            }
            7 -> {
                if(canPlay(8)) {
                    lastPosition=8
                    findViewById<ImageView>(R.id.iv8).setImageResource(R.drawable.alien8b)
                    timer.schedule(500) {
                        runOnUiThread {
                            findViewById<ImageView>(R.id.iv8).setImageResource(R.drawable.alien8)
                        }
                    }
                    audioUtils.playSound(this, audioUtils.S7)
                }
            }
        }
    }

    override fun onClick(
        v: View?
    ) {
        // Back-wall taps animate one of the two bottom aliens. ivBackWall and ivBackWallTop
        // animate ivAlienBottom, and ivBackWall2 and ivBackWall2Top animate ivAlienBottom2.
        when (v?.id) {
            R.id.ivSatellite -> {
                AnimUtils.satelliteAnimation(findViewById<ImageView>(R.id.ivSatellite))
                // Satellite and UFO taps go through playSoundUFOSattelite instead of playSound.
                audioUtils.playSoundUFOSattelite(this, audioUtils.SATTELITE)
            }
            R.id.ivUFO -> {
                AnimUtils.ufoAnimation(findViewById<ImageView>(R.id.ivUFO))
                audioUtils.playSoundUFOSattelite(this, audioUtils.UFO)

            }
            R.id.ivAlienBottom -> {
                AnimUtils.bottomEmojiClickAnimation(
                    findViewById(R.id.ivAlienBottom), R.drawable.alien10b,
                    R.drawable.alien10
                )
                // Random().nextInt(7) returns 0 to 6, so the sound comes from the first seven
                // entries of soundArray. A new Random is made on each click.
                audioUtils.playSound(this, audioUtils.soundArray[Random().nextInt(7)])
            }
            R.id.ivBackWall -> {
                AnimUtils.bottomEmojiClickAnimation(
                    findViewById(R.id.ivAlienBottom), R.drawable.alien10b,
                    R.drawable.alien10
                )
                audioUtils.playSound(this, audioUtils.soundArray[Random().nextInt(7)])
            }
            R.id.ivBackWallTop -> {
                AnimUtils.bottomEmojiClickAnimation(
                    findViewById(R.id.ivAlienBottom), R.drawable.alien10b,
                    R.drawable.alien10
                )
                audioUtils.playSound(this, audioUtils.soundArray[Random().nextInt(7)])
            }
            R.id.ivAlienBottom2 -> {
                AnimUtils.rightEmojiClickAnimation(
                    findViewById(R.id.ivAlienBottom2),
                    R.drawable.alien9b, R.drawable.alien9
                )
                audioUtils.playSound(this, audioUtils.soundArray[Random().nextInt(7)])
            }
            R.id.ivBackWall2 -> {
                AnimUtils.rightEmojiClickAnimation(
                    findViewById(R.id.ivAlienBottom2),
                    R.drawable.alien9b, R.drawable.alien9
                )
                audioUtils.playSound(this, audioUtils.soundArray[Random().nextInt(7)])
            }
            R.id.ivBackWall2Top -> {
                AnimUtils.rightEmojiClickAnimation(
                    findViewById(R.id.ivAlienBottom2),
                    R.drawable.alien9b, R.drawable.alien9
                )

                audioUtils.playSound(this, audioUtils.soundArray[Random().nextInt(7)])
            }

        }

    }

    /**
     * Returns true for any index except the one stored in lastPosition. With lastPosition at 0,
     * every index from 1 to 8 passes.
     */
    private fun canPlay(index:Int):Boolean {
        if(lastPosition!=index)
            return true

        return false
    }

}
