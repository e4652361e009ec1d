/*
 * Converts calendar JSON records into Calendar rows and per-language CalendarLocale rows, storing
 * both with insert-or-replace once the whole queue has parsed. The start moment is built by
 * joining startDate and startTime and parsing them with a fixed pattern. The end date goes through
 * the shared dateConverter, and the end time is kept as raw text. Any JSON or parse error returns
 * false before storage is touched. executeDelete returns false without reading the queue, and the
 * callbacks broadcast success or failure under the calendar request code.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Calendar;
import com.d6.lib.models.CalendarLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarProcessor extends Processor {

	public static final String TAG = "CALENDARPROCESSOR";
	Context context;

	public CalendarProcessor(Context context, DaoSession daoSession) {
		super(context, daoSession);
		this.context = context;
	}

	@Override
	protected boolean executeUpdate(Queue<JSONObject> transactionQueue) {
		ArrayList<Calendar> calanderArrayList = new ArrayList<>();
		ArrayList<CalendarLocale> calendarLocaleArrayList = new ArrayList<>();
		try {
			while (!transactionQueue.isEmpty()) {
				JSONObject transactionObject = transactionQueue.remove();
				long id = transactionObject.getLong("identifier");
				Calendar calendar = new Calendar(id);
				String startTime = containsString(transactionObject, "startTime");
				// The stored start time is set here, before the midnight default below. A record
				// without startTime therefore keeps a null start time even though its parsed start
				// date falls at midnight.
				calendar.setStartTime(startTime);
				String startDate = containsString(transactionObject, "startDate");
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// When startTime is null, the text "null" must not be joined onto the date.
				// Substituting "00:00:00" makes a date-only record parse as the start of that day.
				if (startTime == null) {
					startTime = "00:00:00";
				}
				calendar.setStartDate(simpleDateFormat.parse(startDate + " " + startTime));
				String relId = containsString(transactionObject, "relId");
				// relId arrives as a string and Integer.decode parses it. That also accepts hex
				// ("0x1F" gives 31) and leading-zero octal ("010" gives 8) forms.
				if (relId != null) {
					calendar.setRelId(Integer.decode(relId));
				}
				String endDate = containsString(transactionObject, "endDate");
				calendar.setEndDate(dateConverter(endDate));
				String endTime = containsString(transactionObject, "endTime");
				calendar.setEndTime(endTime);
				calanderArrayList.add(calendar);
				// Each language key yields one CalendarLocale. "title" is required, since
				// getString throws when it is absent. details, location and url are copied only
				// when present.
				if (transactionObject.has("lang")) {
					Iterator<String> iterator = transactionObject.getJSONObject("lang").keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						int lang = Lang.decodeLang(key);
						CalendarLocale calendarLocale = new CalendarLocale();
						String title = transactionObject.getJSONObject("lang").getJSONObject(key).getString("title");
						if (transactionObject.getJSONObject("lang").getJSONObject(key).has("details")) {
							String details = transactionObject.getJSONObject("lang").getJSONObject(key).getString("details");
							calendarLocale.setDetails(details);
						}
						if (transactionObject.getJSONObject("lang").getJSONObject(key).has("location")) {
							String location = transactionObject.getJSONObject("lang").getJSONObject(key).getString("location");
							calendarLocale.setLocation(location);
						}
						if (transactionObject.getJSONObject("lang").getJSONObject(key).has("url")) {
							String url = transactionObject.getJSONObject("lang").getJSONObject(key).getString("url");
							calendarLocale.setUrl(url);
						}
						calendarLocale.setLang(lang);
						calendarLocale.setTitle(title);
						calendarLocale.setCalendarId(id);
						calendarLocaleArrayList.add(calendarLocale);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
		// Calendars are written before their locales. Locales find their calendar through the
		// calendar identifier set above.
		daoSession.getCalendarDao().insertOrReplaceInTx(calanderArrayList);
		daoSession.getCalendarLocaleDao().insertOrReplaceInTx(calendarLocaleArrayList);
		return true;
	}

	@Override
	protected boolean executeDelete(Queue<JSONObject> transactionQueue) {
		return false;
	}

	@Override
	protected void onCompleted() {
		// The broadcast is identical to onError except for PROCESSOR_STATUS, so receivers must
		// check that flag.
		Intent intent = new Intent("DATA_INTENT");

		intent.putExtra("PROCESSOR_STATUS", true);
		intent.putExtra("DATA_REQUEST", DataService.REQUEST_CALENDAR);
		localBroadcastManager.sendBroadcast(intent);
	}

	@Override
	protected void onError() {
		Intent intent = new Intent("DATA_INTENT");

		intent.putExtra("PROCESSOR_STATUS", false);
		intent.putExtra("DATA_REQUEST", DataService.REQUEST_CALENDAR);
		localBroadcastManager.sendBroadcast(intent);
	}
}
