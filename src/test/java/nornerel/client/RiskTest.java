/*
 * Exercises the Risk client, obtained through RiskServerModules, against a RiskServer that is
 * started once per class on a free loopback port and answers from stubs/risk-data.json. Each test
 * builds a fresh Risk and calls one operation, so tests share only the server and its port. Other
 * tests capture the client logger and System.out, check that a server rc and rm come back as a
 * ServiceError message "rc: rm", and check that a refused connection gives E099.
 */
package nornerel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import nornerel.client.model.Bin;
import nornerel.client.model.ServiceError;
import nornerel.stub.RiskServer;

/**
 * Runs each risk call through RiskServerModules, as nornerel.Test does, against the stand-in
 * server on a free loopback port.
 */
public class RiskTest {

	private static final String HOST = "127.0.0.1";

	/**
	 * Set once in startServer before any test runs, then read by every test.
	 */
	private static int port;

	@BeforeClass
	public static void startServer() throws IOException {
		// Port 0 asks the system for any free port, and start returns the one actually bound.
		port = start(0);
	}

	private static int start(int port) throws IOException {
		// The constructor reads the data file and binds the socket, so a missing file or a
		// BindException is thrown here, before the thread starts.
		RiskServer server = new RiskServer(port, "stubs/risk-data.json");
		Thread thread = new Thread(server);
		// The accept loop never returns, so a daemon thread is needed to let the JVM exit after
		// the tests.
		thread.setDaemon(true);
		thread.start();
		return server.port();
	}

	private static Risk risk(int port){
		ServiceConfig conf = new ServiceConfig.Builder(HOST, port).connectionTimeout(2000).readTimeout(2000).build();
		return RiskServerModules.getService(RiskServerModules.SERVICE_RISK, conf);
	}

	@Test
	public void check() throws ServiceError {
		assertTrue(risk(port).check("201802", "2018041100001", "10.1.152", "47611200", null, null, "payment_hub", false, false));
	}

	@Test
	public void collect() throws ServiceError {
		assertTrue(risk(port).collect("192.168.11.77", null, "476112******0492", "payment_hub", "117799", "100", true, "0", "476112123"));
	}

	@Test
	public void queryBin() throws ServiceError {
		Bin bin = risk(port).queryBin("411111", "payment_hub");
		assertEquals("9001", bin.bankId());
		assertTrue(bin.isForeign());
	}

	@Test
	public void reloadMerchant() throws ServiceError {
		// There is no assertion, so the test passes whenever no ServiceError is thrown.
		risk(port).reloadMerchant("201802");
	}

	@Test
	public void reloadSettings() throws ServiceError {
		risk(port).reloadSettings();
	}

	@Test
	public void monitorCreditCard() throws ServiceError {
		assertTrue(risk(port).monitorCreditCard("bill_order_18000", "payment_hub"));
	}

	@Test
	public void loggerReceivesRawReply() throws ServiceError {
		List<String> logged = new ArrayList<>();
		Risk risk = risk(port);
		// The client passes each raw reply to the logger, so one call should log exactly one
		// entry: the prefix followed by the reply JSON.
		risk.setLogger(logged::add);
		risk.queryBin("498713", "payment_hub");
		assertEquals(1, logged.size());
		assertTrue(logged.get(0), logged.get(0).startsWith("[ServiceResponse]=>{"));
		assertTrue(logged.get(0), logged.get(0).contains("\"bankid\":\"0102\""));
	}

	@Test
	public void getServiceWithoutConfigUsesDefaultServer() throws IOException, ServiceError {
		try {
			// Binding fails with BindException if something already listens on 20700, and that
			// server is used instead.
			start(20700);
		} catch (BindException e) {
			// a stand-in started from the README already serves the default port
		}
		RiskServerModules.getService(RiskServerModules.SERVICE_RISK).reloadSettings();
	}

	@Test
	public void testProgramPrintsEachResult() throws ServiceError {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush is on, so each println reaches the buffer before it is read.
		System.setOut(new PrintStream(out, true));
		try {
			nornerel.Test.main(new String[]{HOST, String.valueOf(port)});
		} finally {
			// Restored in finally, so a failure inside main does not leave later tests printing
			// into this buffer.
			System.setOut(stdout);
		}
		String printed = out.toString();
		assertTrue(printed, printed.contains("check=>SUCCESS"));
		assertTrue(printed, printed.contains("collect=>SUCCESS"));
		assertTrue(printed, printed.contains("binInfo=>(bankId=0102, isForiegnCard=false)"));
		assertTrue(printed, printed.contains("monitorCreditCard=>SUCCESS"));
	}

	@Test
	public void serverFailureReachesCallerAsServiceError() {
		try {
			risk(port).check("201802", "1", "10.6.6.6", "47611200", null, null, "payment_hub", false, false);
			fail("blacklisted ip passed");
		} catch (ServiceError e) {
			assertEquals("E004: blacklisted ip 10.6.6.6", e.getMessage());
		}
		try {
			risk(port).queryBin("123456", "payment_hub");
			fail("unknown bin passed");
		} catch (ServiceError e) {
			assertEquals("E007: unknown bin 123456", e.getMessage());
		}
	}

	@Test
	public void refusedConnectionGivesE099() throws IOException {
		ServerSocket closed = new ServerSocket(0);
		// Binding and then closing an ephemeral socket yields a port with nothing listening, so
		// the connection is refused.
		closed.close();
		try {
			risk(closed.getLocalPort()).reloadSettings();
			fail("no server, yet no error");
		} catch (ServiceError e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("E099: Connection refused"));
		}
	}
}
