// Stand-in for the IDE's Ant core plug-in: the class loader that sees the installed plug-ins.
package org.eclipse.ant.core;

/**
 * Gives a class loader over the installed plug-ins' classes
 */
public class AntCorePlugin {
	private static final AntCorePlugin s_plugin = new AntCorePlugin();

	/**
	 * The one instance
	 */
	public static AntCorePlugin getPlugin() {
		return s_plugin;
	}

	/**
	 * A class loader that sees the installed plug-ins' classes (here, the stand-ins' own loader)
	 */
	public ClassLoader getNewClassLoader() {
		return AntCorePlugin.class.getClassLoader();
	}
}
