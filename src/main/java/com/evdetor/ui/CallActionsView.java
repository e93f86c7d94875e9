/*
 * Compound call-control panel that inflates call_actions_view into itself and reports user actions
 * to one CallActionListener. Each toggle button flips a private flag, passes the new value to the
 * listener, then swaps its icon, so the flag and the icon stay in step. The dialpad button and the
 * hide button cross-fade between the action row and the keypad panel over 700 ms.
 * setButtonsDisable and setButtonsEnable gate the four action buttons as a group.
 */
package com.evdetor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.evdetor.call.R;
import com.nineoldandroids.animation.Animator;

public class CallActionsView extends LinearLayout{

	private RelativeLayout keyboardView;
	private LinearLayout actionView;
	private Button btnHideKeyboard;
	private ImageButton keyboard , muteUnmute, holdResume, speaker;
	/**
	 * These flags change only through clicks on their own buttons; nothing outside this view sets
	 * them.
	 */
	private boolean isMuted = false, isSpeakerOn = false, isHolded =false, isFirstTimeKeyboard=true;
	private Dialpad miniKeyboard;
	/**
	 * Null until setListener is called, and every callback checks for null, so earlier clicks only
	 * change the view itself.
	 */
	private CallActionListener mListener;
	
	/**
	 * Every constructor ends in init, so the child views exist however the view is created.
	 */
	public CallActionsView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
	
	public CallActionsView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    init();
	}

	public CallActionsView(Context context) {
	    super(context);
	    init();
	}

	/**
	 * The four-argument LinearLayout constructor exists only from API 21, hence the target
	 * annotation.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CallActionsView(Context context, AttributeSet attrs,
	        int defStyleAttr, int defStyleRes) {
	    super(context, attrs, defStyleAttr, defStyleRes);
	    init();
	}
	
	/**
	 * Inflates with this view as the root, then finds children by id. The lookups must follow
	 * inflation, and initListeners must follow the lookups because the handlers use these fields.
	 */
	private void init() {
		this.inflate(getContext(), R.layout.call_actions_view, this);
		
		miniKeyboard = (Dialpad) findViewById(R.id.miniKeyboard);
		actionView = (LinearLayout) findViewById(R.id.callActionsView);
		keyboardView = (RelativeLayout) findViewById(R.id.miniKeyboardView);
		
		keyboard = (ImageButton) findViewById(R.id.callActionDialpad);
		muteUnmute = (ImageButton) findViewById(R.id.callActionMute);
		holdResume = (ImageButton) findViewById(R.id.callActionHoldResume);
		speaker = (ImageButton) findViewById(R.id.callActionSpeaker);
		btnHideKeyboard = (Button) findViewById(R.id.btnHideKeyboard);
		
		initListeners();
	}
	
	private void initListeners() {
		miniKeyboard.setOnDialKeyListener(new Dialpad.OnDialKeyListener() {
			
			@Override
			public void onTrigger(int keyCode, int dialTone, String keyString) {
				if (keyString == "pound")  
	             { 
	                 keyString = "#";
	             }
	             else if (keyString == "star") 
	             { 
	                 keyString = "*";
	             }
	     		// Key presses are dropped while no listener is set.
	     		if (mListener != null)
	     			mListener.onKeyboardKey(keyString);
			}
		});
		
		keyboard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The action row fades out and becomes GONE only when its animation ends, while
				// the keypad turns VISIBLE when its fade-in starts, so both are on screen during
				// the 700 ms.
				YoYo.with(Techniques.FadeOutLeft)
			     .withListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator arg0) {
					}
					
					@Override
					public void onAnimationRepeat(Animator arg0) {
					}
					
					@Override
					public void onAnimationEnd(Animator arg0) {
						actionView.setVisibility(View.GONE);
					}
					
					@Override
					public void onAnimationCancel(Animator arg0) {
					}
				})
			     .duration(700)
			     .playOn(actionView);
				
				YoYo.with(Techniques.FadeInLeft)
			     .withListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator arg0) {
						keyboardView.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onAnimationRepeat(Animator arg0) {
					}
					
					@Override
					public void onAnimationEnd(Animator arg0) {	
					}
					
					@Override
					public void onAnimationCancel(Animator arg0) {
					}
				})
			     .duration(700)
			     .playOn(keyboardView);
			}
		});
		
		muteUnmute.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag flips before the listener call, so the listener receives the new state;
				// the icon then shows ic_mute for true and ic_unmute for false.
				isMuted = !isMuted;
				if (mListener != null) mListener.onMute(isMuted);
				if (isMuted) muteUnmute.setImageDrawable(getResources().getDrawable(R.drawable.ic_mute)); 
				else muteUnmute.setImageDrawable(getResources().getDrawable(R.drawable.ic_unmute));
                  
			}
		});
		
		holdResume.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same order as mute: the new state goes to the listener, then ic_resume shows
				// while held and ic_pause otherwise.
				isHolded = !isHolded;
				if (mListener != null) mListener.onHold(isHolded);
				if (isHolded) holdResume.setImageDrawable(getResources().getDrawable(R.drawable.ic_resume)); 
				else holdResume.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
			}
		});
		
		speaker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isSpeakerOn = !isSpeakerOn;
				if (mListener != null) mListener.onSpeaker(isSpeakerOn);
				if (isSpeakerOn) speaker.setImageDrawable(getResources().getDrawable(R.drawable.ic_speaker_on)); 
				else speaker.setImageDrawable(getResources().getDrawable(R.drawable.ic_speaker_off));
			}
		});
		
		btnHideKeyboard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reverse of the dialpad button's cross-fade: the keypad becomes GONE at the end
				// of its fade-out, and the action row turns VISIBLE as its fade-in starts.
				YoYo.with(Techniques.FadeOutLeft)
			     .withListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator arg0) {
					}
					
					@Override
					public void onAnimationRepeat(Animator arg0) {
					}
					
					@Override
					public void onAnimationEnd(Animator arg0) {
						keyboardView.setVisibility(View.GONE);
					}
					
					@Override
					public void onAnimationCancel(Animator arg0) {
					}
				})
			     .duration(700)
			     .playOn(keyboardView);
				
				YoYo.with(Techniques.FadeInLeft)
			     .withListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator arg0) {
						actionView.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onAnimationRepeat(Animator arg0) {
					}
					
					@Override
					public void onAnimationEnd(Animator arg0) {	
					}
					
					@Override
					public void onAnimationCancel(Animator arg0) {
					}
				})
			     .duration(700)
			     .playOn(actionView);
			}
		});
	}

	/**
	 * Replaces any earlier listener; passing null stops callbacks while the toggles keep working
	 * locally.
	 */
	public void setListener(CallActionListener mListener) {
		this.mListener = mListener;
	}

	/**
	 * Only the four action buttons are disabled; the dialpad keys and the hide button stay
	 * clickable, so a keypad already shown still sends keys.
	 */
	public void setButtonsDisable() {
		holdResume.setEnabled(false);
		speaker.setEnabled(false);
		muteUnmute.setEnabled(false);
		keyboard.setEnabled(false);
	}
	public void setButtonsEnable() {
		holdResume.setEnabled(true);
		speaker.setEnabled(true);
		muteUnmute.setEnabled(true);
		keyboard.setEnabled(true);
	}
		
	public interface CallActionListener {
		void onMute(boolean mute);
		void onSpeaker(boolean isSpeakerOn);
		void onHold(boolean hold);
		void onKeyboardKey(String key);
	}
	
}
