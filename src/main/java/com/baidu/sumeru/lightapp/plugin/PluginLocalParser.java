/*
 * Reads a plugin's version and version code from an XML config file once, during construction, by
 * scanning for the first service start tag whose name attribute equals the plugin name. The
 * getters then return these cached strings. If the file cannot be opened or parsed, or no tag
 * matches, both values stay empty because exceptions are only printed.
 */
package com.baidu.sumeru.lightapp.plugin;

import android.util.Xml;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PluginLocalParser {

	private String pluginName = "";
	private String pluginVersionCode = "";
	private String pluginVersion = "";
	private String configPath = "";

	public PluginLocalParser(String pluginName, String configPath) {
		this.pluginName = pluginName;
		this.configPath = configPath;
		// Parsing runs here, so the getters do no I/O and the values never change afterwards.
		loadVersionFromConfig();
	}

	private void loadVersionFromConfig() {
		FileReader reader = null;
		XmlPullParser parser;
		try {
			parser = Xml.newPullParser();
			reader = new FileReader(this.configPath);
			parser.setInput(reader);
			int eventType = parser.getEventType();
			String tagName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				tagName = parser.getName();
				if (eventType == XmlPullParser.START_TAG
						&& "service".equals(tagName)) {
					String name = parser.getAttributeValue("", "name");
					if (name.equals(this.pluginName)) {
						this.pluginVersion = parser.getAttributeValue("",
								"version");
						this.pluginVersionCode = parser.getAttributeValue("",
								"versionCode");
						// Stops at the first matching service tag, so later tags with the same
						// name are ignored.
						break;
					}
				}
				eventType = parser.next();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The reader is still null when the FileReader constructor threw, so close runs only
			// on an opened file.
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public String getPluginVersion() {
		return pluginVersion;
	}
	
	public String getPluginVersionCode(){
		
		return pluginVersionCode;
	}
}
