/*
 * Fixed channel settings: two version strings plus a package name and class name, each exposed
 * through an instance getter that returns the constant unchanged.
 */
package brasaria.android.channels.Info;

/**
 * @Description 渠道信息配置类
 */
public class Brasaria_Channels_Info {

	public static final String Other_VER = "V4.1.6_20151216_released";
	public static final String CHANNELS_VER = "10092.008";
	private static final String PackageName = "brasaria.android.channels.Egame.console";
	private static final String ClassName = "Brasaria_Egame_Charging";

	/** 与分包渠道Demo关联的包名 */
	public String getPackageName() {
		return PackageName;
	}

	/** 与分包渠道Demo关联的类名 */
	public String getClassName() {
		return ClassName;
	}

	/**
	 * Returns the same value as the public CHANNELS_VER constant, so callers can read it through
	 * an instance or statically.
	 */
	public String getChannelsVer() {
		return CHANNELS_VER;
	}

}
