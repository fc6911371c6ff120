/*
 * Enumerations for the attribute values, event names and behaviour names the app reads as text,
 * most of them with a static lookup from string to constant. Most getEnum methods compare the
 * input with each constant's name exactly and case-sensitively, returning null when nothing
 * matches. TF, ATTRIBUTE_METHOD and ATTRIBUTE_ACCURACY match more loosely, VERSION_CODE matches a
 * status code string, and BEHAVIOR_TYPE can also be looked up by ordinal. Several constants carry
 * a value for Android gravity, a typeface style, a margin or a negative size sentinel.
 */
package jp.prilevo.cloudnine9.constants;

import java.util.Locale;

import android.graphics.Typeface;
import android.view.Gravity;

import jp.prilevo.cloudnine9.utility.StringUtil;

public class EnumConst {

	/**
	 * Private, so other classes cannot create instances of this holder.
	 */
	private EnumConst() {
		/* no work */
	}



	/**
	 * フラグ
	 */
	public static enum TF {
		True(true), False(false);

		public final boolean bool;

		private TF(boolean bool) {
			this.bool = bool;
		}

		public boolean getBoolean() {
			return bool;
		}

		/**
		 * Upper-cases with Locale.JAPAN, so "TRUE", "YES", "ON" and "1" in any case give True. Any
		 * other non-null text, including "" or "0", gives False, and only null gives null. For
		 * example, "yes" becomes "YES" and returns True.
		 */
		public static TF getEnum(String s) {
			if (s == null) {
				return null;
			}

			String param = s.toUpperCase(Locale.JAPAN);
			if ("TRUE".equals(param) || "YES".equals(param) || "ON".equals(param) || "1".equals(param)) {
				return True;
			} else {
				return False;
			}
		}
	}



	/**
	 * Plain constants with no text lookup of their own.
	 */
	public static enum ASSET_QUALITY {
		NORMAL, RETINA, ANDROID;
	}

	/**
	 * コンポーネント 種別
	 */
	public static enum ATTRIBUTE_TYPE {
		/** 汎用的コンポーネント */
		normal,
		/** 時間コンポーネント */
		time;
		/**
		 * Exact, case-sensitive name match: "time" finds time, "Time" returns null, and null input
		 * returns null because equals(null) is false. The other getEnum(String) methods below use
		 * the same loop unless noted.
		 */
		public static ATTRIBUTE_TYPE getEnum(String s) {
			for (ATTRIBUTE_TYPE eum : ATTRIBUTE_TYPE.values()) {
				if (eum.toString().equals(s)) {
					return eum;
				}
			}
			return null;
		}
	};

	/**
	 * 表示モード格納用
	 */
	public static enum ATTRIBUTE_MODE {
		/** 通常 */
		normal,
		/** 残り */
		remain,
		/** 経過 */
		elapsed;

		public static ATTRIBUTE_MODE getEnum(String s) {
			for (ATTRIBUTE_MODE eum : ATTRIBUTE_MODE.values()) {
				if (eum.toString().equals(s)) {
					return eum;
				}
			}
			return null;
		}
	};

	/**
	 * 文字列の位置
	 */
	public static enum ATTRIBUTE_ALIGN {
		/**
		 * Each alignment carries the matching android.view.Gravity constant, returned by
		 * getGravity.
		 */
		left(Gravity.LEFT), center(Gravity.CENTER), right(Gravity.RIGHT);

		private int _gravity;
		private ATTRIBUTE_ALIGN(int gravity) {
			this._gravity = gravity;
		}

		public int getGravity() {
			return _gravity;
		}

		public static ATTRIBUTE_ALIGN getEnum(String s) {
			for (ATTRIBUTE_ALIGN eum : ATTRIBUTE_ALIGN.values()) {
				if (eum.toString().equals(s)) {
					return eum;
				}
			}
			return null;
		}
	};

	/**
	 * 原点の位置
	 */
	public static enum ATTRIBUTE_ORIGIN {
		/**
		 * Arguments are left, top, right, bottom. Each origin sets exactly one of left or right
		 * and one of top or bottom; for example, right_bottom is (false, false, true, true).
		 */
		left_top(true, true, false, false),
		right_top(false, true, true, false),
		left_bottom(true, false, false, true),
		right_bottom(false, false, true, true);

		private boolean _isLeft;
		private boolean _isTop;
		private boolean _isRight;
		private boolean _isBottom;
		private ATTRIBUTE_ORIGIN(boolean isleft, boolean isTop, boolean isRight, boolean isBottom) {
			this._isLeft = isleft;
			this._isTop = isTop;
			this._isRight = isRight;
			this._isBottom = isBottom;
		}

