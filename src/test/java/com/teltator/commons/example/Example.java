/*
 * Shows a caller's path through the library. It reads the config file named by args[0] with three
 * modules, fills a table through the named data source and prints a plain and a paged query. It
 * then exports GreeterServer over RMI and calls it through a client in the same process.
 */
package com.teltator.commons.example;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;

import com.teltator.commons.config.Configuration;
import com.teltator.commons.db.DBOperator;
import com.teltator.commons.db.DataSourceConfig;
import com.teltator.commons.db.OperationFactory;
import com.teltator.commons.db.Pageable;
import com.teltator.commons.log.Log4jConfig;
import com.teltator.commons.rmi.RMIClient;
import com.teltator.commons.rmi.RMIConfig;
import com.teltator.commons.rmi.RMIServer;

/**
 * A caller of the library: configures it from the file given as argument, uses the data source,
 * then serves and calls a Remote object.
 */
public class Example {

	public interface Greeter extends Remote {
		String greet(String name) throws RemoteException;
	}

	/**
	 * RMITest names this class in the classes element that RMIServer.register serves.
	 */
	public static class GreeterServer extends UnicastRemoteObject implements Greeter {
		public GreeterServer() throws RemoteException {
		}

		@Override
		public String greet(String name) {
			return "Hello, " + name;
		}
	}

	public static void main(String[] args) throws Exception {
		Configuration config = new Configuration();
		config.add(Log4jConfig.class);
		config.add(DataSourceConfig.class);
		config.add(RMIConfig.class);
		if (!config.configure(args[0])) {
			System.out.println("configure failed");
			System.exit(1);
		}

		// Pools are looked up by the datasource's configured name.
		DBOperator db = OperationFactory.getDBOperator(config.get(DataSourceConfig.class).getName());
		db.executeUpdate("create table fruit(id int primary key, name varchar(20))");
		List<Object[]> rows = new ArrayList<Object[]>();
		String[] names = { "apple", "banana", "cherry", "date", "elder" };
		for (int i = 0; i < names.length; i++) {
			rows.add(new Object[] { i + 1, names[i] });
		}
		db.executeBatch("insert into fruit values(?,?)", rows);
		// With five rows, id > 3 prints ids 4 and 5.
		System.out.println("query: " + db.executeQuery("select id, name from fruit where id > ? order by id", 3));
		Pageable page = new Pageable();
		page.pageNo = 2;
		page.pageSize = 2;
		// Page 2 of size 2 holds ids 3 and 4 (cherry, date), and total becomes 5.
		System.out.println("page 2: " + db.executePageQuery("select id, name from fruit order by id", page) + ", total " + page.total);

		RMIConfig rmi = config.get(RMIConfig.class);
		// Exported objects are reached at this address, not at the machine's own.
		System.setProperty("java.rmi.server.hostname", rmi.getIp());
		RMIServer.register(rmi);
		Greeter greeter = new RMIClient<Greeter>(rmi).getRemote();
		System.out.println("rmi: " + greeter.greet("example"));
		// An exported remote object keeps the JVM running, so the example exits explicitly.
		System.exit(0);
	}
}
