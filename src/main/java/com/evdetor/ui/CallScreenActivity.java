/*
 * Runs the screen for one SIP audio call, whose session onCreate finds by the long in the
 * "SipSession" extra. handleSipEvent drives the screen from that session's state. It plays
 * ringback while the far end rings, enables the buttons and a one-second timer on INCALL, and on
 * TERMINATED saves the recent-call record and closes a second later. The action listener forwards
 * mute, speaker, hold and DTMF to the session, and TeleListener holds the call during cellular
 * calls. onDestroy undoes each registration and releases the session.
 */
package com.evdetor.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evdetor.call.R;
import com.evdetor.db.DatabaseHandler;
import com.evdetor.model.RecentCall;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.fenvavia.ngn.NgnEngine;
import org.fenvavia.ngn.events.NgnInviteEventArgs;
import org.fenvavia.ngn.sip.NgnAVSession;
import org.fenvavia.ngn.sip.NgnInviteSession;
import org.fenvavia.ngn.sip.NgnInviteSession.InviteState;

public class CallScreenActivity extends Activity { 
	CallActionsView callActionsView;
	Button btnHangup;
	TextView lblDisplayName, lblStatus;
	private RecentCall mCall;
	private BroadcastReceiver mSipBroadCastRecv;
	private NgnAVSession mSession;
	/**
	 * Set after the first save, so a repeated TERMINATED event does not add the call twice.
	 */
	private Boolean isSaved = false;
	/**
	 * Bound to the thread that constructs the activity; it carries the one-second timer ticks.
	 */
	private final Handler mHandler = new Handler();
	int callDuration = 0;
	/**
	 * True only while TeleListener itself put the session on hold, so it lifts only holds it made.
	 */
	boolean isHoldForCall = false;
	private TeleListener mTeleListener;
	
	
	/**
	 * Runs on mHandler once a second after INCALL, the first tick one second after it, reposting
	 * itself until callEnding or onDestroy removes it. callDuration counts ticks, so it equals
	 * elapsed seconds.
	 * Example: 75 ticks is 75000 ms, which is 1 minute and 75 - 60 = 15 s, shown as "1:15".
	 * Seconds are zero-padded, so 65 s shows "1:05".
	 */
	private Runnable updateTimerMethod = new Runnable() {
		public void run() {
			callDuration++;
	        int milisec = callDuration * 1000;
	        String dur = String.format("%d:%02d", 
	                TimeUnit.MILLISECONDS.toMinutes(milisec),
	                TimeUnit.MILLISECONDS.toSeconds(milisec) -  
	                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milisec))
	            );
        	lblStatus.setText(dur);
			mHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * Engine singleton taken once in the constructor; its sound service plays and stops the ring
	 * and ringback tones.
	 */
	private final NgnEngine mEngine;
	
    public CallScreenActivity()
    {
        super();
        mEngine = NgnEngine.getInstance();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_call_screen);
		callDuration = 0;
		// With no extras, or when getSession returns null, mSession stays null and the activity
		// finishes without binding views or registering anything, so onDestroy's null checks skip
		// all cleanup.
		Bundle extras = this.getIntent().getExtras();
        if (extras != null) 
        {
        	mSession = NgnAVSession.getSession(extras.getLong("SipSession"));
        }
	
