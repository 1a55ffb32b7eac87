/*
 * Draws one calendar day cell as a TextView with small status icons painted over its date text.
 * Callers set the cell's date, then pass it a record and lists of ranged entries. Each setter
 * rebuilds the per-cell icon list bmps_toDraw, while onDraw reads the same state again to paint a
 * tinted background, up to six list icons in two rows, a column of record icons from the right
 * edge and fixed icons on the left. The icon bitmaps and scale factors are static, so every cell
 * shares them. Flags such as selectable, today and range position are merged into the view's
 * drawable state.
 */
package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zennonix.shandsz.app.ui.Constant;
import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.domain.PharmacyZhouQiRecord;
import com.zennonix.shandsz.app.ui.domain.Record;
import com.zennonix.shandsz.app.ui.domain.ZhouQiRecord;
import com.zennonix.shandsz.app.ui.utils.DateUtil;
import com.zennonix.shandsz.app.ui.utils.GaoZhiImageLoader;
import com.zennonix.shandsz.app.ui.vo.GaoZhiRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Extends TextView so the superclass draws the day text and onDraw paints the icons on top of it.
 */
public class CalendarCellView extends TextView {
	/**
	 * Icons for this cell in insertion order. The three onBiaoZhu handlers fill it and onDraw
	 * reads it, drawing only the first six entries. Entries are either the shared static bitmaps
	 * or bitmaps freshly decoded by the GaoZhi handler.
	 */
	private ArrayList<Bitmap> bmps_toDraw = new ArrayList<Bitmap>();
	/**
	 * Static icon bitmaps are shared by every cell and decoded lazily by checkBmp. A null here
	 * means not yet decoded, so checkBmp must run before any of them is drawn or added to
	 * bmps_toDraw.
	 */
	private static Bitmap biyunyao;
	private static Bitmap bmp_bushufu;
	private static Bitmap bmp_dayezhen;
	private static Bitmap bmp_jianchebchao;
	private static Bitmap bmp_jiandang;
	private static Bitmap bmp_jinzhouqi;
	private static Bitmap bmp_koufu;
	private static Bitmap bmp_nanfangzhunbei;
	private static Bitmap bmp_quruan;
	private static Bitmap bmp_rendianliliao;
	private static Bitmap bmp_wucuoshi;
	private static Bitmap bmp_xiaohuipeitai;
	private static Bitmap bmp_yimaEnd;
	private static Bitmap bmp_yimaStart;
	private static Bitmap bmp_yizhi;
	private static Bitmap bmp_dongpeixufei;
	private static Bitmap bmp_biyunyao;
	private static Bitmap bmp_biyuntao;

	// 0
	private static Bitmap jiangtiaojie;
	// 1
	private static Bitmap cupailuan;
	// 2
	private static Bitmap huangtizhichi;
	// 3
	private static Bitmap fukekangyan;
	// 5
	private static Bitmap ciyunjisu;
	// 7
	private static Bitmap qita;
	// 6
	private static Bitmap nankeyongyao;
	// 8
	private static Bitmap zidingyiyaowu;

	/**
	 * Decoded with the others in checkBmp and drawn for records whose getTiwen() is positive.
	 */
	private static Bitmap jichutiwen;

	private int cellWidth = 0;
	private int cellHeight = 0;
	/**
	 * Shared by all cells. They are set from the first measurement with a non-zero width and never
	 * recomputed, so every cell is scaled from that first size. For example, a width of 184 pixels
	 * gives scaleX = 184 / 92 = 2.
	 */
	private static float scaleX;
	private static float scaleY;

	private boolean isSelectable = false;
	private boolean isCurrentMonth = false;
	private boolean isToday = false;

	/**
	 * The day this cell shows, which the setters read when they rebuild icons. Call setmDate
	 * before setmRecord and the list setters. With a null date, isTodayKouFuIng, isTodayRedianIng
	 * and isTodayKouFuPharmacyIng return false, so no range icons are added.
	 */
	private Date mDate = null;

	private Record mRecord = null;

	/**
	 * This list does not rebuild bmps_toDraw. onDraw reads it directly for the background tint and
	 * the start or end marker.
	 */
	private List<ZhouQiRecord> yiMaRecordsList = null;

	private List<ZhouQiRecord> redianRecordsList = null;

	private List<ZhouQiRecord> koufuRecordsList = null;

	private List<PharmacyZhouQiRecord> pharmacyZhouQiRecordList = null;

	private List<GaoZhiRecord> gaozhiRecordList = null;

	public List<GaoZhiRecord> getGaozhiRecordList() {
		return gaozhiRecordList;
	}

