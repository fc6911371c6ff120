package jp.prilevo.cloudnine9.logic;

/**
 * API共通コールバック
 *
 *
 *
 */
public interface IAppCallback {

	/**
	 * API実行時の成功時コールバック
	 *
	 * @param appResult
	 */
	public void successCallback(AppResult appResult);

	/**
	 * API実行時の失敗時コールバック
	 *
	 * @param appResult
	 */
	public void failureCallback(AppResult appResult);
}
