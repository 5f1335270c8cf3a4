/*
 * Builds a DBCP BasicDataSource from a DataSourceConfig with validation on borrow and while idle.
 * Setup errors are logged and make it return null.
 */
package com.teltator.commons.db;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

/**
 * 使用DBCP连接池技术
 *
 */
public class DBCPDataSourceFactory implements DataSourceFactory {
	
	private Logger logger = Logger.getLogger(DBCPDataSourceFactory.class);

	@Override
	public DataSource create(DataSourceConfig config) {
		try {
			BasicDataSource ds = new BasicDataSource();
			ds.setDriverClassName(config.getDriverName());
			ds.setUrl(config.getUrl());
			ds.setUsername(config.getUserName());
			ds.setPassword(config.getPassword());
			ds.setMinIdle(config.getMinIdle());
			ds.setMaxActive(config.getMaxActive());
			// Lets callers unwrap the driver's own connection, which DBOperator needs to store
			// JGeometry values.
			ds.setAccessToUnderlyingConnectionAllowed(true);
			long maxWaitTime = config.getMaxWaitTime();
			// Only negative values fall back to 60000 ms; zero is passed through unchanged.
			if (maxWaitTime < 0) {
				// 默认超时时间为 6 0秒
				maxWaitTime = 60 * 1000;
			}
			ds.setMaxWait(maxWaitTime);
			ds.setTestOnBorrow(true);
			ds.setTestWhileIdle(true);
			ds.setValidationQuery(config.getValidationQuery());
			// A non-positive idle age means the evictor, running every 30 s, only validates idle
			// connections and never drops them for age.
			ds.setMinEvictableIdleTimeMillis(-1);
			ds.setTimeBetweenEvictionRunsMillis(30000);
			return ds;
		} catch (Exception e) {
			logger.error("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0534\u02a7\ufffd\ufffd!!!", e);
		}
		// A null result makes OperationFactory.register return false.
		return null;
 
	}

}
