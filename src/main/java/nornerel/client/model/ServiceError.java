package nornerel.client.model;

/**
 * Failure of a service call: the server's rc and rm, or "E099" for a network or I/O failure.
 */
public class ServiceError extends Exception {
	private static final long serialVersionUID = 1L;

	public ServiceError(String rc, String rm){
		// The message reads "rc: rm", which callers and tests match exactly.
		super(rc + ": " + rm);
	}
	
	public ServiceError(String rc, String rm, Throwable cause){
		super(rc + ": " + rm, cause);
	}
}
