package com.teltator.commons.log;

import com.teltator.commons.config.Configuration;
import com.teltator.commons.config.IConfig;
import com.thoughtworks.xstream.XStream;

import org.apache.log4j.xml.DOMConfigurator;

/**
 * log4j日志配置封装
 *
 */
public class Log4jConfig implements IConfig {
	/**
	 * Defaults to true, so path is resolved against the base directory unless the config turns
	 * this off.
	 */
	private boolean isRelative = true; 
	private String path;
	@Override
	public void config(XStream xstream) {
		xstream.alias("log4j", Log4jConfig.class);
	}

	/**
	 * 设置系统配置
	 * @param config 配置信息
	 * @param dir 相对路径的基准目录
	 */
	@Override
	public boolean doConfig(Configuration config,String dir) {
		String file = path;
		if(isRelative()){
			// A relative path is joined with "/"; dir "conf" and path "log4j.xml" give
			// "conf/log4j.xml".
			file =  dir + "/" + file;
		}
		DOMConfigurator.configure(file);
		return true;
	}
	
	/**
	 * 是否是相对路径
	 * @return 是否是相对路径
	 */
	public boolean isRelative() {
		return isRelative;
	}
	
	/**
	 * 设置是否为相对路径
	 * @param isRelative 是否为相对路径
	 */
	public void setRelative(boolean isRelative) {
		this.isRelative = isRelative;
	}
	/**
	 * 获取路径
	 * @return 路径
	 */
	public String getPath() {
		return path;
	}
	/**
	 * 设置路径
	 * @param path 路径
	 */
	public void setPath(String path) {
		this.path = path;
	}	
}