	/**
	 * Replaces the list and rebuilds from it. See onBiaoZhuGaozhiChange, which also clears icons
	 * added by the other setters.
	 */
	public void setGaozhiRecordList(List<GaoZhiRecord> gaozhiRecordList) {
		this.gaozhiRecordList = gaozhiRecordList;
		onBiaoZhuGaozhiChange();
	}

	public List<PharmacyZhouQiRecord> getPharmacyZhouQiRecordList() {
		return pharmacyZhouQiRecordList;
	}

	/**
	 * Adds or removes one typed icon per record and leaves icons from other sources in place.
	 */
	public void setPharmacyZhouQiRecordList(List<PharmacyZhouQiRecord> pharmacyZhouQiRecordList) {
		this.pharmacyZhouQiRecordList = pharmacyZhouQiRecordList;
		onBiaoZhuPharmacyChange();
	}

	public List<ZhouQiRecord> getRedianRecordsList() {
		return redianRecordsList;
	}

	/**
	 * Each of these list setters reruns the whole onBiaoZhuChange pass, so the record icons are
	 * refreshed too.
	 */
	public void setRedianRecordsList(List<ZhouQiRecord> redianRecordsList) {
		this.redianRecordsList = redianRecordsList;

		onBiaoZhuChange();
	}

	public List<ZhouQiRecord> getKoufuRecordsList() {
		return koufuRecordsList;
	}

	public void setKoufuRecordsList(List<ZhouQiRecord> koufuRecordsList) {
		this.koufuRecordsList = koufuRecordsList;

		onBiaoZhuChange();
	}

	/**
	 * Selects at most one range drawable state to merge; NONE merges none.
	 */
	private MonthCellDescriptor.RangeState rangeState = MonthCellDescriptor.RangeState.NONE;
	private boolean isKouFu;

	private boolean isReDian;

	private boolean isYiMa;

	private boolean isYiMaStart;// 是否是一码开始日期
	private boolean isYiMaEnd;// 是否是一码结束日期

	private Paint paint;

	/**
	 * Tests whether the cell's day lies inside one record's inclusive start-to-end span. An end of
	 * zero or less collapses the span to the start value itself. Example: start 1000 and end 0
	 * make the end 1000, so only a trimmed time of exactly 1000 matches.
	 */
	private boolean isTodayKouFuPharmacyIng(PharmacyZhouQiRecord record) {
		if (mDate == null || record == null) {
			return false;
		}

		long tsStart = record.getStart();
		long tsEnd = record.getEnd();

		if (tsEnd <= 0) {// 如果没有设置结束时间，就只算开始当天
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(tsStart);
			cal.add(Calendar.DAY_OF_MONTH, 0);
			tsEnd = cal.getTimeInMillis();
		}

		long mts = Constant.trimTime(mDate);

		if (mts >= tsStart && mts <= tsEnd) {
			return true;

		}
		return false;

	}

