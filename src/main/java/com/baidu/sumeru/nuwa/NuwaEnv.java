/*
 * Builds a script that sets window._injektNuwaEnv to an object holding the runtime's version code,
 * version name and host package name, and sends it to the host web view through sendEnvToHost.
 */
package com.baidu.sumeru.nuwa;

import com.baidu.sumeru.lightapp.GlobalConstants;
import com.baidu.sumeru.lightapp.RuntimeFramework;

public class NuwaEnv {
	private NuwaWebview host;

	private String envScript;
	private final static String versionCodeKey = "versionCode";
	private final static String versionNameKey = "versionName";
	private final static String hostAppNameKey = "hostAppName";
	
	NuwaEnv(NuwaWebview host) {
		this.host = host;
	}

	final void sendEnvToHost() {
		host.sendJavascript(getEnvScript());
	}

	private String getEnvScript() {
		// Built on first use and cached, so later calls send the same text; each value is placed
		// between single quotes as it is.
		if (envScript == null) {
			StringBuilder scriptBuilder = new StringBuilder();
			scriptBuilder.append("window._injektNuwaEnv = {");
			scriptBuilder.append(versionCodeKey + " : '").append(GlobalConstants.VERSION_CODE).append("',");
			scriptBuilder.append(versionNameKey + " : '").append(GlobalConstants.VERSION_NAME).append("',");
			scriptBuilder.append(hostAppNameKey + " : '").append(RuntimeFramework.getHostPackageName()).append("'");
			scriptBuilder.append("};");
			envScript = scriptBuilder.toString();
		}
		
		return envScript;
	}
	
}
