/*
 * Exercises Configuration by writing XML into a JUnit temporary folder and reading it back with
 * the log4j, datasource and rmi modules added. The static configure and datasource helpers also
 * build the fixtures of DBOperatorTest and RMITest, so changing their output affects those tests.
 * The cases cover a full read and write-back, a missing file, a module that fails partway, and
 * relative versus absolute log4j paths.
 */
package com.teltator.commons.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.teltator.commons.db.DataSourceConfig;
import com.teltator.commons.db.OperationFactory;
import com.teltator.commons.log.Log4jConfig;
import com.teltator.commons.rmi.RMIConfig;

public class ConfigurationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static void write(File file, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/** Writes body inside a config root and reads it as a caller does. */
	public static Configuration configure(File dir, String body, boolean expected) throws IOException {
		File file = new File(dir, "app.xml");
		// The file sits in dir, which is where the log4j tests place their relative log4j files.
		write(file, "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<config>" + body + "</config>");
		Configuration config = modules();
		// Asserting here makes every caller fail at setup when the file does not read as expected.
		assertEquals(expected, config.configure(file.getPath()));
		return config;
	}

	private static Configuration modules() {
		Configuration config = new Configuration();
		config.add(Log4jConfig.class);
		config.add(DataSourceConfig.class);
		config.add(RMIConfig.class);
		return config;
	}

	public static String datasource(String name, String pool) {
		// The name is also the H2 in-memory database name. DB_CLOSE_DELAY=-1 keeps that database
		// alive after its last connection closes, so tables persist across pooled connections and
		// any source with the same URL shares them.
		return "<datasource><name>" + name + "</name>" + pool + "<driverName>org.h2.Driver</driverName>"
				+ "<url>jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1</url><userName>sa</userName><password></password>"
				+ "<minIdle>1</minIdle><maxActive>4</maxActive></datasource>";
	}

	private void log4jFile(File file, String logger) throws IOException {
		// Setting a named logger to debug lets a test prove the file was loaded by reading that
		// logger's level.
		write(file, "<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\"><logger name=\"" + logger
				+ "\"><level value=\"debug\"/></logger></log4j:configuration>");
	}

	@Test
	public void readsModulesAndWritesThemBack() throws IOException {
		File conf = folder.newFolder("conf");
		log4jFile(new File(conf, "log4j.xml"), "relative");
		Configuration config = configure(conf, "<log4j><path>log4j.xml</path></log4j>" + datasource("conf", "")
				+ "<rmi><ip>127.0.0.1</ip><port>1234</port><serverName>s</serverName><classes>java.lang.String</classes></rmi>", true);
		assertEquals(3, config.getArray(IConfig.class).size());
		// No maxWaitTime element is written, and the value read back is expected to be -1.
		assertEquals(-1, config.get(DataSourceConfig.class).getMaxWaitTime());
		assertEquals(String.class, config.get(RMIConfig.class).getClasses());
		// A type with no entries gives an empty list, not null.
		assertEquals(0, config.getArray(Integer.class).size());

		Log4jConfig log4j = new Log4jConfig();
		log4j.setPath("log4j.xml");
		// replace swaps the parsed Log4jConfig, then add appends a second one, so the written copy
		// holds four modules.
		config.replace(log4j);
		assertSame(log4j, config.get(Log4jConfig.class));
		Log4jConfig added = new Log4jConfig();
		added.setPath("log4j.xml");
		config.add(added);
		assertEquals(2, config.getArray(Log4jConfig.class).size());

		File copy = new File(conf, "copy.xml");
		assertTrue(config.write(copy.getPath()));
		Configuration again = modules();
		assertTrue(again.configure(copy.getPath()));
		assertEquals(4, again.getArray(IConfig.class).size());
		assertEquals(2, again.getArray(Log4jConfig.class).size());
		// Only the path was set, yet isRelative reads back true, so relative is the default.
		assertTrue(again.get(Log4jConfig.class).isRelative());
		assertEquals("jdbc:h2:mem:conf;DB_CLOSE_DELAY=-1", again.get(DataSourceConfig.class).getUrl());
		assertEquals(1234, again.get(RMIConfig.class).getPort());
	}

	@Test
	public void missingFileAndFailingModule() throws IOException {
		assertFalse(new Configuration().configure(new File(folder.getRoot(), "none.xml").getPath()));
		// The c3p0 entry fails, and the valid entry after it is not registered either.
		configure(folder.getRoot(), datasource("bad", "<pool>c3p0</pool>") + datasource("after", ""), false);
		assertNull(OperationFactory.getDBOperator("bad"));
		assertNull(OperationFactory.getDBOperator("after"));
	}

	@Test
	public void log4jPathRelativeByDefaultOrAsGiven() throws IOException {
		File conf = folder.newFolder("conf");
		log4jFile(new File(conf, "log4j.xml"), "beside");
		File elsewhere = folder.newFile("elsewhere.xml");
		log4jFile(elsewhere, "absolute");
		// The first path is resolved against the config file's folder; the second is absolute and
		// turns relative resolution off.
		configure(conf, "<log4j><path>log4j.xml</path></log4j><log4j><path>" + elsewhere.getAbsolutePath()
				+ "</path><isRelative>false</isRelative></log4j>", true);
		assertEquals(Level.DEBUG, Logger.getLogger("beside").getLevel());
		assertEquals(Level.DEBUG, Logger.getLogger("absolute").getLevel());
	}
}
