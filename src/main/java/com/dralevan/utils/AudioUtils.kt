/*
 * Loads the app's sound resources into two SoundPool instances when constructed and plays them by
 * raw resource id. Each pool has a SparseIntArray that maps a resource id to the sound id returned
 * by load, so callers pass R.raw values rather than pool ids. Construction reads App.context, so
 * App.onCreate must have run first. The play methods rebuild a pool whose fields are null and
 * delay playback so loading can proceed. release frees both pools.
 */
package com.dralevan.utils

import android.content.Context
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.Handler
import android.util.SparseIntArray
import com.dralevan.App
import com.dralevan.R

class AudioUtils {
  
  private var soundPool: SoundPool? = null
  
  /**
   * Key is a raw resource id (for example R.raw.sound3); value is the id the pool assigned when
   * loading it.
   */
  private var soundPoolMap: SparseIntArray? = null
  
  private var soundPoolUFOSattelite: SoundPool? = null
  
  private var soundPoolMapUFOSattelite: SparseIntArray? = null
  
  val S0     = R.raw.sound0
  val S1     = R.raw.sound1
  val S2     = R.raw.sound2
  val S3     = R.raw.sound3
  val S4     = R.raw.sound4
  val S5     = R.raw.sound5
  val S6     = R.raw.sound6
  val S7     = R.raw.sound7
  val UFO    = R.raw.ufo
  val SATTELITE    = R.raw.satellite
  
  /**
   * Index i holds the resource id of sound i, for i from 0 to 7.
   */
  val soundArray = arrayListOf(S0
    , S1
    , S2
    , S3
    , S4
    , S5
    , S6
    , S7
  )
  
  init {
    // Both pools are filled here, so instances should be created only after App.onCreate has set
    // the context.
    initSounds(App.context)
    initUFOSattellite(App.context)
  }
  
  internal fun initSounds(context: Context?) {
    if (Build.VERSION.SDK_INT >= 21) {
      // API 21 and later caps simultaneous playback at two streams; the older constructor allows
      // ten.
      soundPool = SoundPool.Builder().setMaxStreams(2).build()
    } else {
      @Suppress("DEPRECATION")
      soundPool = SoundPool(10, AudioManager.STREAM_MUSIC, 1)
    }
    soundPoolMap = SparseIntArray(10)
    soundPool?.setOnLoadCompleteListener { _, _, _ -> }
    // load returns its sound id at once while decoding continues in the background, so the id is
    // stored before the sound is playable.
    soundPool?.load(context, R.raw.sound0, 1)?.let { soundPoolMap?.put(S0, it) }
    soundPool?.load(context, R.raw.sound1, 2)?.let { soundPoolMap?.put(S1, it) }
    soundPool?.load(context, R.raw.sound2, 3)?.let { soundPoolMap?.put(S2, it) }
    soundPool?.load(context, R.raw.sound3, 4)?.let { soundPoolMap?.put(S3, it) }
    soundPool?.load(context, R.raw.sound4, 5)?.let { soundPoolMap?.put(S4, it) }
    soundPool?.load(context, R.raw.sound5, 6)?.let { soundPoolMap?.put(S5, it) }
    soundPool?.load(context, R.raw.sound6, 7)?.let { soundPoolMap?.put(S6, it) }
    soundPool?.load(context, R.raw.sound7, 8)?.let { soundPoolMap?.put(S7, it) }
    soundPool?.load(context, R.raw.ufo, 9)?.let { soundPoolMap?.put(UFO, it) }
    soundPool?.load(context, R.raw.satellite, 10)?.let { soundPoolMap?.put(SATTELITE, it) }
  }
  
  internal fun playSound(
      context: Context?,
      soundID: Int
      
  ) {
    if (soundPool != null && soundPoolMap != null) {
      soundPoolMap?.let {
        // Plays once (loop 0) at full left and right volume and normal rate; get returns 0 for an
        // id never loaded.
        soundPool?.play(it.get(soundID), 1F, 1F, 1, 0, 1F)
      }
    } else {
      initSounds(context)
      // Handler() binds to the calling thread's Looper; the 500 ms wait gives the new asynchronous
      // loads time to finish.
      Handler().postDelayed({
        soundPoolMap?.let {
          soundPool?.play(it.get(soundID), 1F, 1F, 1, 0, 1F)
        }
      }, 500)
    }
  }
  
  
  /**
   * This separate two-stream pool gives the ufo and satellite sounds their own stream limit.
   */
  internal fun initUFOSattellite(context: Context?) {
    if (Build.VERSION.SDK_INT >= 21) {
      soundPoolUFOSattelite = SoundPool.Builder().setMaxStreams(2).build()
    } else {
      @Suppress("DEPRECATION")
      soundPoolUFOSattelite = SoundPool(2, AudioManager.STREAM_MUSIC, 1)
    }
    soundPoolMapUFOSattelite = SparseIntArray(2)
    soundPoolUFOSattelite?.load(context, R.raw.ufo, 1)?.let { soundPoolMapUFOSattelite?.put(UFO, it) }
    soundPoolUFOSattelite?.load(context, R.raw.satellite, 2)?.let { soundPoolMapUFOSattelite?.put(SATTELITE, it) }
  }
  
  internal fun playSoundUFOSattelite(context: Context?,
      soundID: Int) {
    if (soundPoolUFOSattelite != null && soundPoolMapUFOSattelite != null) {
      soundPoolMapUFOSattelite?.let {
        soundPoolUFOSattelite?.play(it.get(soundID), 1F, 1F, 1, 0, 1F)
      }
    } else {
      initUFOSattellite(context)
      // Same rebuild-then-wait path as playSound, with 600 ms for loading.
      Handler().postDelayed({
        soundPoolMapUFOSattelite?.let {
          soundPoolUFOSattelite?.play(it.get(soundID), 1F, 1F, 1, 0, 1F)
        }
      }, 600)
    }
    
  }
  
  /**
   * Frees both pools.
   */
  internal fun release() {
    soundPool?.release()
    soundPoolUFOSattelite?.release()
  }
  
}
