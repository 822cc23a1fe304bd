/*
 * Card-bin details read from a reply object; fromJson returns null only for a null source, and a
 * missing isforeign key reads as false.
 */
package nornerel.client.model;

import org.json.JSONObject;

public class Bin{
	private String bankId;
	private boolean foreign;
	
	public static Bin fromJson(JSONObject source){
		Bin binInfo = null;
		if (source != null){
			binInfo = new Bin();
			binInfo.bankId = source.optString("bankid");
			binInfo.foreign = source.optBoolean("isforeign");
		}
		return binInfo;
	}
	
	public String bankId(){
		return bankId;
	}

	public boolean isForeign() {
		return foreign;
	}
}
