package app.ui;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned item as the billing service reports it: the item type it was listed under and the
 * fields of its purchase data JSON.
 */
public final class Purchase {
	String itemType;
	String sku;
	String token;
	long purchaseTime;
	int purchaseState;
	public String developerPayload;

	/**
	 * Missing keys become empty strings or 0. Text that is not a JSON object makes the
	 * constructor throw JSONException.
	 */
	public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
		this.itemType = itemType;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		sku = o.optString("productId");
		purchaseTime = o.optLong("purchaseTime");
		purchaseState = o.optInt("purchaseState");
		developerPayload = o.optString("developerPayload");
		token = o.optString("token", o.optString("purchaseToken"));
	}
}
