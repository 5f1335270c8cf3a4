/*
 * Runs DBOperator against H2 in-memory databases registered through ConfigurationTest, with one
 * table t built once for the whole class. The tests share that table, so any test that inserts
 * rows deletes them before it finishes; the count and paging assertions depend on exactly 25 rows.
 */
package com.teltator.commons.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.management.ManagementFactory;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.management.ObjectName;

import oracle.spatial.geometry.JGeometry;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.teltator.commons.config.ConfigurationTest;

public class DBOperatorTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static DBOperator db;

	/**
	 * Reads column one of the first row, so it suits single-row aggregates such as count(*).
	 */
	private static final ResultSetHandler<Integer> COUNT = new ResultSetHandler<Integer>() {
		@Override
		public Integer handle(ResultSet rs) throws SQLException {
			rs.next();
			return rs.getInt(1);
		}
	};

	/** Table t holds ids 1..25 with names n1..n25, inserted as one batch. */
	@BeforeClass
	public static void setUp() throws Exception {
		// Two data sources named dbcp and druid, each on its own in-memory database of that name.
		ConfigurationTest.configure(folder.getRoot(), ConfigurationTest.datasource("dbcp", "")
				+ ConfigurationTest.datasource("druid", "<pool>druid</pool>"), true);
		db = OperationFactory.getDBOperator("dbcp");
		db.executeUpdate("create table t(id int primary key, name varchar(10))");
		List<Object[]> rows = new ArrayList<Object[]>();
		for (int i = 1; i <= 25; i++) {
			rows.add(new Object[] { i, "n" + i });
		}
		// One update count per parameter row.
		int[] counts = db.executeBatch("insert into t values(?,?)", rows);
		assertEquals(25, counts.length);
	}

	@Test
	public void registersPools() throws Exception {
		DBOperator druid = OperationFactory.getDBOperator("druid");
		// The druid database is separate from dbcp, so it needs its own table.
		druid.executeUpdate("create table d(id int)");
		assertEquals(1, druid.executeUpdate("insert into d values(?)", 1));
		// Using the druid pool leaves Druid's statistics MBean registered on the platform MBean
		// server.
		assertTrue(ManagementFactory.getPlatformMBeanServer().isRegistered(new ObjectName("com.alibaba.druid:type=JdbcStatManager")));
		assertNull(OperationFactory.getDBOperator("unknown"));

		JdbcDataSource plain = new JdbcDataSource();
		// This is the same in-memory database as the dbcp source, so this unpooled DataSource sees
		// table t and its 25 rows.
		plain.setURL("jdbc:h2:mem:dbcp");
		plain.setUser("sa");
		assertTrue(OperationFactory.register("plain", plain));
		assertEquals(25, (int) OperationFactory.getDBOperator("plain").executeQuery("select count(*) from t", COUNT));
		OperationFactory.unRegister("plain");
		assertNull(OperationFactory.getDBOperator("plain"));
	}

	@Test
	public void queriesAndUpdates() throws SQLException {
		// A null vararg binds SQL NULL; the List overload binds its values the same way.
		assertEquals(1, db.executeUpdate("update t set name=? where id=?", null, 3));
		assertEquals(1, db.executeUpdate("update t set name=? where id=?", Arrays.<Object>asList("x", 4)));
		// Without a handler, rows come back as lists of column values in select order, with NULL
		// as null.
		assertEquals(Arrays.asList(Arrays.<Object>asList(3, null), Arrays.<Object>asList(4, "x")),
				db.executeQuery("select id, name from t where id in (?, ?) order by id", 3, 4));
		assertEquals(1, db.executeQuery("select id from t where id=?", Arrays.<Object>asList(5)).size());
		// A null list and an empty list both mean no parameters; the cast picks the List overload.
		assertEquals(25, db.executeQuery("select id from t", (List<Object>) null).size());
		assertEquals(25, db.executeQuery("select id from t", Collections.emptyList()).size());
		assertEquals(24, (int) db.executeQuery("select count(*) from t where id > ?", COUNT, 1));
		assertEquals(25, (int) db.executeQuery("select count(*) from t", COUNT, (List<Object>) null));
	}

	/**
	 * Collects the first column of one 10-row page and checks that the query filled in the total.
	 */
	private List<Object> page(int pageNo, int expectedTotal) throws SQLException {
		Pageable p = new Pageable();
		p.pageNo = pageNo;
		p.pageSize = 10;
		List<Object> ids = new ArrayList<Object>();
		for (List<Object> row : db.executePageQuery("select id from t order by id", p)) {
			ids.add(row.get(0));
		}
		assertEquals(expectedTotal, p.total);
		return ids;
	}

	@Test
	public void pagedQuery() throws SQLException {
		// With 25 rows at 10 per page, page 1 holds ids 1 to 10 and page 3 the last 5, and total
		// is 25 on every page.
		assertEquals(Arrays.<Object>asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), page(1, 25));
		assertEquals(Arrays.<Object>asList(11, 12, 13, 14, 15, 16, 17, 18, 19, 20), page(2, 25));
		assertEquals(Arrays.<Object>asList(21, 22, 23, 24, 25), page(3, 25));
	}

	@Test
	public void transactions() throws SQLException {
		// Trace: 100 is rolled back, 101 is inserted, 102 is undone by rolling back to the
		// savepoint, and the commit keeps only 101.
		db.beginTransaction();
		db.executeUpdate("insert into t values(?,?)", 100, "a");
		db.rollbackTransaction();
		db.executeUpdate("insert into t values(?,?)", 101, "b");
		Savepoint savepoint = db.setSavepoint();
		db.executeUpdate("insert into t values(?,?)", 102, "c");
		db.rollbackTransaction(savepoint);
		db.releaseSavepoint(db.setSavepoint());
		db.commitTransaction();
		db.endTransaction();
		assertEquals(Arrays.asList(Arrays.<Object>asList(101)), db.executeQuery("select id from t where id >= 100"));
		// Restores the 25-row table that the other tests count on.
		db.executeUpdate("delete from t where id >= 100");
		try {
			// After endTransaction there is no transaction, so a savepoint is refused with this
			// message.
			db.setSavepoint();
			fail();
		} catch (SQLException e) {
			assertEquals("Not in transaction now.", e.getMessage());
		}
	}

	private interface Call {
		void run() throws SQLException;
	}

	private void assertTooMany(Call call) {
		try {
			call.run();
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Too many parameters"));
		}
	}

	@Test
	public void tooManyParameters() {
		final String sql = "select id from t where id=?";
		assertTooMany(() -> db.executeUpdate("delete from t where id=?", 1, 2));
		assertTooMany(() -> db.executeQuery(sql, 1, 2));
		assertTooMany(() -> db.executeQuery(sql, COUNT, 1, 2));
		assertTooMany(() -> db.executePageQuery(sql, new Pageable(), 1, 2));
		assertTooMany(() -> db.executeBatch("insert into t values(?,?)", Collections.singletonList(new Object[] { 1, 2, 3 })));
	}

	@Test
	public void geometryGoesThroughInnermostConnection() {
		JGeometry point = new JGeometry(2001, 8307, new int[] { 1, 1, 1 }, new double[] { 1, 2 });
		try {
			// On H2 the Oracle driver cannot build the geometry, so DBOperator throws its own
			// message and keeps the driver's exception as the cause.
			db.executeUpdate("update t set name=? where id=?", point, 1);
			fail();
		} catch (SQLException e) {
			assertEquals("处理结构数据出错!", e.getMessage());
			assertNotNull(e.getCause());
		}
	}
}
