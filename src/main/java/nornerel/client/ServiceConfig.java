/*
 * Immutable connection settings built through the nested Builder, whose chained setters return the
 * builder itself. Timeouts are in milliseconds; unless overridden, connecting waits 85000 and
 * reading waits 60000, and Service passes both straight to its socket.
 */
package nornerel.client;

public class ServiceConfig {

	private String host;

	private int port;

	private int connectionTimeout;
	
	private int readTimeout;

	public ServiceConfig(Builder builder) {
		this.host = builder.host;
		this.port = builder.port;
		this.connectionTimeout = builder.connectionTimeout;
		this.readTimeout = builder.readTimeout;
	}

	public String host() {
		return this.host;
	}

	public int port() {
		return this.port;
	}

	public int connectionTimeout() {
		return this.connectionTimeout;
	}
	
	public int readTimeout(){
		return this.readTimeout;
	}

	public static class Builder {

		private String host;
		private int port;
		private int connectionTimeout = 85000;
		private int readTimeout = 60000;

		/**
		 * Host and port have no defaults and are not validated here.
		 */
		public Builder(String host, int port) {
			this.host = host;
			this.port = port;
		}

		public Builder connectionTimeout(int millisecond) {
			this.connectionTimeout = millisecond;
			return this;
		}
		
		public Builder readTimeout(int millisecond) {
			this.readTimeout = millisecond;
			return this;
		}

		public ServiceConfig build() {
			return new ServiceConfig(this);
		}
	}

}
