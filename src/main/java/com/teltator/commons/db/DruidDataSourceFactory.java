/*
 * Builds a Druid pool with the same connection, size, wait and validation settings as the DBCP
 * factory. It also turns on statistics and Log4j filters and publishes a JDBC statistics MBean. A
 * failure in either step is only logged, and the pool is still returned.
 */
package com.teltator.commons.db;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.stat.JdbcStatManager;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * 使用Druid连接池技术
 * 
 */
public class DruidDataSourceFactory implements DataSourceFactory {

	private Logger logger = Logger.getLogger(DruidDataSourceFactory.class);

	@Override
	public DataSource create(DataSourceConfig config) {

		DruidDataSource ds = new DruidDataSource();
		ds.setDriverClassName(config.getDriverName());
		ds.setUrl(config.getUrl());
		ds.setUsername(config.getUserName());
		ds.setPassword(config.getPassword());
		ds.setMinIdle(config.getMinIdle());
		ds.setMaxActive(config.getMaxActive());
		long maxWaitTime = config.getMaxWaitTime();
		// As in the DBCP factory, only a negative wait is replaced by 60000 ms.
		if (maxWaitTime < 0) {
			// 默认超时时间为 6 0秒
			maxWaitTime = 60 * 1000;
		}
		ds.setMaxWait(maxWaitTime);
		ds.setTestOnBorrow(true);
		ds.setTestWhileIdle(true);
		ds.setValidationQuery(config.getValidationQuery());

		// 启用监控统计功能
		try {
			// Filters are named by full class name; if this throws, the MBean registration below
			// is skipped too.
			ds.setFilters("com.alibaba.druid.filter.stat.StatFilter,com.alibaba.druid.filter.logging.Log4jFilter");

			MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
			// A fixed ObjectName is used, so a second pool finds it already registered; JMX then
			// throws, and that exception is logged as a warning.
			mbeanServer.registerMBean(JdbcStatManager.getInstance(), new ObjectName("com.alibaba.druid:type=JdbcStatManager"));
		} catch (Exception e) {
			logger.warn("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0534\u02a7\ufffd\ufffd", e);
		}

		return ds;
	}

}
