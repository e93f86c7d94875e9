/*
 * Drives CallScreenActivity through a whole call under Robolectric, using the SIP session classes
 * of org.fenvavia.ngn. open creates a session, which starts in INPROGRESS, and launches the
 * activity with only the session id in the SipSession extra. moveTo sets the session state and
 * then flushes the main looper, so whatever the change sends reaches the screen before the
 * asserts. The checks read labels, enabled flags, button drawables, AudioManager state, the
 * session's hold flag, log lines under given tags and the recents table. The fields session,
 * activity and controller always belong to the latest open or start.
 */
package com.evdetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.evdetor.TestContacts;
import com.evdetor.call.R;
import com.evdetor.db.DatabaseHandler;

import org.fenvavia.ngn.events.NgnInviteEventArgs;
import org.fenvavia.ngn.sip.NgnAVSession;
import org.fenvavia.ngn.sip.NgnInviteSession.InviteState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallScreenActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private NgnAVSession session;
	private CallScreenActivity activity;
	private ActivityController<CallScreenActivity> controller;

	private CallScreenActivity open(String number) {
		session = NgnAVSession.createSession(number);
		// Only the id travels in the intent; the finishing test shows that the activity gives up
		// when no session is registered under the id it receives.
		return start(new Intent(app, CallScreenActivity.class).putExtra("SipSession", session.getId()));
	}

	private CallScreenActivity start(Intent intent) {
		// setup runs create, start, postCreate, resume and visible, so the screen is fully shown
		// before any assertion.
		controller = Robolectric.buildActivity(CallScreenActivity.class, intent).setup();
		activity = controller.get();
		return activity;
	}

	private void connect() {
		moveTo(InviteState.INCALL);
	}

	private void moveTo(InviteState state) {
		session.setState(state);
		idle(0);
	}

	// Second by second: each redraw moves Robolectric's clock on a frame, so the timer's ticks drift.
	private void idle(int seconds) {
		// Runs everything already due, then moves the clock one second at a time. idle(0)
		// therefore only flushes pending work, and idle(n) lets a per-second timer tick n times.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < seconds; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void click(int id) {
		// clickOn performs the click, and the idle(0) after it runs whatever the click posted, so
		// the assertions that follow see the result.
		ShadowView.clickOn(activity.findViewById(id));
		idle(0);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int icon(int id) {
		return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	/**
	 * The four in-call buttons, expected to be disabled until the session reports INCALL and
	 * enabled after.
	 */
	private static final int[] ACTIONS = {R.id.callActionDialpad, R.id.callActionMute,
			R.id.callActionHoldResume, R.id.callActionSpeaker};

	@Test
	public void opensWithContactNameOrNumberAndActionsDisabled() {
		TestContacts.register().add("5551234", 7, "Ayşe Yılmaz");
		open("5551234");
		assertEquals("Ayşe Yılmaz", text(R.id.lblDisplayName));
		assertEquals("Aranıyor...", text(R.id.lblStatus));
		for (int id : ACTIONS)
			assertFalse(activity.findViewById(id).isEnabled());

		// A second open replaces session and activity; a number unknown to TestContacts is shown
		// as the display name.
		open("5559999");
		assertEquals("5559999", text(R.id.lblDisplayName));
	}

	@Test
	public void withoutALiveSessionLogsAndFinishes() {
		assertTrue(start(new Intent(app, CallScreenActivity.class)).isFinishing());
		// -1 is never handed out as a session id, so this covers an extra that names no live
		// session.
		assertTrue(start(new Intent(app, CallScreenActivity.class).putExtra("SipSession", -1L)).isFinishing());
		// Both launches must log the same "Null session" message under the CallScreen tag, hence a
		// count of 2.
		assertEquals(2, logs("CallScreen").stream().filter("Null session"::equals).count());
	}

	@Test
	public void inviteEventsOfThisSessionDriveTheScreen() {
		open("5551234");
		moveTo(InviteState.REMOTE_RINGING);
		assertEquals("Çalıyor...", text(R.id.lblStatus));
		// The tones are checked through the log lines the sound service writes, not through audio.
		assertTrue(logs("SoundService").contains("ringback tone on"));

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The speaker is switched on first so the test can see that connecting turns it off.
		audio.setSpeakerphoneOn(true);
		connect();
		assertEquals("Bağlandı!", text(R.id.lblStatus));
		assertTrue(logs("SoundService").containsAll(List.of("ring tone off", "ringback tone off")));
		assertFalse(audio.isSpeakerphoneOn());
		for (int id : ACTIONS)
			assertTrue(activity.findViewById(id).isEnabled());
		// INCALL arrives a second time, and the timer must still count as one. One second gives
		// 0:01, and 64 more give 65 seconds, shown as 1:05.
		connect();
		idle(1);
		assertEquals("0:01", text(R.id.lblStatus));
		idle(64);
		assertEquals("1:05", text(R.id.lblStatus));
	}

	@Test
	public void eventsOfAnotherSessionOrWithoutArgsChangeNothing() {
		open("5551234");
		NgnAVSession other = NgnAVSession.createSession("5550000");
		// The other session gets a context, so its own state change is broadcast with its id; the
		// screen must ignore it.
		other.setContext(app);
		other.setState(InviteState.INCALL);
		// This bare broadcast carries no EXTRA_EMBEDDED, which the activity is expected to log as
		// "Invalid event args" while changing nothing.
		app.sendBroadcast(new Intent(NgnInviteEventArgs.ACTION_INVITE_EVENT));
		idle(2);
		assertEquals("Aranıyor...", text(R.id.lblStatus));
		assertFalse(activity.findViewById(R.id.callActionMute).isEnabled());
		assertTrue(logs("CallScreen").contains("Invalid event args"));
	}

	@Test
	public void hangUpSavesTheCallOnceAndCloses() {
		TestContacts.register().add("5551234", 7, "Ayşe Yılmaz");
		open("5551234");
		connect();
		// 65 seconds in the call should be stored as duration 65, with contact id 7 taken from
		// TestContacts.
		idle(65);
		click(R.id.btnHangup);
		assertEquals(InviteState.TERMINATED, session.getState());
		assertEquals("Arama Bitti", text(R.id.lblStatus));
		// The final status stays on screen, and the activity finishes only after about one more
		// second of clock.
		assertFalse(activity.isFinishing());
		idle(1);
		assertTrue(activity.isFinishing());
		assertEquals("Arama Bitti", text(R.id.lblStatus));

		DatabaseHandler db = new DatabaseHandler(app);
		Cursor rows = db.getReadableDatabase().rawQuery(
				"SELECT phone_number, contact_id, duration FROM recents", null);
		// Exactly one row shows that the call is saved once, even though a hang-up passes through
		// both TERMINATING and TERMINATED.
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals("5551234", rows.getString(0));
		assertEquals(7, rows.getInt(1));
		assertEquals(65, rows.getInt(2));
		rows.close();
		db.close();
	}

	@Test
	public void actionsReachTheConnectedSessionAndSwapIcons() {
		open("5551234");
		connect();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

		click(R.id.callActionMute);
		assertTrue(audio.isMicrophoneMute());
		assertEquals(R.drawable.ic_mute, icon(R.id.callActionMute));
		click(R.id.callActionMute);
		assertFalse(audio.isMicrophoneMute());
		assertEquals(R.drawable.ic_unmute, icon(R.id.callActionMute));

		click(R.id.callActionSpeaker);
		assertTrue(audio.isSpeakerphoneOn());
		assertEquals(R.drawable.ic_speaker_on, icon(R.id.callActionSpeaker));

		// Hold is expected to set the local hold flag and also call setRemoteHold(true), which
		// shows up as the logged line.
		click(R.id.callActionHoldResume);
		assertTrue(session.isLocalHeld());
		assertTrue(logs("NgnAVSession").contains("remote hold true"));
		assertEquals(R.drawable.ic_resume, icon(R.id.callActionHoldResume));
		click(R.id.callActionHoldResume);
		assertFalse(session.isLocalHeld());
		assertEquals(R.drawable.ic_pause, icon(R.id.callActionHoldResume));
	}

	@Test
	public void dialpadSlidesInAndSendsDtmf() {
		open("5551234");
		connect();
		View actions = activity.findViewById(R.id.callActionsView);
		View keyboard = activity.findViewById(R.id.miniKeyboardView);
		assertEquals(View.GONE, keyboard.getVisibility());

		click(R.id.callActionDialpad);
		// One second of clock lets the swap between the action row and the keypad complete before
		// visibility is read.
		idle(1);
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		assertEquals(View.GONE, actions.getVisibility());

		click(R.id.button5);
		click(R.id.buttonstar);
		click(R.id.buttonpound);
		// Dialpad reports TONE_DTMF_0 + index, so 5, star and pound arrive as 5, 10 and 11.
		// State-change lines use the NgnInviteSession tag, so they do not appear in this list.
		assertEquals(List.of("DTMF 5", "DTMF 10", "DTMF 11"), logs("NgnAVSession").subList(0, 3));

		click(R.id.btnHideKeyboard);
		idle(1);
		assertEquals(View.VISIBLE, actions.getVisibility());
		assertEquals(View.GONE, keyboard.getVisibility());
	}

	@Test
	public void cellularCallHoldsAndResumesUnlessTheUserHeld() {
		open("5551234");
		connect();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

		// A ringing cellular call must hold the SIP session, and the return to idle after offhook
		// must resume it.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(session.isLocalHeld());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(session.isLocalHeld());

		// This time the user holds the call first, so the end of the cellular call must leave the
		// session held.
		click(R.id.callActionHoldResume);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(session.isLocalHeld());
	}

	@Test
	public void destroyStopsTheTimerAndTheCellularHold() {
		open("5551234");
		connect();
		idle(1);
		// After destroy, two more seconds must leave the status at 0:01 and a ringing cellular
		// call must not hold, so both the timer and the phone-state listening are expected to
		// stop.
		controller.pause().stop().destroy();
		idle(2);
		assertEquals("0:01", text(R.id.lblStatus));
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(session.isLocalHeld());
	}

	@Test
	public void optionsMenuHasSettings() {
		open("5551234");
		// PopupMenu only supplies a real Menu for the activity to fill; it is never shown.
		Menu menu = new PopupMenu(activity, null).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
	}
}
