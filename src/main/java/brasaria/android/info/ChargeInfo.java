package brasaria.android.info;

/**
 * One charge as the game asked for it in Brasaria_Pay_Console, with the SDK's order id.
 */
public class ChargeInfo {
	private String propId;
	private String currencyPrice;
	private String currencyType;
	private String propName;
	/**
	 * Holds propCount from Brasaria_Pay_Console, not a price.
	 */
	private String virtualCoin;
	/**
	 * Made from the time and six random characters when the charge is asked for.
	 */
	private String orderId;

	public ChargeInfo(String propId, String currencyPrice, String currencyType, String propName,
			String virtualCoin, String orderId) {
		this.propId = propId;
		this.currencyPrice = currencyPrice;
		this.currencyType = currencyType;
		this.propName = propName;
		this.virtualCoin = virtualCoin;
		this.orderId = orderId;
	}

	public String getPropId() {
		return propId;
	}

	public String getCurrencyPrice() {
		return currencyPrice;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public String getPropName() {
		return propName;
	}

	public String getVirtualCoin() {
		return virtualCoin;
	}

	/** The game counts its virtual coin in props: the unit is the prop's name. */
	public String getVirtualCoinUnit() {
		return propName;
	}

	public String getOrderId() {
		return orderId;
	}
}
