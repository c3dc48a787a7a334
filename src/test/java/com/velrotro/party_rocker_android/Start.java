/*
 * Walks one path through the app and prints the text each screen shows. Three songs over two
 * artists and two albums are added, the launch screen gives way to the control screen, a quick
 * left swipe opens the library, and the shuffle area opens the player. Each print gathers the text
 * of every shown TextView, depth first from the window's decor view, so views inside hidden
 * branches never appear.
 */
package com.velrotro.party_rocker_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlalix.partyrockerapp.R;
import com.velrotro.party_rocker_android.activity.main.MainControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app under Robolectric as its host (README): the launcher from the manifest's
 * MAIN/LAUNCHER intent, with the stand-ins in place, and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * A view that is not shown is dropped with all its children. Newlines are flattened and ends
	 * trimmed so each text stays on one printed line.
	 */
	private static void texts(View view, List<String> out) {
		if (!view.isShown()) {
			return;
		}
		// TextViews with empty text are left out, so the printed list holds no blank entries
		// between the separators.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString().replace('\n', ' ').trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static void print(Activity screen) {
		List<String> out = new ArrayList<String>();
		texts(screen.getWindow().getDecorView(), out);
		System.out.println("== " + screen.getClass().getSimpleName() + ": " + String.join(" | ", out));
	}

	@Test
	public void start() throws Exception {
		Host host = new Host().withSpeaker();
		host.addSong("love", "Alpha", "First", "love.mp3", true);
		host.addSong("7 Years", "Alpha", "First", "7years.mp3", true);
		host.addSong("(intro)", "Beta", "Second", "intro.mp3", false);

		Activity welcome = host.launch();
		print(welcome);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		MainControlActivity control = Host.next(welcome);
		// At least two commands at the speaker plus a toast means the link has been made and
		// answered before anything is printed.
		Host.waitFor(() -> host.speaker.getReceived().size() >= 2 && ShadowToast.getTextOfLatestToast() != null);
		// A background appearing on the red toggle shows that the speaker's LED report has reached
		// the buttons.
		Host.waitFor(() -> control.findViewById(R.id.main_red_tb).getBackground() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		System.out.println("   toast: " + ShadowToast.getTextOfLatestToast() + "; speaker LEDs "
				+ Integer.toHexString(host.speaker.getLeds()));
		print(control);

		long now = SystemClock.uptimeMillis();
		// Moving from x 300 to x 20 within 100 ms is far and fast enough for the control screen to
		// open the library; MainControlActivityTest shows a 50 px move is not.
		control.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
		control.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 20, 200, 0));
		Activity library = Host.next(control);
		// The library fills parentLL only after its songs have loaded, so printing any earlier
		// would show an empty list.
		Host.waitFor(() -> ((ViewGroup) library.findViewById(R.id.parentLL)).getChildCount() > 0);
		print(library);

		library.findViewById(R.id.random_play_rlt).performClick();
		Activity player = Host.next(library);
		print(player);
	}
}
