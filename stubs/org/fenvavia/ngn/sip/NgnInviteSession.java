/*
 * Stand-in for the SIP engine org.fenvavia.ngn: an invite session with its state and reference
 * count. setState moves the state as the network would and broadcasts each change as an invite
 * event through the context given with setContext.
 */
package org.fenvavia.ngn.sip;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.fenvavia.ngn.events.NgnInviteEventArgs;

public class NgnInviteSession {
	private static final String TAG = NgnInviteSession.class.getSimpleName();

	public enum InviteState {
		NONE, INCOMING, INPROGRESS, REMOTE_RINGING, EARLY_MEDIA, INCALL, TERMINATING, TERMINATED
	}

	private final long mId;
	private final String mRemoteParty;
	private InviteState mState = InviteState.NONE;
	private int mRefCount;
	protected Context mContext;

	protected NgnInviteSession(long id, String remoteParty) {
		mId = id;
		mRemoteParty = remoteParty;
	}

	public long getId() {
		return mId;
	}

	public InviteState getState() {
		return mState;
	}

	public String getRemotePartyDisplayName() {
		return mRemoteParty;
	}

	public boolean isConnected() {
		return mState == InviteState.INCALL;
	}

	public void incRef() {
		mRefCount++;
	}

	public void decRef() {
		if (--mRefCount <= 0) {
			released();
		}
	}

	/** Called once the last reference is dropped. */
	protected void released() {
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void setState(InviteState state) {
		mState = state;
		Log.i(TAG, "session " + mId + ": " + state);
		if (mContext != null) {
			mContext.sendBroadcast(new Intent(NgnInviteEventArgs.ACTION_INVITE_EVENT)
					.putExtra(NgnInviteEventArgs.EXTRA_EMBEDDED, new NgnInviteEventArgs(mId)));
		}
	}
}
