/*
 * Stand-in for the SIP engine org.fenvavia.ngn: the arguments of an invite event, broadcast with
 * ACTION_INVITE_EVENT and carried in the extra EXTRA_EMBEDDED. They name the session that changed.
 */
package org.fenvavia.ngn.events;

import android.os.Parcel;
import android.os.Parcelable;

public class NgnInviteEventArgs implements Parcelable {
	public static final String ACTION_INVITE_EVENT = NgnInviteEventArgs.class.getName() + ".ACTION_INVITE_EVENT";
	public static final String EXTRA_EMBEDDED = NgnInviteEventArgs.class.getName() + ".EXTRA_EMBEDDED";

	private final long mSessionId;

	public NgnInviteEventArgs(long sessionId) {
		mSessionId = sessionId;
	}

	public long getSessionId() {
		return mSessionId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mSessionId);
	}

	public static final Creator<NgnInviteEventArgs> CREATOR = new Creator<NgnInviteEventArgs>() {
		@Override
		public NgnInviteEventArgs createFromParcel(Parcel in) {
			return new NgnInviteEventArgs(in.readLong());
		}

		@Override
		public NgnInviteEventArgs[] newArray(int size) {
			return new NgnInviteEventArgs[size];
		}
	};
}
