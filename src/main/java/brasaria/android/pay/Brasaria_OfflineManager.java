/*
 * Loads the offline charge table from the assets JSON once, on the first getInstance, into nested
 * maps. mMap holds price to channel key, channel key to prop id, and prop id to chargeUnit, and
 * callers read it directly. The constructor opens the asset through
 * Brasaria_Entry_Model.mActivity, so that must be set before the first call.
 */
package brasaria.android.pay;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * Offline charge data from assets/brasaria_offline.json: price -> channel key -> prop id (or
 * "gamepropId" for a price with one unit) -> chargeUnit.
 */
public class Brasaria_OfflineManager {
	private static final String OFFLINE_FILE = "brasaria_offline.json";
	private static Brasaria_OfflineManager mManager = null;
	/**
	 * The values are typed as Object, so readers cast each level back to a HashMap. If the load
	 * fails partway, the prices that finished before the failure stay here.
	 */
	public HashMap<String, Object> mMap = new HashMap<String, Object>();

	private Brasaria_OfflineManager() {
		try {
			// readAll closes the asset stream. The bytes are decoded as UTF-8 before the JSON is
			// parsed.
			JSONObject prices = new JSONObject(new String(Brasaria_Go_Http.readAll(
					Brasaria_Entry_Model.mActivity.getAssets().open(OFFLINE_FILE)), "UTF-8"));
			for (Iterator<String> p = prices.keys(); p.hasNext();) {
				String price = p.next();
				JSONObject channels = prices.getJSONObject(price);
				HashMap<String, Object> map_channels = new HashMap<String, Object>();
				for (Iterator<String> c = channels.keys(); c.hasNext();) {
					String channel = c.next();
					JSONObject units = channels.getJSONObject(channel);
					HashMap<String, Object> map_units = new HashMap<String, Object>();
					for (Iterator<String> u = units.keys(); u.hasNext();) {
						String propId = u.next();
						// A unit without chargeunitId or params makes chargeUnit throw, which ends
						// the whole load here.
						map_units.put(propId, new chargeUnit(units.getJSONObject(propId)));
					}
					map_channels.put(channel, map_units);
				}
				// A price is added only after all of its channels have parsed, so a failure never
				// leaves a half-filled price in mMap.
				mMap.put(price, map_channels);
			}
		} catch (Exception e) {
			Logs.e("info", "Brasaria_OfflineManager load is error, e == " + e);
		}
	}

	/**
	 * A failed load still returns an instance, and that instance is never rebuilt, so mMap keeps
	 * whatever was loaded for the life of the process.
	 */
	public static Brasaria_OfflineManager getInstance() {
		if (mManager == null) {
			mManager = new Brasaria_OfflineManager();
		}
		return mManager;
	}

	/**
	 * One charge unit: its id and the channel's parameters for it (such as "prop_alias").
	 */
	public static class chargeUnit {
		public String chargeunitId;
		public HashMap<String, String> mMap_params = new HashMap<String, String>();

		chargeUnit(JSONObject unit) throws Exception {
			// getString and getJSONObject throw on a missing key, and the manager's catch turns
			// that into an aborted load.
			chargeunitId = unit.getString("chargeunitId");
			JSONObject params = unit.getJSONObject("params");
			for (Iterator<String> k = params.keys(); k.hasNext();) {
				String key = k.next();
				mMap_params.put(key, params.getString(key));
			}
		}
	}
}
