/*
 * Request and result holder for one paged query; its public fields are not validated here.
 */
package com.teltator.commons.db;

/**
 * 分页信息: pageNo is 1-based; total is set by DBOperator.executePageQuery.
 */
public class Pageable {

	public int pageNo;

	public int pageSize;

	public int total;

}
