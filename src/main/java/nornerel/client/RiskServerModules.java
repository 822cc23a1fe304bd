package nornerel.client;

import java.util.HashMap;
import java.util.Map;

public class RiskServerModules {

	public static final Class<Risk> SERVICE_RISK = Risk.class;

	private static final ServiceConfig DEFAULT_SERVICE_CONFIG_RISK = 
				new ServiceConfig.Builder("127.0.0.1", 20700).build();

	private static Map<Class, ServiceConfig> mConfigs = new HashMap<>();

	static {
		mConfigs.put(SERVICE_RISK, DEFAULT_SERVICE_CONFIG_RISK);
	}

	private RiskServerModules(){}
	
	public static <T extends Service> T getService(Class<T> clazz){
		return RiskServerModules.newService(clazz, mConfigs.get(clazz));
	}
	
	public static <T extends Service> T getService(Class<T> clazz, ServiceConfig conf){
		return RiskServerModules.newService(clazz, conf);
	}
	
	
	@SuppressWarnings("unchecked")
	private static <T extends Service> T newService(Class<T> clazz, ServiceConfig conf){
		T service = null;
		
		try {
			// This requires a constructor that takes a ServiceConfig; any failure is printed and
			// the method returns null to the caller.
			service = clazz.getDeclaredConstructor(ServiceConfig.class).newInstance(conf);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return service;
	}
}
