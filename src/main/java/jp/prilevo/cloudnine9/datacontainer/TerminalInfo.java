/*
 * Holds the device's screen metrics as unparsed strings: the width, the height and the status bar
 * height in pixels. Each metric has a plain getter and setter, and any conversion to numbers is
 * left to callers.
 */
package jp.prilevo.cloudnine9.datacontainer;

import java.io.Serializable;

/** 端末の情報を管理します。 */
public class TerminalInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 画面横幅のピクセル数 */
	private String widthPixels;
	/** 画面縦幅のピクセル数 */
	private String heightPixels;
	/** ステータスバーのピクセル数 */
	private String statusHeightPixels;


	public String getWidthPixels() {
		return widthPixels;
	}


	public void setWidthPixels(String widthPixels) {
		this.widthPixels = widthPixels;
	}


	public String getHeightPixels() {
		return heightPixels;
	}


	public void setHeightPixels(String heightPixels) {
		this.heightPixels = heightPixels;
	}


	public String getStatusHeightPixels() {
		return statusHeightPixels;
	}


	public void setStatusHeightPixels(String statusHeightPixels) {
		this.statusHeightPixels = statusHeightPixels;
	}
}
