/*
 * Immutable description of one configured beacon region: UUID string, major, minor, identifier and
 * buid. BeaconManager builds library regions from it and matches the buid by identifier.
 */
package jp.prilevo.cloudnine9.beacon;

public class BeaconRegion {
	private final String uuid_;
	private final int major_;
	private final int minor_;
	private final String identifier_;
	private final String buid_;
	
	public BeaconRegion(
			String uuid,
			int major,
			int minor,
			String identifier,
			String buid) {
		uuid_ = uuid;
		major_ = major;
		minor_ = minor;
		identifier_ = identifier;
		buid_ = buid;
	}
	public String getUuid() {
		return uuid_;
	}
	public int getMajor() {
		return major_;
	}
	public int getMinor() {
		return minor_;
	}
	public String getIdentifier() {
		return identifier_;
	}
	public String getBuid() {
		return buid_;
	}
}
