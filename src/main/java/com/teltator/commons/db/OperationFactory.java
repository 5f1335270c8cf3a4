/*
 * Static registry that maps names to pools plus their metadata flag. register either builds a pool
 * from a config or takes a ready one. getDBOperator wraps the named pool in a new DBOperator.
 */
package com.teltator.commons.db;

import java.util.HashMap;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * 数据操作工厂类
 *
 */ 
public class OperationFactory {
	
	// 以数据库的名字为key，将DataSourceInfo放到其中
	private static HashMap<String, DataSourceInfo> dataSources = new HashMap<String, DataSourceInfo>();

	private static Logger logger=Logger.getLogger(OperationFactory.class);
	
	/**
	 * Returns null for an unknown name. Every call creates a new operator with its own connection
	 * state on the shared pool.
	 */
	public static DBOperator getDBOperator(String name) {
		DataSourceInfo ds = dataSources.get(name);
		if(ds==null)return null;
		return new DBOperator(ds.getDataSource(), ds.isDisablePmd());
	}

	// 先检测，后注册
	public static boolean register(String name, DataSource ds) {
		// Parameter metadata is used for pools registered this way.
		return register(name, ds, false);
	}

	// 先检测，后注册
	public static boolean register(String name, DataSource ds, boolean disablePmd) {
		// A null pool, such as one from a failed DBCP build, is rejected. Registering a name again
		// replaces the earlier entry.
		if (ds != null) {
			DataSourceInfo info = new DataSourceInfo(ds, disablePmd);
			dataSources.put(name, info);
			return true;
		}
		return false;
	}
	
	// 先检测，后注册
	public static boolean register(DataSourceConfig config) {
		
		String name=config.getName();
		String pool=config.getPool();
		boolean disablePmd=config.isDisablePmd();
		
		DataSource ds=null;
		// Null, empty or "dbcp" selects DBCP and "druid" selects Druid, both compared
		// case-sensitively; any other value logs and fails.
		if(pool==null || pool.equals("") || "dbcp".equals(pool)){
			ds=new DBCPDataSourceFactory().create(config);
		}else{
			if(pool.equals("druid")){
				ds=new DruidDataSourceFactory().create(config);
			}else{
				logger.warn("\ufffd\ufffd\u05a7\ufffd\u05b8\ufffd\ufffd\ufffd\u077f\ufffdl\ufffd\u04f3\ufffd!!!");
				return false;
			}
		}
		
		return register(name, ds,disablePmd);
	}

	/*
	 * 注销
	 */
	public static void unRegister(String name) {
		// Only drops the mapping; the pool itself is left open.
		dataSources.remove(name);
	}

}
