/*
 * Drives the Bluetooth screen against one bonded speaker. It covers the device row, the open/close
 * and refresh buttons with discovery broadcasts, a tap that links the speaker and opens the
 * control screen, a long press that removes the bond, and the answers in the exit dialog.
 * openScreen must run first in each test, because it sets host, screen and list, which rowText and
 * the asserts read.
 */
package com.velrotro.party_rocker_android.activity.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlalix.partyrockerapp.R;
import com.velrotro.dz.bt.manager.DZBluetoothService;
import com.velrotro.party_rocker_android.Host;
import com.velrotro.party_rocker_android.activity.main.MainControlActivity;
import com.xtremeprog.provision.ProvisionClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothActivityTest {

	/**
	 * Set afresh by openScreen for each test; none of them carries over between tests.
	 */
	private Host host;
	private BluetoothActivity screen;
	private ListView list;

	/** The Bluetooth screen a second after it shows: the bonded speaker listed. */
	private void openScreen() throws Exception {
		host = new Host().withSpeaker();
		screen = Host.start(new Intent(host.context, BluetoothActivity.class));
		list = screen.findViewById(R.id.bluetooth_listview);
		// Wait for the single bonded row, then have the shadow build the row views. Without
		// populateItems the ListView has no children, and getChildAt returns null.
		Host.waitFor(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).populateItems();
	}

	/**
	 * Position counts built child views, so populateItems must have run since the adapter last
	 * changed; otherwise the row is stale or missing.
	 */
	private String rowText(int position, int id) {
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void listsBondedSpeakerAndRefreshSearches() throws Exception {
		openScreen();
		// The name cell holds the speaker name followed by a newline, while the MAC cell holds the
		// bare address.
		assertEquals(Host.SPEAKER_NAME + "\n", rowText(0, R.id.device_name));
		assertEquals(Host.SPEAKER_MAC, rowText(0, R.id.mac_address));
		assertEquals("Paired", rowText(0, R.id.connect_status));

		LinearLayout options = screen.findViewById(R.id.option_btn);
		Button openClose = (Button) options.getChildAt(0);
		// The option bar is read by position: open/close is the first child and refresh the
		// second.
		Button refresh = (Button) options.getChildAt(1);
		assertEquals("Open bluetooth", openClose.getText().toString());
		// Refresh starts discovery and relabels itself "Searching..." until the finished broadcast
		// arrives.
		refresh.performClick();
		assertEquals("Searching...", refresh.getText().toString());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		// An unbonded address found during discovery adds a row. The bonded speaker reported again
		// must not add one, so the count after discovery finishes is 2, not 3.
		BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:55:44:33:22:11");
		screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		// the listed speaker found again keeps its one row
		screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, host.device));
		screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		Host.waitFor(() -> "Refresh".equals(refresh.getText().toString()));
		assertEquals(2, list.getAdapter().getCount());

		// A click flips the label from "Open bluetooth" to "Close bluetooth" and leaves the
		// adapter disabled.
		openClose.performClick();
		assertEquals("Close bluetooth", openClose.getText().toString());
		assertTrue(!BluetoothAdapter.getDefaultAdapter().isEnabled());
	}

	@Test
	public void tapLinksSpeakerAndOpensControlScreen() throws Exception {
		openScreen();
		View row = list.getChildAt(0);
		// The tap links the speaker, shows a toast, records its MAC with ProvisionClient, starts
		// the control screen and finishes this one.
		list.performItemClick(row, 0, 0);
		Host.waitFor(() -> screen.isFinishing());
		assertEquals(Host.SPEAKER_NAME + " is connected", ShadowToast.getTextOfLatestToast());
		// Only the most recent MAC is checked, so entries recorded by earlier tests cannot change
		// the result.
		List<String> macs = ProvisionClient.getInstance("").getProvisionedMacs();
		assertEquals(Host.SPEAKER_MAC, macs.get(macs.size() - 1));
		assertEquals(MainControlActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		((Button) ((LinearLayout) screen.findViewById(R.id.option_btn)).getChildAt(1)).performClick();
		shadowOf(list).populateItems();
		assertEquals("Connected", rowText(0, R.id.connect_status));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(",Please don't repeat connect", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void controlScreenOpenedByTheTapDrivesTheLinkedSpeaker() throws Exception {
		openScreen();
		list.performItemClick(list.getChildAt(0), 0, 0);
		Host.waitFor(() -> screen.isFinishing());
		// Host.next hands back the control screen this tap started, so the rest of the test
		// exercises that instance.
		MainControlActivity control = Host.next(screen);
		// After linking, the control screen sends an init frame first, then an LED state of 0xfc
		// with every colour bit set.
		Host.waitFor(() -> host.speaker.getLeds() == 0xfc);
		assertArrayEquals(new byte[] { (byte) 0x80, 0x11, 0x22, 0x33 }, host.speaker.getReceived().get(0));
		Host.waitFor(() -> shadowOf(control.findViewById(R.id.main_red_tb).getBackground())
				.getCreatedFromResId() == R.drawable.partyrockerapp_button_redled_on);
		// Party mode uncovers the colour buttons. A red click then clears bit 0x80: 0xfc becomes
		// 0x7c.
		control.findViewById(R.id.tb_party).performClick();
		Host.waitFor(() -> control.findViewById(R.id.cover0).getVisibility() == View.GONE);
		control.findViewById(R.id.main_red_tb).performClick();
		Host.waitFor(() -> host.speaker.getLeds() == 0x7c);
	}

	@Test
	public void longPressOffersToRemoveTheBond() throws Exception {
		openScreen();
		// The long-click listener is called directly, with the row view and position 0, instead of
		// through a simulated gesture.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message joins the name and "cancel bound" with no space between them.
		assertEquals(Host.SPEAKER_NAME + "cancel bound", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The bond is removed asynchronously. The row is rebuilt on every poll, because its status
		// text only changes once the list redraws.
		Host.waitFor(() -> host.device.getBondState() == BluetoothDevice.BOND_NONE);
		Host.waitFor(() -> {
			shadowOf(list).populateItems();
			return "Not paired".equals(rowText(0, R.id.connect_status));
		});
	}

	@Test
	public void backAsksToExitAndNoKeepsTheService() throws Exception {
		openScreen();
		screen.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("EXIT", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Drain every service start the application recorded. A NO answer must not have queued the
		// stop action.
		for (Intent started; (started = shadowOf((Application) host.context).getNextStartedService()) != null;) {
			assertFalse(DZBluetoothService.STOP_SERVICE.equals(started.getAction()));
		}
		// YES sends this intent, then ends the process
		Intent stop = new Intent(host.context, DZBluetoothService.class).setAction(DZBluetoothService.STOP_SERVICE);
		// YES cannot be clicked here, so the stop action is delivered straight to a newly created
		// service through startCommand; the service must then stop itself.
		DZBluetoothService service = Robolectric.buildService(DZBluetoothService.class, stop).create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
