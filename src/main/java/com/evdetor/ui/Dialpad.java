/*
 * Inflates the dialpad layout into this LinearLayout and gives each of the twelve buttons a click
 * listener that forwards the press to one registered OnDialKeyListener. A button's position i in
 * BUTTONS becomes all three reported values: KEYCODE_0 + i, TONE_DTMF_0 + i and KEYS[i]. The
 * arrays must therefore stay in the same order. For example, the star button at index 10 reports
 * KEYCODE_0 + 10, TONE_DTMF_0 + 10 and "star".
 */
package com.evdetor.ui;

import android.content.Context;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.evdetor.call.R;

/**
 * The in-call mini dialpad. Each key press reports the key's KeyEvent key code, its ToneGenerator
 * DTMF tone and its string to the listener.
 */
public class Dialpad extends LinearLayout {

	// In the order of the key codes KEYCODE_0..KEYCODE_9, KEYCODE_STAR, KEYCODE_POUND and of the
	// tones TONE_DTMF_0..TONE_DTMF_9, TONE_DTMF_S, TONE_DTMF_P, so a key's index gives both.
	private static final int[] BUTTONS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3,
			R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9,
			R.id.buttonstar, R.id.buttonpound};
	/**
	 * Indexed by the same position as BUTTONS; the last two entries are words, not the symbols.
	 */
	private static final String[] KEYS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"star", "pound"};

	private OnDialKeyListener mListener;

	public Dialpad(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.dialpad, this);
		for (int i = 0; i < BUTTONS.length; i++) {
			// Each button captures its own final copy of i, because the listener runs long after
			// the loop has moved on.
			final int key = i;
			findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener is read at click time, so it can be set or replaced after
					// construction; while it is null, presses are dropped.
					if (mListener != null)
						mListener.onTrigger(KeyEvent.KEYCODE_0 + key, ToneGenerator.TONE_DTMF_0 + key, KEYS[key]);
				}
			});
		}
	}

	public void setOnDialKeyListener(OnDialKeyListener listener) {
		mListener = listener;
	}

	public interface OnDialKeyListener {
		void onTrigger(int keyCode, int dialTone, String keyString);
	}
}
