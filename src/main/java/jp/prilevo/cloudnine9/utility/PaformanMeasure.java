/*
 * A process-wide singleton that times one screen load for a Fragment in three ordered phases,
 * TRANSMISSION, PARSE and RENDER, and shows the intervals in a toast. start() must be called
 * first, because it creates the map that split() writes to and resets the owner and the shown
 * flag. show() displays the result once per start, and only for the fragment that owns the run.
 */
package jp.prilevo.cloudnine9.utility;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.LinkedHashMap;

public class PaformanMeasure {

	/**
	 * Created lazily by getInstance and shared by all callers.
	 */
	private static PaformanMeasure _this;

	private long _stime = 0;

	public enum SPLIT {
		TRANSMISSION, PARSE, RENDER,
	};

	private class SplitItem {
		public long nanoTime;

		public String info;

		public SplitItem(long nanoTime, String info) {
			this.nanoTime = nanoTime;
			this.info = info;
		}
	}

	private LinkedHashMap<PaformanMeasure.SPLIT, SplitItem> _logger = null;

	private boolean _isShowed = false;

	private Fragment _id = null;

	public static PaformanMeasure getInstance() {
		if (_this == null) {
			_this = new PaformanMeasure();
		}
		return _this;
	}

	public void start(Fragment id) {
		_isShowed = false;
		_id = id;
		_stime = System.nanoTime();

		_logger = new LinkedHashMap<PaformanMeasure.SPLIT, SplitItem>();
	}

	public void split(Fragment id, SPLIT split) {
		this.split(id, split, null);
	}

	public void split(Fragment id, SPLIT split, String info) {
		// Each phase is recorded at most once per run; later calls keep the first timestamp.
		if (_logger.containsKey(split)) {
			return;
		}
		if (SPLIT.PARSE.equals(split) || SPLIT.RENDER.equals(split)) {
			// 途中で混入したIDのPARSE,RENDERですよ
			if (_id != id) {
				return;
			}
		}
		// TRANSMISSION makes the caller the owner, so PARSE and RENDER are then accepted only from
		// this fragment.
		if (split == SPLIT.TRANSMISSION) {
			_id = id;
		}
		// A phase is stored only if the phase before it in enum order is already stored; RENDER
		// arriving before PARSE is dropped, and TRANSMISSION has no predecessor.
		if ((split.ordinal() - 1) >= 0) {
			if (!_logger.containsKey(SPLIT.values()[split.ordinal() - 1])) {
				return;
			}
		}
		_logger.put(split, new SplitItem(System.nanoTime(), info));
	}

	public void show(Fragment id, Context context) {
		if (_id != id) {
			return;
		}
		if (_isShowed) {
			return;
		}
		_isShowed = true;
		CustomToast.makeText(context, this.toString(), 5000L).show();
	}

	@Override
	public String toString() {
		StringBuilder res = new StringBuilder();
		// Each interval runs from the previous recorded phase, the first one from start(). For
		// example, start at 0 ns, TRANSMISSION at 3,000,000 and PARSE at 4,500,000 give
		// "TRANSMISSION:3.00ms()", "PARSE:1.50ms()" and "RENDER:n/a".
		long previousTime = _stime;
		for (SPLIT split : SPLIT.values()) {
			SplitItem item = _logger.get(split);
			if (item == null) {
				res.append(String.format("%s:n/a\n", split.name()));
			} else {
				res.append(String.format("%s:%.2fms(%s)\n", split.name(),
						(item.nanoTime - previousTime) / 1000000f, item.info == null ? "" : item.info));
				previousTime = item.nanoTime;
			}
		}
		return res.toString();
	}
}
