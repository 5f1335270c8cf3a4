/*
 * Keeps an ordered list of configuration objects that are read from and written to an XML file
 * through XStream object streams. Classes passed to add(Class) set up the shared XStream first, so
 * they should be registered before configure or write runs. configure replaces the list with every
 * object in the file, then hands each one to its doConfig along with the file's directory.
 * getArray, get and replace look entries up by runtime type.
 */
package com.teltator.commons.config;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.logging.Logger;

public class Configuration {

	/**
	 * One XStream instance serves both reading and writing, so the setup from add(Class) applies
	 * in both directions.
	 */
	private XStream xstream;
	
	private Logger logger;
	
	/**
	 * Kept in file or insertion order; doConfig casts every entry to IConfig, so configure needs
	 * all of them to implement it.
	 */
	private ArrayList<Object> contents;
	
	public Configuration(){
		// Objects are built through their constructors, so field defaults hold where the file
		// leaves them out.
		xstream=new XStream(new PureJavaReflectionProvider());
	    logger=Logger.getLogger(Configuration.class.getName());
		contents=new ArrayList<Object>();
	}
	
	/**
	 * Collects every entry that is an instance of type, subclasses included, in list order; the
	 * result is empty, never null, when nothing matches.
	 */
	public <T> ArrayList<T> getArray(Class<T> type){
		ArrayList<T> matches=new ArrayList<T>();
		for(int i=0;i<contents.size();++i){
			Object obj=contents.get(i);
			if(type.isInstance(obj)){
				matches.add(type.cast(obj));
			}
		}
		return matches;
	}
	
	/**
	 * Returns the first match in list order, or null if there is none.
	 */
	public <T> T get(Class<T> type){
		for(int i=0;i<contents.size();++i){
			Object obj=contents.get(i);
			if(type.isInstance(obj)){
				return type.cast(obj);
			}
		}
		return null;
	}
	
	/**
	 * Each entry whose class is ob's class or a subclass of it is swapped for ob in the same
	 * position; an entry of a superclass of ob's type stays. If nothing matches, ob is not added.
	 */
	public void replace(Object ob){
		for(int i=0;i<contents.size();++i){
			Object obj=contents.get(i);
			if(ob.getClass().isInstance(obj)){
				contents.remove(i);
				contents.add(i, ob);
			}
		}
	}
	
	/**
	 * Creates type through its no-argument constructor and lets it adjust the XStream; any
	 * failure, including a class that is not an IConfig, is only logged.
	 */
	public void add(Class<?> type){
		try {
			IConfig config=(IConfig)type.newInstance();
			config.config(xstream);
		} catch (Exception e) {
			logger.info("Alias config fail!"+e);
		}
		
	}
	
	public void add(Object obj){
		contents.add(obj);
	}
	
	/**
	 * Any failure, including the exception that marks the end of the stream, comes back as null,
	 * which is what ends configure's read loop.
	 */
	private Object readObject(ObjectInputStream oin){
		try {
			return oin.readObject();
		} catch (Exception e) {
			logger.info("read object fail,io exception , class not found!"+e);
			return null;
		}
	}
	
	public boolean configure(String configFile){
		ObjectInputStream oin=null;
		FileInputStream fin=null;
		try {
			
			fin = new FileInputStream(configFile);
			oin=xstream.createObjectInputStream(fin);
			// The list is cleared only after the file and stream have opened, so a missing file
			// leaves the earlier contents in place.
			contents.clear();
			
			Object obj=readObject(oin);
			while(obj!=null){
				contents.add(obj);
				obj=readObject(oin);
			}
			return doConfig(configFile);
		}catch (IOException e) {
			logger.info("create object input stream fail!"+e);
			return false;
		} finally{
			try {
				// Closing the object stream also closes the file stream under it, so the file
				// stream is closed directly only when the object stream never opened.
				if(oin!=null)
					oin.close();
				else if(fin!=null)
					fin.close();
			} catch (IOException e) {
			}
		}
	}
	
	public boolean write(String configFile){
		try {
			FileOutputStream fos = new FileOutputStream(configFile);
			
			try {
				// The XML declaration is written by hand, and XStream then writes every entry
				// inside a "config" root element.
				String title="<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";
				fos.write(title.getBytes());
				ObjectOutputStream out = xstream.createObjectOutputStream( fos, "config" );
				for(int i=0;i<contents.size();++i)
					out.writeObject(contents.get(i));
				out.flush();
				out.close();
				return true;
			} catch (IOException e) {
				logger.info("xstream create output stream fail!"+e);
				return false;
			} finally {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		} catch (FileNotFoundException e) {
			logger.info("config file found!"+e);
			return false;
		}
	}
	
	/**
	 * The base directory is the absolute parent of the file, so "conf/app.xml" gives the working
	 * directory plus "/conf". The loop stops at the first entry that returns false, and later
	 * entries are not configured.
	 */
	private boolean doConfig(String configFile){
		File file=new File(configFile);
		String baseDir=file.getAbsoluteFile().getParent();

		for(int i=0;i<contents.size();++i){
			IConfig config=(IConfig)contents.get(i);
			if(!config.doConfig(this,baseDir))
				return false;
		}
		return true;
	}
	
	
}
