package app.compat;

import android.content.res.Configuration;

/**
 * 設定値ホルダ。
 *
 */
public final class ConfigHolder {
	/**
	 * 状態フラグ
	 */
	public final boolean enabled;
	/**
	 * 設定値。状態フラグのみで生成した場合は null
	 */
	public Configuration config;

	/**
	 * コンストラクタ
	 *
	 * @param enabled 状態フラグ
	 */
	public ConfigHolder(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * コンストラクタ
	 *
	 * @param enabled   状態フラグ
	 * @param newConfig 設定値
	 */
	public ConfigHolder(boolean enabled, Configuration newConfig) {
		// Delegates so the final flag is set in one place; the one-argument form leaves config
		// null.
		this(enabled);
		config = newConfig;
	}

	public final boolean isEnabled() {
		return enabled;
	}
}
