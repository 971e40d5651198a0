/*
 * Parses a SKU's JSON details once at construction into fields and keeps the raw JSON for
 * toString. A string that is not a JSON object makes the constructor throw JSONException, while
 * missing keys become empty strings through optString.
 */
package app.ui;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Value object representing a SKU's details.
 */
public final class SkuDetails {
	private String sku;
	private String rawJson;
	String productId;
	private String type;
	private String price;
	private String title;
	private String description;

	public SkuDetails(String sku, String jsonSkuDetails) throws JSONException {
		this.sku = sku;
		this.rawJson = jsonSkuDetails;
		JSONObject o = new JSONObject(jsonSkuDetails);
		productId = o.optString("productId");
		type = o.optString("type");
		price = o.optString("price");
		title = o.optString("title");
		description = o.optString("description");
	}

	@Override
	public final String toString() {
		return "SkuDetails:" + rawJson;
	}
}
