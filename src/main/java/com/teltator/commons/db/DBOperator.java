/*
 * Runs SQL against a pooled DataSource and returns rows as lists of column values, or hands the
 * result set to a ResultSetHandler. Each execute method gets a connection, binds parameters, logs
 * the SQL with values inlined, runs the statement, then releases it. Outside a transaction the
 * connection is closed after every call. beginTransaction pins one connection in a field that
 * later calls reuse until endTransaction. endTransaction only closes that connection, so
 * commitTransaction or rollbackTransaction must come first. All calls on one instance share that
 * field.
 */
package com.teltator.commons.db;

import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import oracle.spatial.geometry.JGeometry;
import oracle.sql.STRUCT;

import org.apache.commons.dbcp.DelegatingConnection;
import org.apache.log4j.Logger;

public class DBOperator {

	private DataSource ds;
	// 连接
	private Connection connection;
	// 指明是否在事务过程中
	private boolean inTransaction = false;
	// 日志
	private Logger logger = Logger.getLogger(DBOperator.class);
	
	//true表示不支持PreparedStatement的getParameterMetaData方法
	private boolean disablePmd=true;

	protected DBOperator(DataSource ds,boolean disablePmd) {
		this.ds = ds;
		this.disablePmd=disablePmd;
	}
	
	/**
	 * Returns the pinned connection if there is one, otherwise a new one from the pool with
	 * autocommit switched on. It throws if there is no data source or the pool returns null.
	 */
	private Connection getConnection() throws SQLException {
		if (connection != null)
			return connection;
		Connection con = null;
		if (ds != null) {
			con = ds.getConnection();
			if (con != null) {
				// 每次操作默认打开自动提交，事务中需手动关闭
				con.setAutoCommit(true);
				return con;
			}else{
				throw new SQLException("\ufffd\u07bf\ufffd\ufffd\ufffdl\ufffd\ufffd");
			}
		}else{
			throw new SQLException("\ufffd\ufffd\ufffd\u0534\u03aa\ufffd\ufffd");
		}
		
	}
	
	/**
	 * Pins the connection, so every execute call until endTransaction runs on it without
	 * autocommit.
	 */
	public void beginTransaction() throws SQLException {
		connection = getConnection();
		connection.setAutoCommit(false);
		inTransaction = true;
	}
	
	/**
	 * Does nothing outside a transaction, as do both rollback methods.
	 */
	public void commitTransaction() throws SQLException {
		if(inTransaction){
			connection.commit();
		}
	}

	/**
	 * The finally block resets the state even if close throws, so the next beginTransaction gets a
	 * fresh connection.
	 */
	public void endTransaction() throws SQLException {
		if (inTransaction) {
			try {
				connection.close();
			} finally {
				connection = null;
				inTransaction = false;
			}
		}
	}

	public void rollbackTransaction() throws SQLException {
		if (inTransaction) {
			connection.rollback();
		}
	}

	public void rollbackTransaction(Savepoint savepoint) throws SQLException {
		if (inTransaction) {
			connection.rollback(savepoint);
		}
	}

	public Savepoint setSavepoint() throws SQLException {
		if (inTransaction)
			return connection.setSavepoint();
		else
			throw new SQLException("Not in transaction now.");
	}

