/*
 * Restarts beacon monitoring by asking the shared BeaconSensing initiator to try initiation again,
 * passing this behavior's listener. It reads no attributes, so setAttributes does nothing.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import jp.prilevo.cloudnine9.beacon.BeaconSensing;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ContentParser;

/**
 * ビーコンの監視を再開する動作定義クラス
 */
public class RestartMonitorBeaconBehavior extends AppBehavior {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	@Override
	public void execute() {
		BeaconSensing.initiator.tryToInitiate(listener, true);
	}

	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.restart_monitor_beacon;
	}

	@Override
	public void setAttributes(ContentParser parser) {
	  // N/A
	}

}
