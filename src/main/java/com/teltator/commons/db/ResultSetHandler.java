/*
 * Turns an open ResultSet into a value; DBOperator closes it afterwards.
 */
package com.teltator.commons.db;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 处理查询返回到ResultSet
 *
 */
public interface ResultSetHandler<T> {
		
	public T handle(ResultSet rs) throws SQLException;

}
