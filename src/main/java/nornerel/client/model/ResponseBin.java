/*
 * Reply for query_bin; the Bin is read from the same top-level object as rc and rm.
 */
package nornerel.client.model;

import org.json.JSONObject;

public class ResponseBin extends ServiceResponse{
	private Bin binInfo;
	
	public ResponseBin(JSONObject source){
		super(source);
		this.binInfo = Bin.fromJson(source);
	}
	
	public Bin binInfo(){
		return this.binInfo;
	}
	
}