	/**
	 * Applies the same inclusive span test to each entry of koufuRecordsList. It returns true on
	 * the first span that contains the day, and false for an empty list.
	 */
	private boolean isTodayKouFuIng() {
		if (mDate == null || koufuRecordsList == null) {
			return false;
		}

		for (int i = 0; i < koufuRecordsList.size(); i++) {
			ZhouQiRecord record = koufuRecordsList.get(i);

			long tsStart = record.getStart();

			long tsEnd = record.getEnd();

			if (tsEnd <= 0) {// 如果没有设置结束时间，就只算开始当天
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(tsStart);
				cal.add(Calendar.DAY_OF_MONTH, 0);
				tsEnd = cal.getTimeInMillis();

			}

			long mts = Constant.trimTime(mDate);

			if (mts >= tsStart && mts <= tsEnd) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Mirrors isTodayKouFuIng, but over redianRecordsList.
	 */
	private boolean isTodayRedianIng() {
		if (mDate == null || redianRecordsList == null) {
			return false;
		}

		for (int i = 0; i < redianRecordsList.size(); i++) {
			ZhouQiRecord record = redianRecordsList.get(i);

			long tsStart = record.getStart();

			long tsEnd = record.getEnd();

			if (tsEnd <= 0) {// 如果没有设置结束时间，就只算开始当天
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(tsStart);
				cal.add(Calendar.DAY_OF_MONTH, 0);
				tsEnd = cal.getTimeInMillis();

			}

			long mts = Constant.trimTime(mDate);

			if (mts >= tsStart && mts <= tsEnd) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Matches a record whose start equals the value Constant.trimTime gives for the cell's date
	 * exactly. Start values must therefore be stored in that same form to match.
	 */
	private boolean isTodayYiMaStart() {

		if (yiMaRecordsList == null) {
			return false;
		}

		for (int i = 0; i < yiMaRecordsList.size(); i++) {
			ZhouQiRecord record = yiMaRecordsList.get(i);

			long ts = record.getStart();

			long mts = Constant.trimTime(mDate);

			if (ts == mts) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Applies the same exact-equality test to each record's end.
	 */
	private boolean isTodayYiMaEnd() {

		if (yiMaRecordsList == null) {
			return false;
		}

		for (int i = 0; i < yiMaRecordsList.size(); i++) {
			ZhouQiRecord record = yiMaRecordsList.get(i);

			long ts = record.getEnd();

			long mts = Constant.trimTime(mDate);

			if (ts == mts) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Inclusive span test with no special case for a non-positive end, so such a record never
	 * matches a positive day timestamp. Its result decides the background tint in onDraw.
	 */
	private boolean isTodayYiMaIng() {

		if (yiMaRecordsList == null) {
			return false;
		}

		for (int i = 0; i < yiMaRecordsList.size(); i++) {
			ZhouQiRecord record = yiMaRecordsList.get(i);

			long tsStart = record.getStart();

			long tsEnd = record.getEnd();

			long mts = Constant.trimTime(mDate);

			if (mts >= tsStart && mts <= tsEnd) {
				return true;
			}
		}
		return false;
	}

	public Record getmRecord() {
		return mRecord;
	}

	/**
	 * Rebuilds the record icons in bmps_toDraw. onDraw also reads this record directly for its
	 * right-hand icon column.
	 */
	public void setmRecord(Record mRecord) {
		this.mRecord = mRecord;

		onBiaoZhuChange();
	}

	/**
	 * Decodes each missing static icon from resources. Because the fields are static, each icon is
	 * decoded once per process and reused by every cell. Runs at the start of onDraw and of the
	 * record and pharmacy handlers, so those handlers never add a null bitmap.
	 */
	private void checkBmp() {
		if (bmp_yimaStart == null)
			bmp_yimaStart = BitmapFactory.decodeResource(getResources(), R.drawable.yimakaishi);
		if (bmp_yimaEnd == null)

			bmp_yimaEnd = BitmapFactory.decodeResource(getResources(), R.drawable.yimajiesu);
		if (bmp_biyunyao == null)

			bmp_biyunyao = BitmapFactory.decodeResource(getResources(), R.drawable.biyunyao);
		if (bmp_biyuntao == null)

			bmp_biyuntao = BitmapFactory.decodeResource(getResources(), R.drawable.biyuntao);

		if (bmp_wucuoshi == null)
			bmp_wucuoshi = BitmapFactory.decodeResource(getResources(), R.drawable.wuanquancuoshi);
		if (bmp_koufu == null)
			bmp_koufu = BitmapFactory.decodeResource(getResources(), R.drawable.koufubiyunyao_20);
		if (bmp_jiandang == null)
			bmp_jiandang = BitmapFactory.decodeResource(getResources(), R.drawable.jiandang_20);
		if (bmp_jinzhouqi == null)
			bmp_jinzhouqi = BitmapFactory.decodeResource(getResources(), R.drawable.jinzhouqi_20);
		if (bmp_jianchebchao == null)
			bmp_jianchebchao = BitmapFactory.decodeResource(getResources(), R.drawable.jianchebchao_20);
		if (bmp_nanfangzhunbei == null)
			bmp_nanfangzhunbei = BitmapFactory.decodeResource(getResources(), R.drawable.nanfangzhunbei_20);
		if (bmp_dayezhen == null)
			bmp_dayezhen = BitmapFactory.decodeResource(getResources(), R.drawable.dayezhen_20);
		if (bmp_quruan == null)
			bmp_quruan = BitmapFactory.decodeResource(getResources(), R.drawable.quruan_20);

		if (bmp_yizhi == null)
			bmp_yizhi = BitmapFactory.decodeResource(getResources(), R.drawable.yizhi_20);

		if (bmp_rendianliliao == null)
			bmp_rendianliliao = BitmapFactory.decodeResource(getResources(), R.drawable.redianliliao_20);
		if (bmp_dongpeixufei == null)
			bmp_dongpeixufei = BitmapFactory.decodeResource(getResources(), R.drawable.dongpeixufei_20);
		if (bmp_xiaohuipeitai == null)
			bmp_xiaohuipeitai = BitmapFactory.decodeResource(getResources(), R.drawable.xiaohuipeitai_20);
		if (bmp_bushufu == null)
			bmp_bushufu = BitmapFactory.decodeResource(getResources(), R.drawable.bushufu_20);

		// 9个
		if (jiangtiaojie == null)
			jiangtiaojie = BitmapFactory.decodeResource(getResources(), R.drawable.jiangtiaojie_20);

		if (cupailuan == null)
			cupailuan = BitmapFactory.decodeResource(getResources(), R.drawable.cupailuan_20);
		if (huangtizhichi == null)
			huangtizhichi = BitmapFactory.decodeResource(getResources(), R.drawable.huangti_20);

		if (fukekangyan == null)
			fukekangyan = BitmapFactory.decodeResource(getResources(), R.drawable.fukekangyan_20);
		if (ciyunjisu == null)
			ciyunjisu = BitmapFactory.decodeResource(getResources(), R.drawable.ciyun_20);
		if (biyunyao == null)
			biyunyao = BitmapFactory.decodeResource(getResources(), R.drawable.biyunyao);

		if (qita == null)
			qita = BitmapFactory.decodeResource(getResources(), R.drawable.qita_20);
		if (nankeyongyao == null)
			nankeyongyao = BitmapFactory.decodeResource(getResources(), R.drawable.nankeyaowu_20);

		if (zidingyiyaowu == null)
			zidingyiyaowu = BitmapFactory.decodeResource(getResources(), R.drawable.zidingyi_20);

		if (jichutiwen == null)
			jichutiwen = BitmapFactory.decodeResource(getResources(), R.drawable.jichutiwen_20);

	}

	/**
	 * Each state setter calls refreshDrawableState, so onCreateDrawableState runs again and the
	 * new flag takes effect.
	 */
	public void setSelectable(boolean isSelectable) {
		this.isSelectable = isSelectable;
		refreshDrawableState();
	}

	public void setCurrentMonth(boolean isCurrentMonth) {
		this.isCurrentMonth = isCurrentMonth;
		refreshDrawableState();
	}

	public void setToday(boolean isToday) {
		this.isToday = isToday;
		refreshDrawableState();
	}

	public void setRangeState(MonthCellDescriptor.RangeState rangeState) {
		this.rangeState = rangeState;
		refreshDrawableState();
	}

	public CalendarCellView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Each constructor creates the anti-aliased paint used for every bitmap draw in onDraw.
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
	}

	public CalendarCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
	}

	public CalendarCellView(Context context) {
		super(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Measures only while scaleX is still zero. Once any cell gets a non-zero width, the
		// static scales are fixed for all cells.
		if (scaleX == 0) {
			cellWidth = View.MeasureSpec.getSize(widthMeasureSpec);
			cellHeight = View.MeasureSpec.getSize(heightMeasureSpec);

			// 图标位置按92x92的单元格计算，再按实际尺寸缩放
			if (cellWidth != 0) {
				scaleX = cellWidth / 92f;
				scaleY = cellHeight / 92f;
			}
		}
	}

	private static final int[] STATE_SELECTABLE = { R.attr.state_selectable };
	private static final int[] STATE_CURRENT_MONTH = { R.attr.state_current_month };
	private static final int[] STATE_TODAY = { R.attr.state_today };
	private static final int[] STATE_RANGE_FIRST = { R.attr.state_range_first };
	private static final int[] STATE_RANGE_MIDDLE = { R.attr.state_range_middle };
	private static final int[] STATE_RANGE_LAST = { R.attr.state_range_last };
	private static final int[] STATE_MRAK_TEXT = { R.attr.state_mark_text };

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Four extra slots cover the most states merged below: selectable, current month, today
		// and one range state. The else-if chain keeps the range states exclusive.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 4);
		if (isSelectable) {
			mergeDrawableStates(drawableState, STATE_SELECTABLE);

		}
		if (isCurrentMonth) {
			mergeDrawableStates(drawableState, STATE_CURRENT_MONTH);
		}
		if (isToday) {
			mergeDrawableStates(drawableState, STATE_TODAY);
		}

		if (rangeState == MonthCellDescriptor.RangeState.FIRST) {
			mergeDrawableStates(drawableState, STATE_RANGE_FIRST);
		} else if (rangeState == MonthCellDescriptor.RangeState.MIDDLE) {
			mergeDrawableStates(drawableState, STATE_RANGE_MIDDLE);
		} else if (rangeState == MonthCellDescriptor.RangeState.LAST) {
			mergeDrawableStates(drawableState, STATE_RANGE_LAST);
		}
		return drawableState;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The tint fills the canvas before super.onDraw, so the day text draws over it.
		if (isTodayYiMaIng()) {
			canvas.drawColor(getResources().getColor(R.color.color_deal_cell_pink));
		}

		super.onDraw(canvas);
		// The static icons must exist before any bitmap is drawn below.
		checkBmp();

		// Places at most six list icons on a 22-unit grid in 92-unit cell space. Indices 0 to 3
		// sit at x 4, 26, 48 and 70 on y 45. Index 4 shifts one slot right to x 26 and index 5
		// goes to x 48, both on y 67. Icons past the sixth are not drawn.
		for (int i = 0; i < bmps_toDraw.size() && i < 6; i++) {
			Bitmap bmp = bmps_toDraw.get(i);

			// 每行放四个
			int offsetY = i / 4;
			int offsetX = i % 4 + (i >= 4 ? 1 : 0);
			canvas.drawBitmap(bmp, scaleX * (offsetX * 22 + 4), (45 + 22 * offsetY) * scaleY, paint);
		}

		// Record icons fill a column from the right, starting at (70, 4). Each icon adds 20 to y,
		// and once y passes 63 it resets to 4 and x steps left by 20. Traced: icons land at y 4,
		// 24, 44 and 64, then the fifth at (50, 4).
		int x = 70;
		int y = 4;

		if (mRecord != null) {
			if (mRecord.getTiwen() > 0) {
				canvas.drawBitmap(jichutiwen, x * scaleX, y * scaleY, paint);
				if (y > 63) {
					y = 4;
					x -= 20;
				} else {
					y += 20;
				}
			}
			if (mRecord.getJianCeBChao() > 0) {
				canvas.drawBitmap(bmp_jianchebchao, x * scaleX, y * scaleY, paint);
				if (y > 63) {
					y = 4;
					x -= 20;
				} else {
					y += 20;
				}
			}

			if (mRecord.getJianDang() > 0) {
				canvas.drawBitmap(bmp_jiandang, x * scaleX, y * scaleY, paint);
				if (y > 63) {
					y = 4;
					x -= 20;
				} else {
					y += 20;
				}
			}

			if (mRecord.getJinZhouQi() > 0) {
				canvas.drawBitmap(bmp_jinzhouqi, x * scaleX, y * scaleY, paint);
				if (y > 63) {
					y = 4;
					x -= 20;
				} else {
					y += 20;
				}
			}

			if (mRecord.getNanFangZhunBei() > 0) {
				canvas.drawBitmap(bmp_nanfangzhunbei, x * scaleX, y * scaleY, paint);
				if (y > 63) {
					y = 4;
					x -= 20;
				} else {
					y += 20;
				}
			}

			if (mRecord.getDaYeZhen() > 0) {
				canvas.drawBitmap(bmp_dayezhen, x * scaleX, y * scaleY, paint);
				if (y > 63) {
					y = 4;
					x -= 20;
				} else {
					y += 20;
				}
			}
			if (mRecord.getQuRuan() > 0) {
				canvas.drawBitmap(bmp_quruan, x * scaleX, y * scaleY, paint);
				if (y > 63) {
					y = 4;
					x -= 20;
				} else {
					y += 20;
				}
			}

			if (mRecord.getYiZhi() > 0) {
				canvas.drawBitmap(bmp_yizhi, x * scaleX, y * scaleY, paint);
				if (y > 63) {
					y = 4;
					x -= 20;
				} else {
					y += 20;
				}
			}

			if (mRecord.getXiaoHuiPeiTai() > 0) {
				canvas.drawBitmap(bmp_xiaohuipeitai, x * scaleX, y * scaleY, paint);
				if (y > 63) {
					y = 4;
					x -= 20;
				} else {
					y += 20;
				}
			}

			// Expects getBuShuFu() to be non-null whenever a record is set. Any one of these nine
			// flags shows the single combined icon.
			boolean isBaiDaiYiChang = mRecord.getBuShuFu().isBaiDaiYiChang;
			boolean isFuTong = mRecord.getBuShuFu().isFuTong;
			boolean isFuXie = mRecord.getBuShuFu().isFuXie;

			boolean isGanMao = mRecord.getBuShuFu().isGanMao;

			boolean isOuTu = mRecord.getBuShuFu().isOuTu;

			boolean isQiTa = mRecord.getBuShuFu().isQiTa;

			boolean isRuFangZhangTong = mRecord.getBuShuFu().isRuFangZhang;

			boolean isTouTongYiChang = mRecord.getBuShuFu().isTouTong;

			boolean isZhuiZhang = mRecord.getBuShuFu().isZhuiZhang;

			if (isBaiDaiYiChang || isFuTong || isFuXie || isGanMao || isOuTu || isQiTa || isRuFangZhangTong
					|| isTouTongYiChang || isZhuiZhang) {
				canvas.drawBitmap(bmp_bushufu, x * scaleX, y * scaleY, paint);
				if (y > 63) {
					y = 4;
					x -= 20;
				} else {
					y += 20;
				}
			}

			// Shown only while remainCount is positive; a null value skips the icon.
			if (mRecord.getDongPeiXuFei() != null && mRecord.getDongPeiXuFei().remainCount > 0) {
				canvas.drawBitmap(bmp_dongpeixufei, x * scaleX, y * scaleY, paint);
				if (y > 63) {
					y = 4;
					x -= 20;
				} else {
					y += 20;
				}
			}
		}

		// getTongFang values 1, 2 and 3 each pick one bitmap. Any other positive value draws
		// nothing but still advances the slot.
		if (mRecord != null && mRecord.getTongFang() > 0) {
			if (mRecord.getTongFang() == 1) {
				canvas.drawBitmap(bmp_wucuoshi, x * scaleX, y * scaleY, paint);

			}
			if (mRecord.getTongFang() == 2) {
				canvas.drawBitmap(bmp_biyuntao, x * scaleX, y * scaleY, paint);

			}
			if (mRecord.getTongFang() == 3) {
				canvas.drawBitmap(bmp_biyunyao, x * scaleX, y * scaleY, paint);

			}

			if (y > 63) {
				y = 4;
				x -= 20;
			} else {
				y += 20;
			}
		}

		// These left-edge icons are drawn at fixed positions, on top of whatever the list rows
		// painted.
		if (isTodayKouFuIng()) {
			canvas.drawBitmap(bmp_koufu, 4 * scaleX, 47 * scaleY, paint);
		}
		if (isTodayRedianIng()) {
			canvas.drawBitmap(bmp_rendianliliao, 4 * scaleX, 27 * scaleY, paint);
		}

		// A day that both starts and ends a record shows only the start marker.
		if (isTodayYiMaStart()) {
			canvas.drawBitmap(bmp_yimaStart, 4 * scaleX, 67 * scaleY, paint);
		} else if (isTodayYiMaEnd()) {
			canvas.drawBitmap(bmp_yimaEnd, 4 * scaleX, 67 * scaleY, paint);
		}
	}

	/**
	 * 当告知发生改变的时候调用，参见{@link GaoZhiRecord}
	 */
	private void onBiaoZhuGaozhiChange() {
		// A null or empty list clears the entire icon list, including icons added by
		// onBiaoZhuChange and onBiaoZhuPharmacyChange. Set this list before those setters run, or
		// their icons are lost.
		if (gaozhiRecordList == null || gaozhiRecordList.size() == 0) {
			bmps_toDraw.clear();
			return;
		}
		// With no date set, a non-empty list leaves the icons unchanged.
		if (mDate != null) {
			bmps_toDraw.clear();
			// Dates are matched as exact strings: the cell's day formatted as yyyy-MM-dd followed
			// by " 08:00". A record with any other time part never matches.
			String mdt = DateUtil.date2Str(mDate, "yyyy-MM-dd") + " 08:00";
			for (GaoZhiRecord record : gaozhiRecordList) {
				if (mdt.equals(record.getDate())) {

					// Decodes a new bitmap for every match and inserts it at the front, so these
					// icons take the first of onDraw's six slots. With several matches, the last
					// one in the list ends up first.
					Bitmap img = BitmapFactory.decodeResource(getResources(), GaoZhiImageLoader.getGaoZhiImageLoader()
							.get20Image(record.getName()));
					bmps_toDraw.add(0, img);
				}

			}
		}
	}

	/**
	 * 当药房一些操作发生改变的时候，需要调用此方法。
	 */
	private void onBiaoZhuPharmacyChange() {
		// checkBmp runs first so the typed icons below are real instances; contains and remove
		// match those same shared objects.
		checkBmp();

		if (pharmacyZhouQiRecordList != null) {
			// Types 0 to 8 each toggle one icon. Type 4 uses biyunyao, and the others use the
			// field commented with that number; any other type is skipped. When several records
			// share a type, the last one decides whether its icon stays, because an inactive later
			// record removes what an earlier active one added.
			for (PharmacyZhouQiRecord pharmacyRecord : pharmacyZhouQiRecordList) {
				if (pharmacyRecord.getType() == 0) {
					if (isTodayKouFuPharmacyIng(pharmacyRecord)) {
						if (!bmps_toDraw.contains(jiangtiaojie))
							bmps_toDraw.add(jiangtiaojie);
					} else if (bmps_toDraw.contains(jiangtiaojie)) {
						bmps_toDraw.remove(jiangtiaojie);
					}
					continue;
				}
				if (pharmacyRecord.getType() == 1) {
					if (isTodayKouFuPharmacyIng(pharmacyRecord)) {
						if (!bmps_toDraw.contains(cupailuan))
							bmps_toDraw.add(cupailuan);
					} else if (bmps_toDraw.contains(cupailuan)) {
						bmps_toDraw.remove(cupailuan);
					}

					continue;
				}
				if (pharmacyRecord.getType() == 2) {
					if (isTodayKouFuPharmacyIng(pharmacyRecord)) {
						if (!bmps_toDraw.contains(huangtizhichi))
							bmps_toDraw.add(huangtizhichi);
					} else if (bmps_toDraw.contains(huangtizhichi)) {
						bmps_toDraw.remove(huangtizhichi);
					}

					continue;
				}
				if (pharmacyRecord.getType() == 3) {
					if (isTodayKouFuPharmacyIng(pharmacyRecord)) {
						if (!bmps_toDraw.contains(fukekangyan))
							bmps_toDraw.add(fukekangyan);
					} else if (bmps_toDraw.contains(fukekangyan)) {
						bmps_toDraw.remove(fukekangyan);
					}
					continue;
				}
				if (pharmacyRecord.getType() == 4) {
					if (isTodayKouFuPharmacyIng(pharmacyRecord)) {
						if (!bmps_toDraw.contains(biyunyao))
							bmps_toDraw.add(biyunyao);
					} else if (bmps_toDraw.contains(biyunyao)) {
						bmps_toDraw.remove(biyunyao);
					}
					continue;
				}
				if (pharmacyRecord.getType() == 5) {
					if (isTodayKouFuPharmacyIng(pharmacyRecord)) {
						if (!bmps_toDraw.contains(ciyunjisu))
							bmps_toDraw.add(ciyunjisu);
					} else if (bmps_toDraw.contains(ciyunjisu)) {
						bmps_toDraw.remove(ciyunjisu);
					}
					continue;
				}
				if (pharmacyRecord.getType() == 6) {
					if (isTodayKouFuPharmacyIng(pharmacyRecord)) {
						if (!bmps_toDraw.contains(nankeyongyao))
							bmps_toDraw.add(nankeyongyao);
					} else if (bmps_toDraw.contains(nankeyongyao)) {
						bmps_toDraw.remove(nankeyongyao);
					}
					continue;
				}
				if (pharmacyRecord.getType() == 7) {
					if (isTodayKouFuPharmacyIng(pharmacyRecord)) {
						if (!bmps_toDraw.contains(qita))
							bmps_toDraw.add(qita);
					} else if (bmps_toDraw.contains(qita)) {
						bmps_toDraw.remove(qita);
					}
					continue;
				}
				if (pharmacyRecord.getType() == 8) {
					if (isTodayKouFuPharmacyIng(pharmacyRecord)) {
						if (!bmps_toDraw.contains(zidingyiyaowu))
							bmps_toDraw.add(zidingyiyaowu);
					} else if (bmps_toDraw.contains(zidingyiyaowu)) {
						bmps_toDraw.remove(zidingyiyaowu);
					}
					continue;
				}

			}
		}

	}

	/**
	 * Toggles each range and record icon: it is added once while its condition holds and removed
	 * otherwise, so repeated calls never duplicate entries. Icons from the other two handlers are
	 * left alone. New icons append after existing ones, so the list order follows when each
	 * condition first became true.
	 */
	private void onBiaoZhuChange() {
		checkBmp();

		if (isTodayKouFuIng()) {
			if (!bmps_toDraw.contains(bmp_koufu))
				bmps_toDraw.add(bmp_koufu);
		} else if (bmps_toDraw.contains(bmp_koufu)) {
			bmps_toDraw.remove(bmp_koufu);
		}
		if (isTodayRedianIng()) {
			if (!bmps_toDraw.contains(bmp_rendianliliao))
				bmps_toDraw.add(bmp_rendianliliao);
		} else if (bmps_toDraw.contains(bmp_rendianliliao)) {
			bmps_toDraw.remove(bmp_rendianliliao);
		}

		if (mRecord != null && mRecord.getJianDang() > 0) {
			if (!bmps_toDraw.contains(bmp_jiandang))
				bmps_toDraw.add(bmp_jiandang);
		} else if (bmps_toDraw.contains(bmp_jiandang)) {
			bmps_toDraw.remove(bmp_jiandang);
		}
		if (mRecord != null && mRecord.getJinZhouQi() > 0) {
			if (!bmps_toDraw.contains(bmp_jinzhouqi))
				bmps_toDraw.add(bmp_jinzhouqi);
		} else if (bmps_toDraw.contains(bmp_jinzhouqi)) {
			bmps_toDraw.remove(bmp_jinzhouqi);
		}
		if (mRecord != null && mRecord.getJianCeBChao() > 0) {
			if (!bmps_toDraw.contains(bmp_jianchebchao))
				bmps_toDraw.add(bmp_jianchebchao);
		} else if (bmps_toDraw.contains(bmp_jianchebchao)) {
			bmps_toDraw.remove(bmp_jianchebchao);
		}
		if (mRecord != null && mRecord.getNanFangZhunBei() > 0) {
			if (!bmps_toDraw.contains(bmp_nanfangzhunbei))
				bmps_toDraw.add(bmp_nanfangzhunbei);
		} else if (bmps_toDraw.contains(bmp_nanfangzhunbei)) {
			bmps_toDraw.remove(bmp_nanfangzhunbei);
		}
		if (mRecord != null && mRecord.getDaYeZhen() > 0) {
			if (!bmps_toDraw.contains(bmp_dayezhen))
				bmps_toDraw.add(bmp_dayezhen);
		} else if (bmps_toDraw.contains(bmp_dayezhen)) {
			bmps_toDraw.remove(bmp_dayezhen);
		}
		if (mRecord != null && mRecord.getQuRuan() > 0) {
			if (!bmps_toDraw.contains(bmp_quruan))
				bmps_toDraw.add(bmp_quruan);
		} else if (bmps_toDraw.contains(bmp_quruan)) {
			bmps_toDraw.remove(bmp_quruan);
		}

		if (mRecord != null && mRecord.getYiZhi() > 0) {
			if (!bmps_toDraw.contains(bmp_yizhi))
				bmps_toDraw.add(bmp_yizhi);
		} else if (bmps_toDraw.contains(bmp_yizhi)) {
			bmps_toDraw.remove(bmp_yizhi);
		}
		if (mRecord != null && mRecord.getDongPeiXuFei() != null && mRecord.getDongPeiXuFei().remainCount > 0) {
			if (!bmps_toDraw.contains(bmp_dongpeixufei))
				bmps_toDraw.add(bmp_dongpeixufei);
		} else if (bmps_toDraw.contains(bmp_dongpeixufei)) {
			bmps_toDraw.remove(bmp_dongpeixufei);
		}
		if (mRecord != null && mRecord.getXiaoHuiPeiTai() > 0) {
			if (!bmps_toDraw.contains(bmp_xiaohuipeitai))
				bmps_toDraw.add(bmp_xiaohuipeitai);
		} else if (bmps_toDraw.contains(bmp_xiaohuipeitai)) {
			bmps_toDraw.remove(bmp_xiaohuipeitai);
		}

		// Uses isAnyTrue rather than the nine-flag test in onDraw, and expects getBuShuFu() to be
		// non-null for any record that is set.
		if (mRecord != null && mRecord.getBuShuFu().isAnyTrue()) {
			if (!bmps_toDraw.contains(bmp_bushufu))
				bmps_toDraw.add(bmp_bushufu);
		} else if (bmps_toDraw.contains(bmp_bushufu)) {
			bmps_toDraw.remove(bmp_bushufu);
		}

		if (mRecord != null && mRecord.getTiwen() > 0) {
			if (!bmps_toDraw.contains(jichutiwen))
				bmps_toDraw.add(jichutiwen);
		} else if (bmps_toDraw.contains(jichutiwen)) {
			bmps_toDraw.remove(jichutiwen);
		}

	}

	public boolean isYiMaStart() {
		return isYiMaStart;
	}

	public void setYiMaStart(boolean isYiMaStart) {
		this.isYiMaStart = isYiMaStart;
	}

	public boolean isYiMa() {
		return isYiMa;
	}

	public void setYiMa(boolean isYiMa) {
		this.isYiMa = isYiMa;
	}

	public boolean isYiMaEnd() {
		return isYiMaEnd;
	}

	public void setYiMaEnd(boolean isYiMaEnd) {
		this.isYiMaEnd = isYiMaEnd;
	}

	public boolean isKouFu() {
		return isKouFu;
	}

	public void setKouFu(boolean isKouFu) {
		this.isKouFu = isKouFu;
	}

	public boolean isReDian() {
		return isReDian;
	}

	public void setReDian(boolean isReDian) {
		this.isReDian = isReDian;
	}

	public boolean isSelectable() {
		return isSelectable;
	}

	public boolean isCurrentMonth() {
		return isCurrentMonth;
	}

	public boolean isToday() {
		return isToday;
	}

	public List<ZhouQiRecord> getYiMaRecordsList() {
		return yiMaRecordsList;
	}

	/**
	 * Unlike the other list setters, this one triggers no rebuild; onDraw picks up the list on its
	 * next pass.
	 */
	public void setYiMaRecordsList(List<ZhouQiRecord> monthYiMaRecordsList) {
		this.yiMaRecordsList = monthYiMaRecordsList;
	}

	public Date getmDate() {
		return mDate;
	}

	/**
	 * Stores the date only and rebuilds no icons, so set it before the record and list setters.
	 */
	public void setmDate(Date mDate) {
		this.mDate = mDate;
	}

}
