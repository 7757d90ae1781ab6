/*
 * Holds one event's values as they are read from or written to the event table. The six-argument
 * constructor works out daysUntilEvent once, so later changes to the date do not update it. The
 * date text is parsed through a shared formatter on each call.
 */
package bralalin.gifttracker;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import bralalin.gifttracker.view.SettingsHelper;

/**
 * An event (or list) of recipients. The date is kept as stored, yyyy-MM-dd, and counts only when
 * hasDate is 1. daysUntilEvent is worked out from the date when one is given.
 */
public class Event {
	/**
	 * Parses in the default time zone, so a date becomes local midnight, the same base as the
	 * "today" used in the constructor.
	 */
	private static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private byte[] photo;
	String date;
	public boolean archived;
	public long id;
	public String name;
	public int hasDate;
	public long budget;
	public long budgetLimit;
	public int giftCount;
	public int recipientCount;
	public boolean recurring;
	public int status;
	public int daysUntilEvent;

	public Event() {
	}

	public Event(long id, String name, String isoDate, int hasDate, long recipientCount, long budget) {
		// Recurring is always false here, and the budget is set after the other constructor has
		// run.
		this(id, name, isoDate, hasDate, (int) recipientCount, false);
		this.budget = budget;
	}

	public Event(long id, String name, String isoDate, int hasDate, int recipientCount, boolean recurring) {
		this.id = id;
		this.name = name;
		this.date = isoDate;
		this.hasDate = hasDate;
		this.recipientCount = recipientCount;
		this.recurring = recurring;
		// Whole days from the start of today, e.g. tomorrow gives 1 and yesterday -1.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// Rounding absorbs a daylight-saving hour: a 23-hour day gives 0.958, which rounds to 1.
		this.daysUntilEvent = (int) Math.round((getDate().getTime() - today.getTimeInMillis()) / 86400000.0);
	}

	public long getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public Date getDate() {
		try {
			return isoDateFormat.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}
	public int getDaysUntil() {
		return daysUntilEvent;
	}
	public String getDateText(Context context) {
		return SettingsHelper.formatDate(context, getDate());
	}
	public boolean isRecurring() {
		return recurring;
	}
	public boolean isArchived() {
		return archived;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public byte[] getPhoto() {
		return photo;
	}

	/**
	 * An empty array is kept as null, so updateEvent leaves the stored photo as it is.
	 */
	public void setPhoto(byte[] blob) {
		if(blob != null && blob.length != 0){
			this.photo = blob;
		}
		else {
			this.photo = null;
		}

	}

}
