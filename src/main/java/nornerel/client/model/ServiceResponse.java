/*
 * Holds a reply's rc and rm; isSuccess is true only when rc is exactly the string 0.
 */
package nornerel.client.model;

import org.json.JSONObject;

public class ServiceResponse  {
	String rc;
	String rm;
	
	public ServiceResponse(JSONObject source){
		rc = source.optString("rc");
		rm = source.optString("rm");
	}
	
	public String rc(){
		return rc;
	}
	
	public String rm(){
		return rm;
	}
	
	public boolean isSuccess(){
		return rc != null && rc.equals("0");
	}
}
