/*
 * Stores a pool together with its disablePmd flag for OperationFactory, which copies both into
 * each DBOperator.
 */
package com.teltator.commons.db;

import javax.sql.DataSource;

/**
 * 数据源信息
 *
 */
class DataSourceInfo {

    // 数据源
    private DataSource ds = null;
    // 为true时不使用PreparedStatement的getParameterMetaData方法
    private boolean disablePmd = true;

    public DataSourceInfo(DataSource ds, boolean disablePmd) {
	this.ds = ds;
	this.disablePmd = disablePmd;
    }

    public DataSource getDataSource() {
	return ds;
    }

    public boolean isDisablePmd() {
	return disablePmd;
    }

}
