/*
 * Runs a manual smoke test against a risk server: main takes an optional host and port from the
 * arguments, then calls check, collect, queryBin and monitorCreditCard in that order. Each of the
 * four builds its own ServiceConfig from the shared static host and port, gets a fresh Risk from
 * RiskServerModules, attaches the console logger and sends one request. A failed reply arrives as
 * a thrown ServiceError, so the first failure lands in main's catch and the calls after it are
 * skipped.
 */
package nornerel;

import nornerel.client.Logger;
import nornerel.client.Risk;
import nornerel.client.RiskServerModules;
import nornerel.client.ServiceConfig;
import nornerel.client.model.Bin;
import nornerel.client.model.ServiceError;

public class Test {
	
	public static final String SERVER_HOST = "127.0.0.1";

	public static final int SERVER_PORT = 20700;

	/**
	 * These start at the defaults and main overwrites them before any call, so all four methods
	 * reach the same target.
	 */
	private static String serverHost = SERVER_HOST;
	
	private static int serverPort = SERVER_PORT;

	/**
	 * Service passes each raw reply string here after reading it, so the output looks like
	 * [Logger][ServiceResponse]=>{...}.
	 */
	private static Logger logger = new Logger() {
		@Override
		public void debug(String msg) {
			System.out.println("[Logger]" + msg);
		}
	};

	public static void main(String[] args) throws ServiceError {

		try {

			if (args.length >= 1){
                serverHost = args[0];
            }
			
			if (args.length >= 2){
                // A non-numeric port throws NumberFormatException, which the catch below reports
                // before any request is sent.
                serverPort = Integer.parseInt(args[1]);
            }

			check();
			collect();
			queryBin();
			monitorCreditCard();
		} 
		
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 并行检测
	 * @throws ServiceError
	 */
	static void check() throws ServiceError{
		ServiceConfig conf = new ServiceConfig.Builder(serverHost, serverPort).build();
		Risk risk = RiskServerModules.getService(RiskServerModules.SERVICE_RISK, conf);
		risk.setLogger(logger);

		boolean success = risk.check(
				"201802",                   	// 商号
				"2018041100001",             	// 订单号
				"10.1.152",                  	// ip
				"47611200",         			// 卡号的前6-9位
				null,                        	// 卡号hash值
				null,                       	// 卡号掩码
				"payment_hub", 					// 系统名称
				false,                       	// 是否只检查白名单
				false                         	// 是否检查地区白名单
			);
		
		// Risk.check returns true or throws, so the rejected case never reaches this test and
		// surfaces as a ServiceError instead.
		if (success){
			System.out.println("check=>SUCCESS");
		}
	}

	/**
	 * 支付结果收集
	 * @throws ServiceError
	 */
	static void collect() throws ServiceError{
		ServiceConfig conf = new ServiceConfig.Builder(serverHost, serverPort).build();
		Risk risk = RiskServerModules.getService(RiskServerModules.SERVICE_RISK, conf);
		risk.setLogger(logger);

		boolean success = risk.collect(
				"192.168.11.77", 			// IP
				null,          				// 卡号Hash
				"476112******0492",   					// 卡号掩码
				"payment_hub",    			// 系统名
				"117799",            		// 商号
				"100",             			// 支付总额
				true,      					// 交易状态
				"0",          				// 交易状态代码
				"476112123"            		// 前9位卡号
			);
		
		if (success){
			System.out.println("collect=>SUCCESS");
		}
	}
	
	static void queryBin() throws ServiceError{
		ServiceConfig conf = new ServiceConfig.Builder(serverHost, serverPort).build();
		Risk risk = RiskServerModules.getService(RiskServerModules.SERVICE_RISK, conf);
		risk.setLogger(logger);
		
		Bin binInfo = risk.queryBin(
				"498713",		// 卡bin
				"payment_hub"	// 系统名称
			);
		
		System.out.println(
						String.format(
								"binInfo=>(bankId=%s, isForiegnCard=%s)", 
								binInfo.bankId(), 
								binInfo.isForeign()
							)
					);
	}
	
	static void monitorCreditCard() throws ServiceError {
		ServiceConfig conf = new ServiceConfig.Builder(serverHost, serverPort).build();
		Risk risk = RiskServerModules.getService(RiskServerModules.SERVICE_RISK, conf);
		risk.setLogger(logger);

		boolean success = risk.monitorCreditCard(
			"bill_order_18000",
				"payment_hub"
		);

		if (success){
			System.out.println("monitorCreditCard=>SUCCESS");
		}
	}
}
