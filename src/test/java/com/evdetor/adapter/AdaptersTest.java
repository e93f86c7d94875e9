/*
 * Checks four list adapters under Robolectric by asking each for row views and reading the text,
 * colour or drawable those rows show. The contact list test also covers filtering and clearing the
 * filter. The recents test registers TestContacts, so a known number shows a name and an unknown
 * one shows the number. The two detail tests cover the called/not-called colour and the time and
 * duration columns.
 */
package com.evdetor.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetor.TestContacts;
import com.evdetor.call.R;
import com.evdetor.model.Person;
import com.evdetor.model.PersonNumber;
import com.evdetor.model.RecentCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Sets only the number, date and duration, the fields these rows display.
	 */
	private static RecentCall call(String number, Date date, int durationSec) {
		RecentCall call = new RecentCall();
		call.setPhoneNumber(number);
		call.setDate(date);
		call.setDurationSec(durationSec);
		return call;
	}

	@Test
	public void contactListShowsNamesAndPhotosAndFilters() {
		// Points at a real drawable in the source tree, resolved against the directory the tests
		// run from, so the adapter has an actual file to load as the photo.
		String uri = "file://" + new File("src/main/res/drawable/ic_mute.png").getAbsolutePath();
		ContactListAdapter adapter = new ContactListAdapter(context, new ArrayList<Person>(Arrays.asList(
				new Person("Ali Veli", uri, 1),
				new Person("Ayşe Yılmaz", null, 2),
				new Person("Mehmet Can", null, 3))));

		View row = adapter.getView(0, null, null);
		assertEquals("Ali Veli", text(row, R.id.txtDisplayName));
		ImageView avatar = row.findViewById(R.id.imgAvatar);
		// Robolectric's shadow bitmap records its source, so this description proves the photo
		// came from the given URI and not from a resource.
		assertEquals("Bitmap for " + uri, shadowOf(((BitmapDrawable) avatar.getDrawable()).getBitmap()).getDescription());
		// The first row goes back in as convertView, and avatar still points into it. Because the
		// second person has no photo, this checks that a reused row is reset to default_avatar.
		row = adapter.getView(1, row, null);
		assertEquals("Ayşe Yılmaz", text(row, R.id.txtDisplayName));
		assertEquals(R.drawable.default_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());

		// "VEL" matches only the first name, so the filter ignores case; an empty filter
		// afterwards restores all three entries.
		adapter.filter("VEL");
		assertEquals(1, adapter.getCount());
		assertEquals("Ali Veli", adapter.getItem(0).getDisplayName());
		adapter.filter("");
		assertEquals(3, adapter.getCount());
	}

	@Test
	public void recentsShowContactNameOrNumberAndRelativeDate() {
		TestContacts.register().add("5551234", 7, "Ayşe Yılmaz");
		// The expected text comes from the same DateUtils call with one-second resolution and
		// transition, so the test does not depend on the exact wording.
		Date date = new Date(System.currentTimeMillis() - 5 * DateUtils.MINUTE_IN_MILLIS);
		RecentsAdapter adapter = new RecentsAdapter(context, 0, Arrays.asList(
				call("5551234", date, 10), call("5559999", date, 0)));

		View row = adapter.getView(0, null, null);
		assertEquals("Ayşe Yılmaz", text(row, R.id.recentLblNumber));
		assertEquals(DateUtils.getRelativeDateTimeString(context, date.getTime(), 1000L, 1000L, 0).toString(),
				text(row, R.id.recentsLblDate));
		// This number was never added to TestContacts, so the row falls back to showing the number
		// itself.
		assertEquals("5559999", text(adapter.getView(1, null, null), R.id.recentLblNumber));
	}

	@Test
	public void recentDetailNumbersAreGreenOnlyWhenCalled() {
		RecentDetailsPhonesAdapter adapter = new RecentDetailsPhonesAdapter(context, 0);
		// The called number is added first, so row 0 is the one expected in green.
		for (boolean called : new boolean[] {true, false}) {
			PersonNumber number = new PersonNumber();
			number.setNumber(called ? "5551234" : "5559999");
			number.setCalled(called);
			adapter.add(number);
		}

		TextView row = (TextView) adapter.getView(0, null, null);
		assertEquals("5551234", row.getText().toString());
		assertEquals(Color.parseColor("#03704b"), row.getCurrentTextColor());
		// Row 0 is passed back for row 1, so the black text shows that the adapter resets the
		// colour for uncalled numbers instead of only setting green.
		row = (TextView) adapter.getView(1, row, null);
		assertEquals("5559999", row.getText().toString());
		assertEquals(Color.BLACK, row.getCurrentTextColor());
	}

	@Test
	public void recentDetailCallsShowTimeAndDuration() {
		// A fixed calendar time keeps the expected "day/month/year hour:minute" text independent
		// of the clock.
		Date date = new GregorianCalendar(2026, Calendar.MARCH, 5, 14, 7).getTime();
		RecentDetailsRecentsAdapter adapter = new RecentDetailsRecentsAdapter(context, 0);
		adapter.add(call("5551234", date, 75));
		adapter.add(call("5551234", date, 0));

		View row = adapter.getView(0, null, null);
		// 75 seconds is shown as the plain count, not as minutes and seconds.
		assertEquals("05/03/2026 14:07", text(row, R.id.rDetailsRecentsLblTime));
		assertEquals("75", text(row, R.id.rDetailsRecentsLblDuration));
		// A zero duration shows a fixed label instead of the number.
		assertEquals("Vazgeçildi", text(adapter.getView(1, null, null), R.id.rDetailsRecentsLblDuration));
	}
}
