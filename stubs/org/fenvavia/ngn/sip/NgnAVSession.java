/*
 * Stand-in for the SIP engine org.fenvavia.ngn: an audio call session. createSession opens an
 * outgoing session as the network would; speaker and microphone mute go to the context's
 * AudioManager, DTMF digits and hold changes are logged and the local hold is kept.
 */
package org.fenvavia.ngn.sip;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class NgnAVSession extends NgnInviteSession {
	private static final String TAG = NgnAVSession.class.getSimpleName();
	private static final Map<Long, NgnAVSession> sSessions = new HashMap<Long, NgnAVSession>();
	private static long sLastId;

	private boolean mLocalHold;

	private NgnAVSession(long id, String remoteParty) {
		super(id, remoteParty);
	}

	/** Opens an outgoing session to remoteParty, registered under a new id. */
	public static synchronized NgnAVSession createSession(String remoteParty) {
		NgnAVSession session = new NgnAVSession(++sLastId, remoteParty);
		sSessions.put(session.getId(), session);
		session.setState(InviteState.INPROGRESS);
		return session;
	}

	/** The session with this id, or null when none is held. */
	public static synchronized NgnAVSession getSession(long id) {
		return sSessions.get(id);
	}

	@Override
	protected void released() {
		synchronized (NgnAVSession.class) {
			sSessions.remove(getId());
		}
	}

	/** Ends the call as the network would. */
	public void hangUpCall() {
		setState(InviteState.TERMINATING);
		setState(InviteState.TERMINATED);
	}

	public void setSpeakerphoneOn(boolean on) {
		audioManager().setSpeakerphoneOn(on);
	}

	public void setMicrophoneMute(boolean mute) {
		audioManager().setMicrophoneMute(mute);
	}

	private AudioManager audioManager() {
		return (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	public void sendDTMF(int digit) {
		Log.i(TAG, "DTMF " + digit);
	}

	public void setLocalHold(boolean hold) {
		mLocalHold = hold;
		Log.i(TAG, "local hold " + hold);
	}

	public boolean isLocalHeld() {
		return mLocalHold;
	}

	public void setRemoteHold(boolean hold) {
		Log.i(TAG, "remote hold " + hold);
	}
}