		public static ATTRIBUTE_ORIGIN getEnum(String s) {
			for (ATTRIBUTE_ORIGIN eum : ATTRIBUTE_ORIGIN.values()) {
				if (eum.toString().equals(s)) {
					return eum;
				}
			}
			return null;
		}

		public boolean isLeft() {
			return _isLeft;
		}

		public boolean isTop() {
			return _isTop;
		}

		public boolean isRight() {
			return _isRight;
		}

		public boolean isBottom() {
			return _isBottom;
		}
	};

	/**
	 * スタイル
	 */
	public static enum ATTRIBUTE_STYLE {
		dotted, dashed, solid;
		public static ATTRIBUTE_STYLE getEnum(String s) {
			for (ATTRIBUTE_STYLE eum : ATTRIBUTE_STYLE.values()) {
				if (eum.toString().equals(s)) {
					return eum;
				}
			}
			return null;
		}
	};


	public static enum EVENT_TYPE {
		/**
		 * Constant names are the literal event strings that getEnum accepts, so renaming a
		 * constant changes the text it matches.
		 */
		touchdown, touchup, pinch, longpress, swipeleft, swiperight, pan, rotation,
		/** タイマー */
		timer,
		/** 画面表示前に発生 */
		viewwillappear,
		/** 画面表示時に発生 */
		viewdidappear,
		/** 画面初期化時に発生 */
		viewdidload,
		/** 画面が閉じた後に発生 */
		viewdiddisappear,
		/** 画面が閉じる前に発生 */
		viewwilldisappear,
		/** 画面復帰時に発生 */
		didbecomeactive,
		/** コンポーネントが変更された場合に発生 */
		changed,
		/** カメラ・フォトロール画像取得時に発生 */
		cameraroll,
		/** アラートボタン押下時に発生 */
		alert,
		/** HTTPの戻りイベント */
		http,
		/** アニメーションイベント */
		animation,
		/** リロード実行イベント */
		canreload,
		/** 位置情報イベント */
		gps,
		/** URL読み込み前 */
		willloadurl,
		/** アクションシートのボタン押下時に発生 */
		actionsheet,

		/** moreページ 完了イベント */
		more,
		
		/** datepicker 選択 */
		datepicker,
		/** 戻るキー */
		keyback,
		/** Reader */
		reader,
		/** Facebook */
		facebook;
		
		public static EVENT_TYPE getEnum(String s) {
			for (EVENT_TYPE eum : EVENT_TYPE.values()) {
				if (eum.toString().equals(s)) {
					return eum;
				}
			}
			return null;
		}
	};

	public static enum BEHAVIOR_TYPE {
		change_tab,
		push_nav,
		pop_nav,
		open_modal,
		close_modal,
		show_alert,
		open_safari,
		http,
		load_components,
		reload,
		animation,
		move_to,
		move_by,
		resize_to,
		resize_by,
		color,
		alpha,
		change_image,
		change_text,
		open_hover,
		close_hover,
		select_photo,
		bind,
		add_components,
		remove_component,
		load_behaviors,
		open_mailer,
		gps,
		set_badge,
		update_time,
		show_actionsheet,
		finish_more,
		stop_more,
		show_datepicker,
		check_version,
		start_timer,
		stop_timer,
		start_loading,
		stop_loading,
		focus,
		keyback,
		bar_reader,
		start_bar_reader,
		stop_bar_reader,
		start_monitor_beacon,
		facebook,
		/**
		 * Last constant, ordinal 46. Constants added after it leave all existing ordinals
		 * unchanged for getEnum(int).
		 */
		restart_monitor_beacon
		;

		public static BEHAVIOR_TYPE getEnum(String s) {
			for (BEHAVIOR_TYPE eum : BEHAVIOR_TYPE.values()) {
				if (eum.toString().equals(s)) {
					return eum;
				}
			}
			return null;
		}

		/**
		 * Looks up by declaration order, so position 0 is change_tab and 2 is pop_nav. With 47
		 * constants, any position outside 0 to 46 returns null. Inserting or reordering constants
		 * shifts every later position.
		 */
		public static BEHAVIOR_TYPE getEnum(int position) {
			for (BEHAVIOR_TYPE eum : BEHAVIOR_TYPE.values()) {
				if (eum.ordinal() == position) {
					return eum;
				}
			}
			return null;
		}
	};


	/** 格納位置 */
	public static enum ATTRIBUTE_POSITION {
		/**
		 * Fixed left margins per position: left 0, center 100, right 220, read through
		 * getLeftMargin.
		 */
		left(0),
		center(100),
		right(220);

		private int _leftMargin;

