package jp.prilevo.cloudnine9.logic;

public class AppResult {
	protected boolean ret;
	protected Throwable th;

	public AppResult(boolean ret, Throwable th) {
		this.ret = ret;
		this.th = th;
	}

	public boolean isRet() {
		return ret;
	}

	public Throwable getTh() {
		return th;
	}
}
