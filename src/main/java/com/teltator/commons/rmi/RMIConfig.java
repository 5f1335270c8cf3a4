/*
 * Holds one remote service's address, registry name and implementation class, as parsed from an
 * rmi element.
 */
package com.teltator.commons.rmi;

import com.teltator.commons.config.Configuration;
import com.teltator.commons.config.IConfig;
import com.thoughtworks.xstream.XStream;

/**
 * RMI配置: read by both RMIServer and RMIClient, so doConfig starts nothing.
 */
public class RMIConfig implements IConfig {

	private String ip;
	private int port;
	private String serverName;
	// 服务实现类
	private Class<?> classes;

	@Override
	public void config(XStream xstream) {
		xstream.alias("rmi", RMIConfig.class);
	}

	@Override
	public boolean doConfig(Configuration config, String baseDir) {
		// There is nothing to validate or start, so this module never makes configure fail.
		return true;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public String getServerName() {
		return serverName;
	}

	public Class<?> getClasses() {
		return classes;
	}

}
