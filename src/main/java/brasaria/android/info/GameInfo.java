/*
 * Holds the game version, resource version and role fields as non-null strings, plus GameType,
 * which every instance shares.
 */
package brasaria.android.info;

/**
 * The game's own values that the SDK sends in its request headers. Each is "" until set.
 */
public class GameInfo {
	/**
	 * Static, so there is one value for the whole process, not one per GameInfo.
	 */
	public static String GameType = "";
	private String gameVersion = "";
	private String gameResVersion = "";
	private String roleId = "";
	private String roleName = "";
	private String gameServerId = "";

	public String getGameVersion() {
		return gameVersion;
	}

	public void setGameVersion(String gameVersion) {
		// A null argument is stored as "", so the getters never return null.
		this.gameVersion = gameVersion == null ? "" : gameVersion;
	}

	public String getGameResVersion() {
		return gameResVersion;
	}

	public void setGameResVersion(String gameResVersion) {
		this.gameResVersion = gameResVersion == null ? "" : gameResVersion;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getGameServerId() {
		return gameServerId;
	}
}
