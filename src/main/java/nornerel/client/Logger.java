/*
 * Callback that receives debug text, here each raw service reply.
 */
package nornerel.client;

public interface Logger {
	public void debug(String msg);
}
