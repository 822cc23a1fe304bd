package nornerel.client;

import org.json.JSONObject;

import nornerel.client.model.Bin;
import nornerel.client.model.ResponseBin;
import nornerel.client.model.ServiceError;
import nornerel.client.model.ServiceResponse;

/**
 * Client for the risk server; every operation sends one JSON request with an "op" field and turns
 * a non-"0" rc into ServiceError.
 */
public class Risk extends Service {
	
	public Risk(ServiceConfig conf){
		super(conf);
	}
	
	/**
	 * 并行检测
	 * @param merchantnumber 商号
	 * @param ordernumber 订单号
	 * @param ip ip
	 * @param panpre 卡号的前6-9位
	 * @param panhash 卡号hash值
	 * @param panmask 卡号掩码
	 * @param systemname 系统名称
	 * @param whiteListCheck 是否只检查白名单
	 * @param regionWhiteListCheck 是否检查地区白名单
	 * @return
	 * @throws ServiceError
	 */
	public boolean check(String merchantnumber, 
			String ordernumber, 
			String ip, 
			String panpre, 
			String panhash, 
			String panmask, 
			String systemname, 
			boolean whiteListCheck, 
			boolean regionWhiteListCheck
			) throws ServiceError{
		
		// The server receives booleans as the strings "1" and "0", not as JSON booleans.
		JSONObject params = new JSONObject();
		params.put("op", "check");
		params.put("merchantnumber", merchantnumber);
		params.put("ordernumber", ordernumber);
		params.put("ip", ip);
		params.put("panpre", panpre);
		params.put("panhash", panhash);
		params.put("panmask", panmask);
		params.put("systemname", systemname);
		params.put("whitelistcheck", whiteListCheck? "1" : "0");
		params.put("regionwhitelistcheck", regionWhiteListCheck? "1" : "0");
		
		JSONObject resJson = new JSONObject(request(params));
		ServiceResponse resObj = new ServiceResponse(resJson);
		
		if (resObj.isSuccess()){
			return true;
		}else{
			// On failure the server's rc and rm are carried over unchanged into the exception.
			throw new ServiceError(resObj.rc(), resObj.rm());
		}
	}

	/**
	 * 支付结果收集
	 * @param ip IP
	 * @param panhash 卡号Hash
	 * @param panmask 卡号掩码
	 * @param systemname 系统名
	 * @param merchantnumber 商号
	 * @param amount 支付总额
	 * @param transfail 交易状态
	 * @param bankrescode 交易状态代码
	 * @param panpre 前9位卡号
	 * @return
	 * @throws ServiceError
	 */
	public boolean collect(String ip, 
			String panhash, 
			String panmask, 
			String systemname, 
			String merchantnumber, 
			String amount, 
			boolean transfail, 
			String bankrescode, 
			String panpre) throws ServiceError{
		JSONObject params = new JSONObject();
		params.put("op", "collect");
		params.put("ip", ip);
		params.put("panhash", panhash);
		params.put("panmask", panmask);
		params.put("panpre", panpre);
		params.put("systemname", systemname);
		params.put("merchantnumber", merchantnumber);
		params.put("amount", amount);
		// transfail is sent as "1" when true, so true and false must follow whatever meaning the
		// server gives that field.
		params.put("transfail", transfail ? "1": "0");
		params.put("bankrescode", bankrescode);
		JSONObject resJson = new JSONObject(request(params));
		ServiceResponse resObj = new ServiceResponse(resJson);
		
		if (resObj.isSuccess()){
			return true;
		}else{
			throw new ServiceError(resObj.rc(), resObj.rm());
		}
	}

	/**
	 * 查询卡bin
	 * @param cardbin 卡bin
	 * @param systemname 系统名称
	 * @return
	 * @throws ServiceError
	 */
	public Bin queryBin(String cardbin, String systemname) throws ServiceError{
		JSONObject params = new JSONObject();
		params.put("op", "query_bin");
		params.put("cardbin", cardbin);
		params.put("systemname", systemname);
		
		JSONObject resJson = new JSONObject(request(params));
		// ResponseBin reads bankid and isforeign from the top level of the reply, next to rc and
		// rm.
		ResponseBin resObj = new ResponseBin(resJson);
		
		if (resObj.isSuccess()){
			return resObj.binInfo();
		}else{
			throw new ServiceError(resObj.rc(), resObj.rm());
		}
		
		
	}

	/**
	 * 重新设置商户参数
	 * @param merchantnumber
	 * @throws ServiceError
	 */
	public void reloadMerchant(String merchantnumber) throws ServiceError{
		JSONObject params = new JSONObject();
		params.put("op", "reload_merchant");
		params.put("merchantnumber", merchantnumber);
		
		JSONObject resJson = new JSONObject(request(params));
		ServiceResponse resObj = new ServiceResponse(resJson);
		
		if (resObj.isSuccess()){
			// Returns nothing on success, because the only other outcome is an exception.
			return;
		}else{
			throw new ServiceError(resObj.rc(), resObj.rm());
		}
	}

	/**
	 * 重新设置risk的的系统参数
	 * @throws ServiceError
	 */
	public void reloadSettings() throws ServiceError{
		JSONObject params = new JSONObject();
		params.put("op", "reload_settings");
		
		JSONObject resJson = new JSONObject(request(params));
		ServiceResponse resObj = new ServiceResponse(resJson);
		
		if (resObj.isSuccess()){
			return;
		}else{
			throw new ServiceError(resObj.rc(), resObj.rm());
		}
	}

	/**
	 * 监控贷记卡交易
	 * @param orderNumber 订单编号
	 * @param systemname 系统名称
	 * @return
	 * @throws ServiceError
	 */
	public boolean monitorCreditCard(
			String orderNumber,
			String systemname
	) throws ServiceError{
		JSONObject params = new JSONObject();
		params.put("op", "monitor_credit_card");
		// This key is camel case, unlike the lower-case keys the other operations send.
		params.put("orderNumber", orderNumber);
		params.put("systemname", systemname);
		
		JSONObject resJson = new JSONObject(request(params));
		ServiceResponse resObj = new ServiceResponse(resJson);

		if (resObj.isSuccess()){
			return true;
		}else{
			throw new ServiceError(resObj.rc(), resObj.rm());
		}
	}
}
