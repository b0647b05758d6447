/*
 * Builds small JSON reply objects: either code, message and an empty data array, optionally with
 * an err field, or a bare rtn and err pair.
 */
package app.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponses {

	public static JSONObject buildResponse(int code, String msg) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("code", code);
			// JSONObject.put with a null value removes the key, so a null msg or err leaves that
			// field out of the reply.
			jo.put("message", msg);
			jo.put("data", new JSONArray());
		} catch (JSONException e) {
		}
		return jo;
	}

	public static JSONObject buildResponseWithErr(int code, String msg, String err) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("code", code);
			jo.put("message", msg);
			jo.put("data", new JSONArray());
			jo.put("err", err);
		} catch (JSONException e) {
		}
		return jo;
	}

	public static JSONObject buildRtnResponse(int rtn, String err) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("rtn", rtn);
			jo.put("err", err);
		} catch (JSONException e) {
		}
		return jo;
	}
}
