package nornerel.stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Stand-in for the risk server, which can't be had here. It speaks the client's protocol on
 * 127.0.0.1 and answers each op from a data file of merchants, a blacklist and card BINs.
 * Usage: RiskServer [port, default 20700] [data file, default stubs/risk-data.json]
 */
public class RiskServer implements Runnable {

	private static final Map<String, String[]> REQUIRED = new HashMap<>();

	static {
		REQUIRED.put("check", new String[]{"merchantnumber", "ordernumber", "systemname"});
		REQUIRED.put("collect", new String[]{"merchantnumber", "systemname", "amount"});
		REQUIRED.put("query_bin", new String[]{"cardbin"});
		REQUIRED.put("reload_merchant", new String[]{"merchantnumber"});
		REQUIRED.put("reload_settings", new String[]{});
		REQUIRED.put("monitor_credit_card", new String[]{"orderNumber", "systemname"});
	}

	private final ServerSocket server;

	private final Path dataFile;

	private JSONObject data;

	private final Set<String> monitoredOrders = new HashSet<>();

	public RiskServer(int port, String dataFile) throws IOException {
		this.dataFile = Paths.get(dataFile);
		load();
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws IOException {
		RiskServer server = new RiskServer(args.length >= 1 ? Integer.parseInt(args[0]) : 20700,
				args.length >= 2 ? args[1] : "stubs/risk-data.json");
		System.out.println("risk server stand-in listening on 127.0.0.1:" + server.port());
		server.run();
	}

	public int port(){
		return server.getLocalPort();
	}

	/**
	 * Serves one connection at a time: a two-byte length and that many bytes of JSON in, the
	 * same framing out, then the connection is closed.
	 */
	public void run(){
		while (true){
			try (Socket client = server.accept()){
				DataInputStream in = new DataInputStream(client.getInputStream());
				byte[] body = new byte[in.readUnsignedShort()];
				in.readFully(body);
				JSONObject reply;
				try {
					reply = answer(new JSONObject(new String(body, StandardCharsets.UTF_8)));
				} catch (Exception e) {
					reply = reply("E009", String.valueOf(e.getMessage()));
				}
				byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
				DataOutputStream dout = new DataOutputStream(client.getOutputStream());
				dout.writeShort(out.length);
				dout.write(out);
				dout.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void load() throws IOException {
		data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
	}

	private JSONObject answer(JSONObject req) throws IOException {
		String op = req.optString("op");
		if (!REQUIRED.containsKey(op)){
			return reply("E001", "unknown op " + op);
		}
		for (String field : REQUIRED.get(op)){
			if (req.optString(field).isEmpty()){
				return reply("E002", "missing " + field);
			}
		}
		String merchant = req.optString("merchantnumber");
		if (op.equals("reload_merchant") || op.equals("reload_settings")){
			load();
		}
		if (!merchant.isEmpty() && !data.getJSONArray("merchants").toList().contains(merchant)){
			return reply("E003", "unknown merchant " + merchant);
		}
		switch (op){
		case "check":
			JSONObject blacklist = data.getJSONObject("blacklist");
			String ip = req.optString("ip");
			if (blacklist.getJSONArray("ip").toList().contains(ip)){
				return reply("E004", "blacklisted ip " + ip);
			}
			String panpre = req.optString("panpre");
			for (Object prefix : blacklist.getJSONArray("panpre")){
				if (panpre.startsWith((String) prefix)){
					return reply("E005", "blacklisted card " + panpre);
				}
			}
			return reply("0", "pass");
		case "collect":
			try {
				new BigDecimal(req.getString("amount"));
			} catch (NumberFormatException e) {
				return reply("E006", "amount is not a number: " + req.getString("amount"));
			}
			return reply("0", "collected");
		case "query_bin":
			JSONObject bin = data.getJSONObject("bins").optJSONObject(req.getString("cardbin"));
			if (bin == null){
				return reply("E007", "unknown bin " + req.getString("cardbin"));
			}
			return reply("0", "ok").put("bankid", bin.getString("bankid")).put("isforeign", bin.getBoolean("isforeign"));
		case "monitor_credit_card":
			monitoredOrders.add(req.getString("orderNumber"));
			return reply("0", "monitoring " + monitoredOrders.size() + " orders");
		default:
			return reply("0", "reloaded");
		}
	}

	private static JSONObject reply(String rc, String rm){
		return new JSONObject().put("rc", rc).put("rm", rm);
	}
}
