/*
 * Checks RMIServer and RMIClient together on loopback, including an unbound name and a class that
 * cannot be served.
 */
package com.teltator.commons.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.teltator.commons.config.ConfigurationTest;
import com.teltator.commons.example.Example;

public class RMITest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void serverAndClient() throws Exception {
		// Opening a socket on port 0 finds a free port; the socket is closed so the RMI registry
		// can take that port.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		RMIConfig config = ConfigurationTest.configure(folder.getRoot(), "<rmi><ip>127.0.0.1</ip><port>" + port
				+ "</port><serverName>greeter</serverName><classes>" + Example.GreeterServer.class.getName() + "</classes></rmi>", true)
				.get(RMIConfig.class);
		assertTrue(RMIServer.register(config));
		assertEquals("Hello, rmi", new RMIClient<Example.Greeter>(config).getRemote().greet("rmi"));
		// A name that is not bound gives null instead of an exception.
		assertNull(new RMIClient<Example.Greeter>("127.0.0.1", port, "unbound").getRemote());
		assertFalse(RMIServer.register("127.0.0.1", port, "string", String.class));
	}
}
