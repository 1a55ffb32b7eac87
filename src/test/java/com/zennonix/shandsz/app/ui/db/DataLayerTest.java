/*
 * Tests each table family of record.db through the static methods of its contract, with no UI
 * involved. Each test inserts rows, then updates, queries and deletes them, and checks the
 * results: the new row id from insert, -1 for a second insert of the same key, and the
 * affected-row count from update and delete. The three span contracts share one API, so one test
 * drives all of them through the reflective call helper. The DateUtil test swaps both the default
 * zone and the zone of DateUtil's shared formatter, and restores both in a finally block. The last
 * test reopens the database as a later start would, rebuilds the tables, and checks that all
 * twelve are empty.
 */
package com.zennonix.shandsz.app.ui.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zennonix.shandsz.app.ui.AppTestSupport;
import com.zennonix.shandsz.app.ui.Constant;
import com.zennonix.shandsz.app.ui.domain.BabyGrow;
import com.zennonix.shandsz.app.ui.domain.BabyGrowRecord;
import com.zennonix.shandsz.app.ui.domain.GaozhiTixingRecord;
import com.zennonix.shandsz.app.ui.domain.Pharmacy;
import com.zennonix.shandsz.app.ui.domain.PharmacyHelper;
import com.zennonix.shandsz.app.ui.domain.PharmacyZhouQiRecord;
import com.zennonix.shandsz.app.ui.domain.Record;
import com.zennonix.shandsz.app.ui.domain.TixingRecord;
import com.zennonix.shandsz.app.ui.domain.ZhouQiRecord;
import com.zennonix.shandsz.app.ui.domain.ZidingyiTixing;
import com.zennonix.shandsz.app.ui.utils.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** Each table family on a fresh record.db, opened the way HomeActivity opens it. */
public class DataLayerTest extends AppTestSupport {

	/**
	 * Fixed 86,400,000 ms, used only as an offset from a trimmed midnight; it does not follow
	 * daylight saving the way a Calendar day does.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	/**
	 * Runs before every test so the contracts find Constant set up; babyTablesAndRecreate calls it
	 * again after resetAppState to act like a fresh app start.
	 */
	@Before
	public void openDatabase() {
		Constant.init(RuntimeEnvironment.getApplication().getApplicationContext());
	}