		if(mSession == null)
		{
			Log.e("CallScreen", "Null session");
			finish();
		}
		else
		{
			TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			// Watches the phone's cellular call state so TeleListener can put this session on
			// hold, until onDestroy stops it.
			mTeleListener = new TeleListener();
			TelephonyMgr.listen(mTeleListener,PhoneStateListener.LISTEN_CALL_STATE);
			lblDisplayName = (TextView) findViewById(R.id.lblDisplayName);
			lblStatus = (TextView) findViewById(R.id.lblStatus);
			btnHangup = (Button) findViewById(R.id.btnHangup); 
			callActionsView = (CallActionsView) findViewById(R.id.callActionsViewInCallScreen);
		
			// This reference is dropped by decRef in onDestroy under the same non-null check, so
			// the two stay paired.
			mSession.incRef();
			mSession.setContext(this);
			
			
	        // Register SIP BroadCast Receiver
	        mSipBroadCastRecv  = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handleSipEvent(intent);
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(NgnInviteEventArgs.ACTION_INVITE_EVENT);
            registerReceiver(mSipBroadCastRecv, intentFilter);
            
            // Hangup Listener
			btnHangup.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mSession != null) mSession.hangUpCall();
				}
			});
			
			// CallActions Listeners
			callActionsView.setButtonsDisable();
			// The buttons stay disabled until handleSipEvent sees INCALL, and each callback also
			// requires isConnected, so actions outside a connected call change only the view's own
			// toggles.
			callActionsView.setListener(new CallActionsView.CallActionListener() {
				
				@Override
				public void onSpeaker(boolean isSpeakerOn) {
					if(mSession != null && mSession.isConnected())
						mSession.setSpeakerphoneOn(isSpeakerOn);
				}
				
				@Override
				public void onMute(boolean isMuted) {
					if(mSession != null && mSession.isConnected())
						mSession.setMicrophoneMute(isMuted);
				}
				
				@Override
				public void onKeyboardKey(String key) {
					// Sends the key's index in "0123456789*#": "7" sends 7, "*" 10 and "#" 11; any
					// other string gives indexOf's -1, which goes to sendDTMF as is.
					if(mSession != null && mSession.isConnected())
						mSession.sendDTMF("0123456789*#".indexOf(key));
				}
				
				@Override
				public void onHold(boolean isHold) {
					if(mSession != null && mSession.isConnected())  {
						mSession.setLocalHold(isHold);
						mSession.setRemoteHold(isHold);
					}
				}
			});
		}
	}

    /**
     * Removing a pending tick first keeps a single timer if INCALL arrives more than once, which
     * would otherwise double the counting rate. callDuration is not reset here, so a restart
     * continues the count.
     */
    private void startTimer(){
    	mHandler.removeCallbacks(updateTimerMethod);
    	mHandler.postDelayed(updateTimerMethod, 1000);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mSession != null)
		{
			InviteState callState = mSession.getState();
			
			if(callState == InviteState.TERMINATING || callState == InviteState.TERMINATED) {
				
			}
			
			// Each resume replaces mCall, so the record saved by callEnding carries the date of
			// the last resume.
			mCall = createCall();
			lblDisplayName.setText(mCall.getDisplayName(getContentResolver()));
			lblStatus.setText(getStateDesc(callState));
		}
	}

	
    @Override
    protected void onDestroy() 
    {
    	mHandler.removeCallbacks(updateTimerMethod);
    	if(mSipBroadCastRecv != null){
            unregisterReceiver(mSipBroadCastRecv);
            mSipBroadCastRecv = null;
        }
        
		// The telephony listener, the context and the reference exist only when onCreate found a
		// session, so they are released under the same check.
		if (mSession != null)
		{
			((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(mTeleListener, PhoneStateListener.LISTEN_NONE);
			mSession.setContext(null);
			mSession.decRef();
		}
		
		super.onDestroy();
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_call_screen, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

    private void handleSipEvent(Intent intent){
        if(mSession == null){
            Log.e("CallScreen", "Invalid session object");
            return;
        }

        final String action = intent.getAction();
	
	if(NgnInviteEventArgs.ACTION_INVITE_EVENT.equals(action))
	{
		NgnInviteEventArgs args = intent.getParcelableExtra(NgnInviteEventArgs.EXTRA_EMBEDDED);
		if(args == null)
		{
			Log.e("CallScreen", "Invalid event args");
			return;
		}
		
		// Events for other sessions are ignored, and the state is read from mSession, not from the
		// event args.
		if (args.getSessionId() == mSession.getId()) 
		{
			NgnInviteSession.InviteState callState = mSession.getState();
			Log.v("CALLSCREEN", getStateDesc(callState));
			switch (callState) {
				case REMOTE_RINGING:
	                    this.mEngine.getSoundService().startRingBackTone();
					break;
				case INCOMING:
					break;
				case INPROGRESS:
					break;
				case EARLY_MEDIA:
					break;
				case INCALL:
					// Connected: both tones stop, the speakerphone is forced off, the controls are
					// enabled and the first timer tick is due one second from now.
					this.mEngine.getSoundService().stopRingTone();
                  this.mEngine.getSoundService().stopRingBackTone();
                    mSession.setSpeakerphoneOn(false);
                    callActionsView.setButtonsEnable();
                    startTimer();
					break;
				case TERMINATING:
					break;
				// Ending: the tones stop and the controls are disabled before callEnding saves the
				// call and schedules the close.
				case TERMINATED:
                    this.mEngine.getSoundService().stopRingTone();
                  this.mEngine.getSoundService().stopRingBackTone();
                  callActionsView.setButtonsDisable();
                  callEnding();
					break;
			}
		
				// Runs for every event, so on INCALL the label shows the connected text until the
				// first tick replaces it with "0:01".
				lblStatus.setText(getStateDesc(callState));
		}
	}
    }
    
    /**
     * Freezes the duration at the current tick count, stores the record once, and finishes one
     * second later so the final status stays visible. Example: a call that ends after 42 ticks is
     * saved with durationSec 42.
     */
    private void callEnding()
    {
    	mHandler.removeCallbacks(updateTimerMethod);
    	mCall.setDurationSec(callDuration);
		
		DatabaseHandler db = new DatabaseHandler(getApplicationContext());		
                
		if (!isSaved)
		{
			db.addRecentCall(mCall);
			isSaved = true;
		}	
        
        Handler closeHandler = new Handler();
	  	Runnable closeRun = new Runnable() {
	    @Override
	    public void run() 
	    {       	
	    	finish();
	    }
	    };
	    closeHandler.postDelayed(closeRun, 1000);
    }
    

	/**
	 * Uses the session's remote party display name as the phone number. Example: a lookup
	 * returning contactID "?" keeps contactID 0 and shows the number, while one returning "15"
	 * stores 15 and the contact's name.
	 */
	private RecentCall createCall() {
		RecentCall call = new RecentCall();
		call.setPhoneNumber(mSession.getRemotePartyDisplayName());
		HashMap<String, String> contactDetails = getContactDisplayNameByNumber(call.getPhoneNumber());
		if(contactDetails.get("contactID").equals("?"))
			call.setDisplayName(call.getPhoneNumber());
		else
		{
			call.setContactID(Integer.parseInt(contactDetails.get("contactID")));
			call.setDisplayName(contactDetails.get("name"));
		}
		return call;
	}

	/**
	 * REMOTE_RINGING and EARLY_MEDIA share one text, and any state not listed gets the default
	 * text.
	 */
	private String getStateDesc(InviteState state) {
		String s;
		switch (state) {
		case REMOTE_RINGING:
			s = "Çalıyor...";
			break;
		case INCOMING:
			s = "Gelen Arama...";
			break;
		case EARLY_MEDIA:
			s = "Çalıyor...";
			break;
		case INCALL:
			s = "Bağlandı!";
			break;
		case TERMINATING:
			s = "Bitiriliyor...";
			break;
		case TERMINATED:
			s = "Arama Bitti";
			break;
		case INPROGRESS:
			s = "Aranıyor...";
			break;
		default:
			s = "Bilinmiyor";
			break;
		}
		return s;
	}
	
	/**
	 * The returned map always holds both "contactID" and "name", each "?" when the cursor has no
	 * rows. Only the first matching row is read, and the cursor is closed even if reading throws.
	 */
	public HashMap<String, String> getContactDisplayNameByNumber(String number) { 
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		String name = "?";
		String contactID = "?";		
		ContentResolver contentResolver = getContentResolver();
		Cursor contactLookup = contentResolver.query(uri, new String[]{ContactsContract.CommonDataKinds.Phone._ID,ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, null, null, null);
		try {
		 if (contactLookup != null && contactLookup.getCount() > 0) {
		  contactLookup.moveToNext();
		  name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
		      contactID = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
		 }
		} finally {
		  if (contactLookup != null) {
		    contactLookup.close();
		  }
		}
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("contactID", contactID);
		result.put("name", name);
		return result;
	}

	/**
	 * Holds the SIP call when the phone rings or goes off-hook for a cellular call, and resumes it
	 * on idle.
	 */
	private class TeleListener extends PhoneStateListener {
	    @Override
	    public void onCallStateChanged(int state, String incomingNumber) {
	        super.onCallStateChanged(state, incomingNumber);
	        switch (state) {
	        case TelephonyManager.CALL_STATE_IDLE: 
	            // Resumes only a hold this listener made; a hold the user set before the cellular
	            // call leaves isHoldForCall false and stays in place.
	            if (mSession != null && isHoldForCall && mSession.isLocalHeld()) { 
	            	mSession.setLocalHold(false);
	            	isHoldForCall = false;
	            }
	            
	            break;
	        case TelephonyManager.CALL_STATE_OFFHOOK: 
	        	// Skips a session that is already held, so a manual hold is not claimed and later
	        	// lifted on idle.
	        	if (mSession != null  && !isHoldForCall && !mSession.isLocalHeld()) {
	        		mSession.setLocalHold(true);
	        		isHoldForCall = true;
	        	}
	            break;
	        case TelephonyManager.CALL_STATE_RINGING:
	        	if (mSession != null  && !isHoldForCall && !mSession.isLocalHeld()) {
	        		mSession.setLocalHold(true);
	        		isHoldForCall = true;
	        	}
	            break;
	        default:
	            break;
	        }
	    }
	}

}
