package com.teltator.commons.os;

/**
 * 操作系统
 * 
 */
public enum OperatingSystemFamily {
	/**
	 * Linux
	 */
	LINUX, 
	/**
	 * Windows
	 */
	WINDOWS, 
	/**
	 * Unix
	 */
	UNIX, 
	/**
	 * DEC OS
	 */
	DEC_OS, 
	/**
	 * Mac
	 */
	MAC
}