	/**
	 * Takes a 1-based month and converts it to Calendar's 0-based month; clear() zeroes the
	 * seconds and milliseconds, so date(2024, 2, 1, 8, 30) is exactly 1 Feb 2024 08:30:00.000
	 * local time, and equal arguments give equal instants.
	 */
	private static Date date(int year, int month, int day, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, day, hour, minute);
		return cal.getTime();
	}

	/** Calls the static method of that name and arity: JingQi, KouFu and LiLiao share one API. */
	private static Object call(Class<?> contract, String name, Object... args) throws Exception {
		// Matches only the name and the argument count, so the caller must pass values whose boxed
		// types fit the parameters; an Integer argument, for example, unboxes into an int
		// parameter.
		for (Method m : contract.getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				// The target is null because every contract method called here is static; an
				// exception thrown inside the method arrives wrapped in an
				// InvocationTargetException.
				return m.invoke(null, args);
			}
		}
		// Reached when no public method has that name and arity, which stops the test at that
		// call.
		throw new NoSuchMethodException(name);
	}

	@Test
	public void periodPillAndTherapySpans() throws Exception {
		// Midnight of 10 May 2024; each span below is measured in DAY steps from this value.
		long day = Constant.trimTime(date(2024, 5, 10, 12, 0));
		for (Class<?> c : new Class<?>[] { JingQiContract.class, KouFuContract.class, LiLiaoContract.class }) {
			ZhouQiRecord open = new ZhouQiRecord();
			open.setStart(day);
			// An end of -1 marks a span that is still open; the read-back must return -1
			// unchanged.
			open.setEnd(-1);
			long tid = (Long) call(c, "insert", open);
			ZhouQiRecord read = (ZhouQiRecord) call(c, "queryByTID", (int) tid);
			assertEquals(c.getSimpleName(), day, read.getStart());
			assertEquals(-1L, read.getEnd());
			// Inserting the row that was just read back is refused with -1L, which is boxed as a
			// Long because call returns Object.
			assertEquals(-1L, call(c, "insert", read));
			read.setEnd(day + 4 * DAY);
			assertEquals(1, call(c, "update", read));
			// The window starts one millisecond before the span's start and reaches 30 days past
			// it, so the closed span from day to day+4 falls inside it.
			List<?> inMonth = (List<?>) call(c, "qureyBetwinTime", day - 1, day + 30 * DAY);
			assertEquals(day + 4 * DAY, ((ZhouQiRecord) inMonth.get(0)).getEnd());
			// A window that starts at day+5, one day after the span ends, returns nothing.
			assertEquals(0, ((List<?>) call(c, "qureyBetwinTime", day + 5 * DAY, day + 30 * DAY)).size());
			assertEquals(1, call(c, "delete", read));
			assertNull(call(c, "queryByTID", (int) tid));
			// Each class in the loop runs against its own table, and that table must be empty
			// again before the next class starts.
			assertEquals(0, ((List<?>) call(c, "qureyAll")).size());
		}
	}

	/** biaozhu.ts is the day's local midnight; Fragment_home reads a month from trimDay(anchor). */
	@Test
	public void markedDaysKeyedByLocalMidnight() {
		Date morning = date(2024, 2, 1, 8, 30);
		// trimTime turns 08:30 on 1 Feb into 00:00 on the same day; the next two asserts check
		// that 23:59 gives the same key and that the following midnight gives a larger one.
		long key = Constant.trimTime(morning);
		assertEquals(date(2024, 2, 1, 0, 0).getTime(), key);
		assertEquals(key, Constant.trimTime(date(2024, 2, 1, 23, 59)));
		assertTrue(Constant.trimTime(date(2024, 2, 2, 0, 0)) > key);

		Record mark = new Record();
		mark.setTimeStamp(key);
		mark.setTongFang(2);
		mark.setTiwen(36.5);
		// The nested flags are stored with the day's row and read back with it; isTouTong, which
		// is never set, must read false.
		mark.getBuShuFu().isOuTu = true;
		mark.getDongPeiXuFei().remainCount = 3;
		assertTrue(BiaoZhuContract.insert(mark) > 0);
		// The second insert has the same midnight key, so it is refused with -1.
		assertEquals(-1, BiaoZhuContract.insert(mark));
		// The lookup uses a 21:00 time trimmed to midnight, so it finds the row stored under the
		// 08:30 key.
		Record read = BiaoZhuContract.queryByTs(Constant.trimTime(date(2024, 2, 1, 21, 0)));
		assertEquals(36.5, read.getTiwen(), 0);
		assertTrue(read.getBuShuFu().isOuTu && !read.getBuShuFu().isTouTong);
		assertEquals(3, read.getDongPeiXuFei().remainCount);
		// A field that was never set reads back as -1.
		assertEquals(-1, read.getQuRuan());
		read.setTongFang(0);
		assertEquals(1, BiaoZhuContract.update(read));

		Record monthEnd = new Record();
		// 2024 is a leap year, so 29 February is the last day of the month.
		monthEnd.setTimeStamp(Constant.trimTime(date(2024, 2, 29, 9, 0)));
		monthEnd.setTongFang(1);
		BiaoZhuContract.insert(monthEnd);
		// The range runs from trimDay(1 Feb 08:30) to trimDay(2 Mar 08:30) and returns both rows,
		// oldest first.
		long from = Constant.trimDay(morning);
		long to = Constant.trimDay(date(2024, 3, 2, 8, 30));
		List<Record> month = BiaoZhuContract.qureyBetwinTime(from, to);
		assertEquals(2, month.size());
		assertEquals(key, month.get(0).getTimeStamp());
		assertEquals(0, month.get(0).getTongFang());
		// Only the row on the 29th has a non-zero tongFang after the earlier update set the first
		// row's value to 0.
		assertEquals(monthEnd.getTimeStamp(), BiaoZhuContract.qureyTongFangBetwinTime(from, to).get(0).getTimeStamp());
		// Starting the range at key itself leaves out the row stored at key, so the lower bound
		// excludes its own instant; the trimDay bound used above lets that row in.
		assertEquals(1, BiaoZhuContract.qureyBetwinTime(key, to).size());

		// delete takes the timestamp as a String, not as a long.
		assertEquals(1, BiaoZhuContract.delete(key + ""));
		assertNull(BiaoZhuContract.queryByTs(key));
		assertEquals(1, BiaoZhuContract.qureyAll().size());
	}

	/**
	 * DateUtil counts calendar days where daylight saving makes a day 23 or 25 hours long. Its
	 * shared format keeps the zone of the class's loading, here set as if the app started in it.
	 */
	@Test
	public void dateUtilCountsCalendarDaysAcrossDaylightSaving() throws Exception {
		TimeZone old = TimeZone.getDefault();
		// Reads the private static formatter by reflection, because setting the default zone alone
		// does not change a formatter that was created earlier.
		Field field = DateUtil.class.getDeclaredField("sdf");
		field.setAccessible(true);
		SimpleDateFormat shared = (SimpleDateFormat) field.get(null);
		TimeZone sharedZone = shared.getTimeZone();
		// Berlin is used because its 2024 daylight-saving changes fall inside the dates checked
		// below.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		shared.setTimeZone(TimeZone.getDefault());
		try {
			// Berlin's clocks go back on 2024-10-27 and forward on 2024-03-31.
			assertEquals("2024-10-28", DateUtil.addDays("2024-10-27", 1));
			assertEquals(Arrays.asList("2024-10-26", "2024-10-27", "2024-10-28"), DateUtil.getDates("2024-10-26", "2024-10-28"));
			// The instants 30 Mar 00:00 and 1 Apr 00:00 are 47 hours apart because 31 Mar has only
			// 23 hours; dividing by 24 hours would give 1, and the test expects 2.
			assertEquals(2, DateUtil.computeDays("2024-03-30", "2024-04-01", "yyyy-MM-dd"));
			assertEquals(2, DateUtil.daysBetween("2024-03-30", "2024-04-01"));
		} finally {
			// Restores both zones even when an assert fails, so later tests still see the zone
			// they started with.
			TimeZone.setDefault(old);
			shared.setTimeZone(sharedZone);
		}
	}

	@Test
	public void medicationTables() {
		Pharmacy drug = new Pharmacy();
		drug.setDrug_name("叶酸");
		drug.setRemark("每天一片");
		// The id returned by insert is stored in tid, so that update and delete reach this row.
		drug.setTid((int) PharmacyContract.insert(drug));
		drug.setRemark("早饭后");
		assertEquals(1, PharmacyContract.update(drug));
		assertEquals("早饭后", PharmacyContract.query(drug).get(0).getRemark());
		assertEquals(1, PharmacyContract.delete(drug.getTid()));
		// Passing null to query returns every row; the table must be empty after the delete.
		assertEquals(0, PharmacyContract.query(null).size());

		PharmacyHelper course = new PharmacyHelper();
		course.setDrug_name("叶酸");
		course.setBegin_time("2024-03-01");
		course.setEnd_time("2024-03-10");
		course.setAlarm_time("08:00");
		course.setFirst_alarm_state(1);
		course.setTid((int) PharmacyHelperContract.insert(course));
		course.setDosage("2片");
		assertEquals(1, PharmacyHelperContract.update(course));
		PharmacyHelper today = new PharmacyHelper();
		today.setDrug_name("叶酸");
		today.setBegin_time("2024-03-05");
		today.setEnd_time("2024-03-05");
		// The probe has begin and end both set to 2024-03-05, inside the course from 03-01 to
		// 03-10, so the course row is found with all its fields.
		PharmacyHelper read = PharmacyHelperContract.queryByNameTime(today);
		assertEquals("2片", read.getDosage());
		assertEquals("08:00", read.getAlarm_time());
		assertEquals(1, read.getFirst_alarm_state());
		today.setEnd_time("2024-03-11");
		// Moving the probe's end to 03-11, past the course end, finds nothing.
		assertNull(PharmacyHelperContract.queryByNameTime(today));
		assertEquals(1, PharmacyHelperContract.query(null).size());

		long start = Constant.trimTime(date(2024, 3, 1, 0, 0));
		PharmacyZhouQiRecord use = new PharmacyZhouQiRecord();
		use.setPharmacy_name("口服避孕药");
		use.setType(4);
		use.setStart(start);
		use.setEnd(start + 20 * DAY);
		use.setTid((int) UsePharmacyRecordContract.insert(use));
		assertEquals(4, UsePharmacyRecordContract.queryByTID(use.getTid()).getType());
		// Type 4 at the course's last instant finds the course, so the end is included; type 0
		// finds nothing.
		assertEquals(1, UsePharmacyRecordContract.qureyByNowTime(4, start + 20 * DAY).size());
		assertEquals(0, UsePharmacyRecordContract.qureyByNowTime(0, start + DAY).size());
		use.setEnd(start + 5 * DAY);
		assertEquals(1, UsePharmacyRecordContract.update(use));
		// The one-argument overload, at start+6 days, finds nothing once the end has been moved
		// back to start+5 days.
		assertEquals(0, UsePharmacyRecordContract.qureyByNowTime(start + 6 * DAY).size());
		assertEquals(use.getTid(), UsePharmacyRecordContract.queryByPharmacy_name("口服避孕药").getTid());
		assertEquals(1, UsePharmacyRecordContract.delete(use));
		assertEquals(0, UsePharmacyRecordContract.qureyAll().size());
	}

	@Test
	public void reminderTables() {
		TixingRecord alarm = new TixingRecord();
		alarm.setTixingId(1234);
		alarm.setTixingTicker("用药提醒");
		alarm.setTixingContext("叶酸");
		alarm.setTixingType(1);
		alarm.setTixingTime(date(2024, 3, 1, 8, 0).getTime());
		alarm.setTid((int) TixingRecordContract.insert(alarm));
		alarm.setTixingContext("叶酸 2片");
		assertEquals(1, TixingRecordContract.update(alarm));
		TixingRecord read = TixingRecordContract.queryByTID(alarm.getTid());
		assertEquals("叶酸 2片", read.getTixingContext());
		assertEquals(alarm.getTixingTime(), read.getTixingTime());
		// Lists the reminder ids, 1234 here, and not the row ids.
		assertEquals(List.of(1234), TixingRecordContract.queryAllTixingIds());
		// delete removes the row by its reminder id, so 1234 is passed here rather than tid.
		assertEquals(1, TixingRecordContract.delete(1234));
		assertEquals(0, TixingRecordContract.query(null).size());

		ZidingyiTixing custom = new ZidingyiTixing();
		custom.setTixingId("5678");
		custom.setWeek("1,3,5");
		custom.setType(3);
		custom.setTixingTime("2024-03-01 07:30");
		custom.setTid((int) ZidingyiTixingContract.insert(custom));
		custom.setRemark("跑步");
		assertEquals(1, ZidingyiTixingContract.update(custom));
		ZidingyiTixing readCustom = ZidingyiTixingContract.queryByTID(custom.getTid());
		assertEquals("跑步", readCustom.getRemark());
		assertEquals("1,3,5", readCustom.getWeek());
		assertEquals(1, ZidingyiTixingContract.query(null).size());
		assertEquals(1, ZidingyiTixingContract.delete(custom.getTid()));
		assertNull(ZidingyiTixingContract.queryByTID(custom.getTid()));

		GaozhiTixingRecord first = stage("建档", 1);
		GaozhiTixingRecord second = stage("产检", 2);
		// Both new stages have no atState yet, so both count as upcoming.
		assertEquals(2, GaozhiTixingContract.findNextStateRecord().size());
		// Setting atState to 1 makes the first stage the current one, which leaves only the second
		// as next.
		first.setAtState(1);
		first.setTixingId(77);
		first.setTixingDate("2024-03-01 08:00");
		assertEquals(1, GaozhiTixingContract.update(first));
		assertEquals("建档", GaozhiTixingContract.findAtStateRecord().getTitle());
		assertEquals("产检", GaozhiTixingContract.findNextStateRecord().get(0).getTitle());
		assertEquals(first.getTid(), GaozhiTixingContract.queryByTixingId(77).getTid());
		// Clearing reminder id 77 changes one row, after which that id no longer finds a stage.
		assertEquals(1, GaozhiTixingContract.clearTixingId(77));
		assertNull(GaozhiTixingContract.queryByTixingId(77));
		assertEquals(1, GaozhiTixingContract.delete(second.getTid()));
		assertEquals(1, GaozhiTixingContract.findAllRecord().size());
	}

	/**
	 * Inserts a stage with a title and order and keeps the new row id in tid, so callers can
	 * update or delete it later.
	 */
	private static GaozhiTixingRecord stage(String title, int order) {
		GaozhiTixingRecord stage = new GaozhiTixingRecord();
		stage.setTitle(title);
		stage.setOrder_index(order);
		stage.setTid((int) GaozhiTixingContract.insert(stage));
		return stage;
	}

	/**
	 * The restore rebuilds the tables through reCreateTables, here in a later app start that opens
	 * the existing record.db: they are left empty, ids from 1.
	 */
	@Test
	public void babyTablesAndRecreate() throws Exception {
		BabyGrow older = new BabyGrow();
		older.setCreat_time("2024-01-05");
		older.setHeight("60");
		BabyGrowContract.insert(older);
		BabyGrow newer = new BabyGrow();
		newer.setCreat_time("2024-03-05");
		newer.setWeight("7.2");
		newer.setTid((int) BabyGrowContract.insert(newer));
		newer.setHeight("66");
		assertEquals(1, BabyGrowContract.update(newer));
		// The row dated 2024-03-05, inserted second, comes back first.
		List<BabyGrow> grows = BabyGrowContract.query(null);
		assertEquals("66", grows.get(0).getHeight());
		assertEquals("60", grows.get(1).getHeight());

		BabyGrowRecord note = new BabyGrowRecord();
		note.setCreat_time("2024-03-05");
		note.setImgs("a.jpg,b.jpg");
		note.setTid((int) BabyGrowRecordContract.insert(note));
		note.setRemark("会翻身了");
		assertEquals(1, BabyGrowRecordContract.update(note));
		assertEquals("会翻身了", BabyGrowRecordContract.queryByTID(note.getTid()).getRemark());
		assertEquals(1, BabyGrowRecordContract.delete(note.getTid()));
		assertNull(BabyGrowRecordContract.queryByTID(note.getTid()));

		// Fills the note, span and stage tables again, so that the rebuild has rows to drop.
		BabyGrowRecordContract.insert(note);
		ZhouQiRecord period = new ZhouQiRecord();
		period.setStart(1);
		JingQiContract.insert(period);
		stage("建档", 1);
		// resetAppState followed by openDatabase acts like a later launch that opens the existing
		// record.db file.
		resetAppState();
		openDatabase();
		MyDbHelper.reCreateTables();
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();
		// Leaves out SQLite's internal tables and Android's android_metadata, so that only the
		// app's tables are counted.
		Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite%' AND name <> 'android_metadata'", null);
		assertEquals(12, tables.getCount());
		while (tables.moveToNext()) {
			assertEquals(tables.getString(0), 0, DatabaseUtils.queryNumEntries(db, tables.getString(0)));
		}
		tables.close();
		// Both inserts return id 1, so the rebuilt tables do not carry on the old id sequence.
		assertEquals(1, BabyGrowContract.insert(older));
		assertEquals(1, JingQiContract.insert(period));
	}
}