		private ATTRIBUTE_POSITION(int leftMargin) {
			this._leftMargin = leftMargin;
		}
		public int getLeftMargin() {
			return this._leftMargin;
		}
		public static ATTRIBUTE_POSITION getEnum(String s) {
			for (ATTRIBUTE_POSITION eum : ATTRIBUTE_POSITION.values()) {
				if (eum.toString().equals(s)) {
					return eum;
				}
			}
			return null;
		}
	};

	/** フォントの形状 */
	public static enum ATTRIBUTE_WEIGHT {
		/**
		 * Maps weight names to android.graphics.Typeface style constants, returned by getTypeface.
		 */
		bold(Typeface.BOLD),
		normal(Typeface.NORMAL);

		private int _typeface;

		private ATTRIBUTE_WEIGHT(int typeface) {
			this._typeface = typeface;
		}
		public int getTypeface() {
			return this._typeface;
		}
		public static ATTRIBUTE_WEIGHT getEnum(String s) {
			for (ATTRIBUTE_WEIGHT eum : ATTRIBUTE_WEIGHT.values()) {
				if (eum.toString().equals(s)) {
					return eum;
				}
			}
			return null;
		}
	};

	/** 枠線の状態 */
	public static enum ATTRIBUTE_BORDER_STYLE {
		dotted, dashed, solid;
		public static ATTRIBUTE_BORDER_STYLE getEnum(String s) {
			for (ATTRIBUTE_BORDER_STYLE eum : ATTRIBUTE_BORDER_STYLE.values()) {
				if (eum.toString().equals(s)) {
					return eum;
				}
			}
			return null;
		}
	};

	/** ブロックの状態 */
	public static enum ATTRIBUTE_STATE {
		/** 通常 */
		normal,
		/** 選択　*/
		selected;

		public static ATTRIBUTE_STATE getEnum(String s) {
			for (ATTRIBUTE_STATE eum : ATTRIBUTE_STATE.values()) {
				if (eum.toString().equals(s)) {
					return eum;
				}
			}
			return null;
		}
	};


	/** アラートボタンの種類 */
	public static enum ATTRIBUTE_ALERT_BUTTON_TYPE {
		normal,
		cancel,
		destructive;
		public static ATTRIBUTE_ALERT_BUTTON_TYPE getEnum(String s) {
			for (ATTRIBUTE_ALERT_BUTTON_TYPE eum : ATTRIBUTE_ALERT_BUTTON_TYPE.values()) {
				if (eum.toString().equals(s)) {
					return eum;
				}
			}
			return null;
		}
	};

	/** コンポーネントの拡大サイズ */
	public static enum ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT {
		/** 拡大・縮小 表示領域に合わせる */
		fit(-1),
		/** 拡大・縮小 最大 */
		max(-2),
		/** 自動 */
		auto(-3);
		
		/**
		 * values() returns a new array on every call, so the array is made once here and reused by
		 * getEnum. As a static field it is initialized after the enum constants exist.
		 */
		private static ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT[] _cache = ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.values();
		private int _value;
		/**
		 * Values are negative (fit -1, max -2, auto -3), so they stay distinct from any zero or
		 * positive size.
		 */
		private ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT(int value) {
			this._value = value;
		}
		public static ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT getEnum(String s) {
			for (ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT eum : _cache) {
				if (eum.toString().equals(s)) {
					return eum;
				}
			}
			return null;
		}
		public int getValue() {
			return this._value;
		}
	};

	/**
	 * ラベルのlines
	 */
	public static enum ATTRIBUTE_LABEL_LINES {
		/** <i>自動設定</i> */
		auto(ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.auto.getValue());

		/**
		 * auto takes its value from ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.auto, so both hold -3 and
		 * change together.
		 */
		private int _value;
		private ATTRIBUTE_LABEL_LINES(int value) {
			this._value = value;
		}
		public static ATTRIBUTE_LABEL_LINES getEnum(String pName) {
			for (ATTRIBUTE_LABEL_LINES eum : ATTRIBUTE_LABEL_LINES.values()) {
				if (eum.toString().equals(pName)) {
					return eum;
				}
			}
			return null;
		}
		public int getValue() {
			return this._value;
		}
	};

	/** ピンの色 */
	public static enum ATTRIBUTE_PIN_COLOR {
		red,
		green,
		purple;

		public static ATTRIBUTE_PIN_COLOR getEnum(String pName) {
			for (ATTRIBUTE_PIN_COLOR eum : ATTRIBUTE_PIN_COLOR.values()) {
				if (eum.toString().equals(pName)) {
					return eum;
				}
			}
			return null;
		}
	};

