/*
 * Builds a pooled DataSource from a DataSourceConfig; implementations may return null.
 */
package com.teltator.commons.db;

import javax.sql.DataSource;

/**
 * 数据源工厂接口
 *
 */
public interface DataSourceFactory {
	
	public DataSource create(DataSourceConfig config);

}
