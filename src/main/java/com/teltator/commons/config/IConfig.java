/*
 * Contract for loaded entries: config prepares the shared XStream, doConfig applies a loaded
 * entry.
 */
package com.teltator.commons.config;

import com.thoughtworks.xstream.XStream;

/**
 * 模块配置信息接口
 *
 */
public interface IConfig {
	
	public void config(XStream xstream);
	
	public boolean doConfig(Configuration config,String baseDir);
	
}
