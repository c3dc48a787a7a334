/*
 * Checks the launch hand-over timing: the welcome screen is still up after 1400 ms of main-looper
 * time, is finishing 100 ms later, and the next screen it started is the control screen.
 */
package com.velrotro.party_rocker_android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.velrotro.party_rocker_android.activity.main.MainControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherOpensControlScreenAfterWelcome() throws Exception {
		Host host = new Host().withSpeaker();
		Activity welcome = host.launch();
		assertTrue(welcome instanceof WelcomActivity);
		// The clock moves in two steps so the hand-over is pinned between 1400 and 1500 ms; one
		// 1500 ms step would also pass if the screen finished earlier.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertFalse(welcome.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(welcome.isFinishing());
		assertTrue(Host.next(welcome) instanceof MainControlActivity);
	}
}
