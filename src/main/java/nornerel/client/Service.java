/*
 * Sends one JSON request per call over a new TCP socket and returns the reply text. request opens
 * the socket with the configured timeouts, writes a two-byte big-endian length followed by the
 * UTF-8 JSON, reads the reply through readInput and closes every stream in finally. Any exception
 * on this path is rethrown as a ServiceError with code E099. The logger is optional, is set
 * through setLogger, and receives each reply.
 */
package nornerel.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONObject;

import nornerel.client.model.ServiceError;

public abstract class Service{
	
	private ServiceConfig conf;
	
	private Logger logger;

	public Service(ServiceConfig conf){
		this.conf = conf;
	}

	String request(JSONObject params) throws ServiceError{
        Socket client = null;
        InputStream in = null;
        OutputStream out = null;
        
        try {
        	InetSocketAddress isa = new InetSocketAddress(conf.host(), conf.port()); 
        	
        	client = new Socket();
        	// The timeout is set before connect so that it covers the reads in readInput; an
        	// expired read raises SocketTimeoutException, which becomes E099.
        	client.setSoTimeout(conf.readTimeout());
        	client.connect(isa, conf.connectionTimeout());
            out = client.getOutputStream();
            in = client.getInputStream();

            byte[] outputBytes = getOutputBytes(params.toString());
            out.write(outputBytes);
            out.flush();
            
            return readInput(in);
            
        } catch (Exception e) {
        	throw new ServiceError("E099", e.getMessage(), e);
        }finally{
            if (in != null){
				try {
					in.close();
				} catch (Exception e) {}
			}
            if (out != null){
				try {
					out.close();
				} catch (Exception e) {}
			}
            if (client != null){
				try {
					client.close();
				} catch (Exception e) {}
			}
        }
	}

	
	private byte[] getOutputBytes(String message) throws UnsupportedEncodingException {
        byte[] msg_bytes = message.getBytes("utf-8");
        byte[] total_bytes = new byte[2 + msg_bytes.length];
        int length = msg_bytes.length;
        byte[] length_byte = new byte[2];
        // The prefix is big-endian, so a 300-byte body gives 0x01 then 0x2C; lengths above 65535
        // keep only their low 16 bits.
        length_byte[1] = (byte) (length & 0xFF);
        length_byte[0] = (byte) ((length >> 8) & 0XFF);
        System.arraycopy(length_byte, 0, total_bytes, 0, length_byte.length);
        System.arraycopy(msg_bytes, 0, total_bytes, 2, msg_bytes.length);
        return total_bytes;
    }
	
	
	private String readInput(InputStream in) throws ServiceError {		// 读取首部信息，即数据长度
		try {
			int high = in.read();
			int low = in.read();
			// read returns -1 when the stream ends before both header bytes have come.
			if (low < 0)
				throw new ServiceError("E099", "connection closed before the reply header");
			// The length is rebuilt the same way, so 0x01 and 0x2C give 300; the value is only
			// checked for being positive.
			int dataLen = (high << 8) & 0xff00 | low & 0xff;
			if (dataLen <= 0)
				throw new ServiceError("E099", "empty reply");

			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] data = new byte[512];
			int nRead = -1;

			// The loop reads until the server closes the stream rather than stopping after dataLen
			// bytes, so everything left on the stream becomes the reply.
			while ((nRead = in.read(data)) != -1) {
				buf.write(data, 0, nRead);
			}
			String res = new String(buf.toByteArray(), "utf-8");

			if (logger != null) {
				logger.debug("[ServiceResponse]=>" + res);
			}

			return res;
		} catch (IOException e) {
			throw new ServiceError("E099", e.getMessage(), e);
		}
	}

	public void setLogger(Logger logger) {
		this.logger = logger;
	}
}