	/**
	 * The connection field is set only inside a transaction, so this must be called there.
	 */
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		connection.releaseSavepoint(savepoint);
	}
	
	/**
	 * Binds each parameter row into the same statement and queues it, then returns the driver's
	 * count for each row in order. An empty list gives an empty batch.
	 */
	public int[] executeBatch(String sql,List<Object[]> params) throws SQLException {
		PreparedStatement stmt = null;
		try {
			connection = getConnection();
			stmt = connection.prepareStatement(sql);
			
			for(int i=0;i<params.size();++i){
				fillStatement(connection, stmt,params.get(i));
				logger.info(getPreparedSQL(sql, params.get(i)));
				stmt.addBatch();
			}
			return stmt.executeBatch();
		} catch (SQLException e) {
			throw e;
		} finally {
			releaseConnection(stmt, null, inTransaction);
		}
	}

	/**
	 * A null or empty list goes to the varargs overload with no values, so fillStatement binds
	 * nothing.
	 */
	public List<List<Object>> executeQuery(String sql, List<Object> params) throws SQLException {
		if(params!=null&&params.size()>0){
			Object[] tmp=new Object[params.size()];
			params.toArray(tmp);
			return executeQuery(sql,tmp);
		}else{
			return executeQuery(sql);
		}
	}
	
	/**
	 * Used only for logging. It splits on "?" and puts each value in quotes between the pieces.
	 * "a=? or 1" with [5] splits into "a=" and " or 1", giving "a= '5' " plus the tail " or 1".
	 * The statement itself still uses real parameter binding.
	 */
	private String getPreparedSQL(String sql,Object[] params){
	    	int paramNum=0;
	    	if(params!=null) paramNum=params.length;
	    	if(1>paramNum)return sql;
	    	StringBuffer returnSQL=new StringBuffer();//返回拼装后的sql
	        String[] subSQL=sql.split("\\?");
	        for(int i=0;i<paramNum;i++){//循环参数进行组装
	            returnSQL.append(subSQL[i]).append(" '")
	            .append(params[i]).append("' ");
	        }
	        if(subSQL.length>params.length){//追加最后一段sql
	        	returnSQL.append(subSQL[subSQL.length-1]);
	        }
	        return returnSQL.toString();
    }

	/**
	 * 执行分页查询，通过可滚动结果集定位到指定页
	 */
	public List<List<Object>> executePageQuery(String sql,Pageable p, List<Object> params) throws SQLException {
		// Unlike executeQuery(String, List), this needs a non-null list.
		Object[] tmp=new Object[params.size()];
		params.toArray(tmp);
		return executePageQuery(sql,p,tmp);
	}
	
	/**
	 * 执行分页查询，通过可滚动结果集定位到指定页
	 */
	public List<List<Object>> executePageQuery(String sql,Pageable p, Object... params) throws SQLException {
		connection = getConnection();		
		PreparedStatement stmt = null;//pstmt
		ResultSet rset = null;//rs
		int colCount = 0, i ;
		Object cell;
		try {
			// A scroll-insensitive result set is needed for absolute() to jump straight to the
			// page.
			stmt = connection.prepareStatement(sql,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			fillStatement(connection, stmt, params);
			logger.info(getPreparedSQL(sql,params));
			rset = stmt.executeQuery();
			ResultSetMetaData mtdt = rset.getMetaData();
			colCount = mtdt.getColumnCount();
			List<List<Object>> result = new ArrayList<List<Object>>();
			List<Object> row;
			// pageNo is 1-based; absolute puts the cursor on the row before the page (0 is before
			// the first row). The loop keeps reading past the page, so when the page starts
			// inside the result, total is the full count: 25 rows, page 2 of 10, gives 10 + 15 =
			// 25.
			int rowNo=(p.pageNo-1)*p.pageSize;
			rset.absolute(rowNo);
			int rows=0;
			while (rset.next()) {
				// Rows past the page are counted but not copied.
				if(rows<p.pageSize){
					row = new ArrayList<Object>();
					for (i = 1; i <= colCount; i++) {
						cell = rset.getObject(i);
						row.add(cell);
					}
					result.add(row);
				}
				rows++;
			}
			p.total=rowNo+rows;
			return result;
		} catch (SQLException e) {
			throw e;
		} finally {
			// Closing the statement also closes its result set under JDBC, so no result set is
			// passed here.
			releaseConnection(stmt, null, inTransaction);
		}
	}
	
	/**
	 * Each row holds getObject values in column order, starting at column 1. An empty result gives
	 * an empty list.
	 */
	public List<List<Object>> executeQuery(String sql, Object... params) throws SQLException {
		connection = getConnection();		
		PreparedStatement stmt = null;//pstmt
		ResultSet rset = null;//rs
		int colCount = 0, i ;
		Object cell;
		try {
			stmt = connection.prepareStatement(sql);
			fillStatement(connection, stmt, params);
			logger.info(getPreparedSQL(sql,params));
			rset = stmt.executeQuery();
			ResultSetMetaData mtdt = rset.getMetaData();
			colCount = mtdt.getColumnCount();
			List<List<Object>> result = new ArrayList<List<Object>>();
			List<Object> row;
			while (rset.next()) {
				row = new ArrayList<Object>();
				for (i = 1; i <= colCount; i++) {
					cell = rset.getObject(i);
					row.add(cell);
				}
				result.add(row);
			}
			return result;
		} catch (SQLException e) {
			throw e;
		} finally {
			releaseConnection(stmt, null, inTransaction);
		}
	}

	public <T> T executeQuery(String sql,ResultSetHandler<T> handler,List<Object> params) throws SQLException {
		if(params==null||params.size()<=0){
			return executeQuery(sql,handler);
		}
		Object[] tmp=new Object[params.size()];
		params.toArray(tmp);
		return executeQuery(sql,handler,tmp);
	}
	
	/**
	 * The handler must read everything inside handle, because the result set is closed right after
	 * it returns.
	 */
	public <T> T executeQuery(String sql,ResultSetHandler<T> handler, Object... params) throws SQLException {
		connection = getConnection();
		PreparedStatement stmt = null;
		T t = null;
		ResultSet rset = null;
		try {
			stmt = connection.prepareStatement(sql);
			fillStatement(connection, stmt, params);
			logger.info(getPreparedSQL(sql,params));
			rset = stmt.executeQuery();
			t = handler.handle(rset);
		} catch (SQLException e) {
			throw e;
		} finally {
			releaseConnection(stmt, rset, inTransaction);
		}
		return t;
	}

	public int executeUpdate(String sql, List<Object> params) throws SQLException {
		if(params!=null&&params.size()>0){
			Object[] tmp=new Object[params.size()];
			params.toArray(tmp);
			return executeUpdate(sql,tmp);
		}else{
			return executeUpdate(sql);
		}
	}
	
	public int executeUpdate(String sql, Object... params) throws SQLException {
		connection = getConnection();	
		int iRet = -1;
		PreparedStatement stmt = null;
		try {
			stmt = connection.prepareStatement(sql);
			fillStatement(connection, stmt, params);
			logger.info(getPreparedSQL(sql,params));
			iRet = stmt.executeUpdate();
		} catch (SQLException e) {
			throw e;
		} finally {
			releaseConnection(stmt, null, inTransaction);
		}
		return iRet;
	}

	/**
	 * With parameter metadata enabled, too many values are rejected and nulls get the declared SQL
	 * type; with it disabled, nulls are bound as VARCHAR. Having fewer values than markers is not
	 * checked here.
	 */
	private void fillStatement(Connection connection, PreparedStatement stmt, Object... params) throws SQLException {
		if(params!=null&&params.length>0){
			//数据库是否支持取出PreparedStatement参数的类型
			ParameterMetaData pmd=null;
			if(!disablePmd){
				pmd = stmt.getParameterMetaData();
				if (pmd.getParameterCount() < params.length) {
					throw new SQLException("Too many parameters: expected "+ pmd.getParameterCount() 
							+ ", was given " + params.length);
				}
			}
			
			for (int i = 0; i < params.length; i++) {
				if (params[i] instanceof JGeometry) {
					JGeometry geom=(JGeometry) params[i];
					// The cast needs a DBCP DelegatingConnection, so JGeometry values only work on
					// pools built by DBCPDataSourceFactory.
					DelegatingConnection delegating =(DelegatingConnection) connection;
					Connection realConn = delegating.getInnermostDelegate();
					STRUCT geometrySTRUCT =  null;
					try {
						geometrySTRUCT = JGeometry.store(realConn, geom);
						stmt.setObject(i + 1, geometrySTRUCT);
					} catch (Exception e) {
						throw new SQLException("处理结构数据出错!",e);
					}   
					
				} else if(params[i] != null) {
					stmt.setObject(i + 1, params[i]);
				} else {
					int sqlType = java.sql.Types.VARCHAR;	// 默认为VARCHAR
					try {
						// If the driver cannot report the type, the VARCHAR default is kept.
						if(!disablePmd) sqlType = pmd.getParameterType(i + 1);
					} catch (SQLException e) { /* 忽略此异常 */ }
					stmt.setNull(i + 1, sqlType);
				}
			}
		}
	}

	/**
	 * Every caller passes the inTransaction field. Close errors on the statement and result set
	 * are ignored. Outside a transaction the connection is closed and cleared, so the next call
	 * fetches a new one.
	 */
	private void releaseConnection(PreparedStatement stmt, ResultSet rset, boolean inTransaction) throws SQLException {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		if (rset != null) {
			try {
				rset.close();
			} catch (Exception e) {
			}
		}
		if (!inTransaction && connection != null) {
			try {
				if (!connection.isClosed()) {
					connection.close();
				}
				connection = null;
			} catch (SQLException e) {
				// The field is cleared even if checking or closing fails, so a broken connection
				// is not reused.
				connection = null;
			}
		}
	}
}
