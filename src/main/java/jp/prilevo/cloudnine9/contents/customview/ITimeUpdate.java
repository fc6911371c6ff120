package jp.prilevo.cloudnine9.contents.customview;

/**
 * 時刻の更新が必要なViewに実装する。
 * 
 */
public interface ITimeUpdate {
	/**
	 * 時刻の更新を行う。
	 */
	public void updateTime();
}
