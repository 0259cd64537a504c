package com.zennerel.cat.game

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start command: Android's way under Robolectric, the App from the manifest and then
 * MainActivity through create, start and resume. The Unity stand-in reports that the game started
 * and plays the calls file named by -Dunity.calls on the main thread, which runs here for 30
 * seconds of the looper's clock.
 */
@RunWith(RobolectricTestRunner::class)
class StartRun {

    @Test
    fun start() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        repeat(300) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        main.pause().stop().destroy()
    }
}
