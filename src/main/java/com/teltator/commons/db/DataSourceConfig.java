/*
 * Carries one data source's settings, filled by XStream from the config file, and turns them into
 * a registered pool during configuration. Configuration calls doConfig after parsing, and its
 * boolean becomes the module's success.
 */
package com.teltator.commons.db;

import com.teltator.commons.config.Configuration;
import com.teltator.commons.config.IConfig;
import com.thoughtworks.xstream.XStream;

/**
 * 数据源配置: each &lt;datasource&gt; in the config file registers its pool under its name.
 */
public class DataSourceConfig implements IConfig {

	private String name;
	// "dbcp" (or missing) or "druid"
	private String pool;
	private String driverName;
	private String url;
	private String userName;
	private String password;
	private int minIdle;
	private int maxActive;
	// Negative means the factories' 60-second default.
	private long maxWaitTime = -1;
	private String validationQuery;
	private boolean disablePmd;

	@Override
	public void config(XStream xstream) {
		// Field names double as child element names, so renaming a field changes the XML this
		// class accepts.
		xstream.alias("datasource", DataSourceConfig.class);
	}

	@Override
	public boolean doConfig(Configuration config, String baseDir) {
		// OperationFactory builds the pool from these getters. As ConfigurationTest shows, an
		// unknown pool such as c3p0 makes this false and leaves nothing registered under the name.
		return OperationFactory.register(this);
	}

	public String getName() {
		return name;
	}

	public String getPool() {
		return pool;
	}

	public String getDriverName() {
		return driverName;
	}

	public String getUrl() {
		return url;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public int getMinIdle() {
		return minIdle;
	}

	public int getMaxActive() {
		return maxActive;
	}

	public long getMaxWaitTime() {
		return maxWaitTime;
	}

	public String getValidationQuery() {
		return validationQuery;
	}

	public boolean isDisablePmd() {
		return disablePmd;
	}

}