	/**
	 * transition動作時のアニメーション
	 */
	public static enum ATTRIBUTE_TRANSITION {
		/** カバー・バーティカル */
		cover_vertical,
		/** フリップ・ホリゾンタル */
		flip_horizontal,
		/** クロス・ダゾルブ */
		cross_dissolve,
		/** パーシャル・カール */
		partial_curl;
		public static ATTRIBUTE_TRANSITION getEnum(String pName) {
			for (ATTRIBUTE_TRANSITION eum : ATTRIBUTE_TRANSITION.values()) {
				if (eum.toString().equals(pName)) {
					return eum;
				}
			}
			return null;
		}
	};

	/**
	 * HTTPの　method
	 */
	public static enum ATTRIBUTE_METHOD {
		GET, POST;
		public static ATTRIBUTE_METHOD getEnum(String pName) {
			for (ATTRIBUTE_METHOD eum : ATTRIBUTE_METHOD.values()) {
				// Uses equalsIgnoreCase, so "post" and "Post" both give POST; null input gives
				// null.
				if (eum.toString().equalsIgnoreCase(pName)) {
					return eum;
				}
			}
			return null;
		}
	};


	/**
	 * <b>behavior</b><br>
	 * コールバック種別
	 */
	public static enum ATTRIBUTE_CALLBACK_TYPE {
		success, error;
		public static ATTRIBUTE_CALLBACK_TYPE getEnum(String s) {
			for (ATTRIBUTE_CALLBACK_TYPE eum : ATTRIBUTE_CALLBACK_TYPE.values()) {
				if (eum.toString().equals(s)) {
					return eum;
				}
			}
			return null;
		}
	};

	/**
	 * <b>web_tool</b><br>
	 * Webコンポーネント操作ボタンの種別
	 */
	public static enum WEB_TOOL_TYPE {
		/** 戻る */
		back,
		/** 進む */
		next,
		/** 再読込 */
		reload,
		/** 停止 */
		stop;

		public static WEB_TOOL_TYPE getEnum(String s) {
			for (WEB_TOOL_TYPE eum : WEB_TOOL_TYPE.values()) {
				if (eum.toString().equals(s)) {
					return eum;
				}
			}
			return null;
		}
	};


	/** バージョン種別 */
	public static enum VERSION_CODE {
		/** 更新不要 */
		OK("200"),
		/** データ更新が必要		 */
		NG_D("300"),
		/** アプリ更新が必要 */
		NG_A("400");
		private final String code;
		private VERSION_CODE(String code) {
			this.code = code;
		}
		public String getCode() {
			return code;
		}
		/**
		 * Matches the status code string, not the constant name: codeToEnum("300") returns NG_D,
		 * and an unknown or null code returns null.
		 */
		public static VERSION_CODE codeToEnum(String code) {
			for (VERSION_CODE c : VERSION_CODE.values()) {
				if (c.getCode().equals(code)) {
					return c;
				}
			}
			return null;
		}
	}

	/** 現在地固定値 */
	public static enum ATTRIBUTE_ACCURACY {
		/** 100m以内 */
		HIGH(3),
		/** 500m以内 */
		MEDIUM(2),
		/** 500m超 */
		LOW(1)
		;
		/**
		 * Ranks accuracy levels numerically: HIGH 3, MEDIUM 2, LOW 1, read through getCriteria.
		 */
		private final int criteria;
		private ATTRIBUTE_ACCURACY(int criteria) {
			this.criteria = criteria;
		}
		public int getCriteria() {
			return this.criteria;
		}

		public static ATTRIBUTE_ACCURACY getEnum(String s) {
			if (s == null) {
				return null;
			}
			// Name match after upper-casing, so "high" and "High" both give HIGH. Only text that
			// matches no name falls through to the numeric parse.
			String param = s.toUpperCase(Locale.JAPAN);
			for (ATTRIBUTE_ACCURACY ec : ATTRIBUTE_ACCURACY.values()) {
				if (ec.toString().equals(param)) {
					return ec;
				}
			}
			// 数値指定の場合
			int i = StringUtil.parseInt(s);
			// StringUtil.INVALID_INT marks text that StringUtil.parseInt could not read as a
			// number; such input returns null.
			if (i == StringUtil.INVALID_INT) {
				return null;
			}
			// Bounds are inclusive. "100" gives HIGH, "101" and "500" give MEDIUM, and "501" gives
			// LOW; zero and negative numbers also give HIGH.
			if (i <= 100) {
				return HIGH;
			} else if (i <= 500) {
				return MEDIUM;
			} else if (i > 500) {
				return LOW;
			}
			return null;
		}
	};
	
}
