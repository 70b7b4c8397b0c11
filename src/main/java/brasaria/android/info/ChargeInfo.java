package brasaria.android.info;

/**
 * One charge as the game asked for it in Brasaria_Pay_Console, with the SDK's order id.
 */
public class ChargeInfo {
	private String propId;
	private String currencyPrice;
	private String currencyType;
	private String propName;
	private String virtualCoin;
	private String virtualCoinUnit;
	private String orderId;

	public ChargeInfo(String propId, String currencyPrice, String currencyType, String propName,
			String virtualCoin, String virtualCoinUnit, String orderId) {
		this.propId = propId;
		this.currencyPrice = currencyPrice;
		this.currencyType = currencyType;
		this.propName = propName;
		this.virtualCoin = virtualCoin;
		this.virtualCoinUnit = virtualCoinUnit;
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

	public String getVirtualCoinUnit() {
		return virtualCoinUnit;
	}

	public String getOrderId() {
		return orderId;
	}
}
