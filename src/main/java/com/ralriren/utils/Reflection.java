package com.ralriren.utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Finds classes only in baseClass's own package, by listing its directory on disk.
 */
public abstract class Reflection {
	/**
	 * Returns all classes in the package of the supplied {@code baseClass}
	 * whose instances are instances of it.
	 * 
	 * @param baseClass Show subclasses of this class.
	 * @return An array of Class objects for all subclasses found
	 */
	public static Class[] findAllSubclasses(Class baseClass) {
		ArrayList<Class> classes = new ArrayList<Class>();
		String pack = baseClass.getPackage().getName();
		String pack2 = pack;

		// Package names never start with "/", so the slash is always added. This makes the
		// resource lookup start from the classpath root.
		if (!pack2.startsWith("/")) {
			pack2 = "/" + pack2;
		}

		pack2 = pack2.replace('.', '/');
		String path = baseClass.getResource(pack2).getFile();
		File searchPath = new File(path);
		
		// When the package is not a plain directory, the file does not exist and an empty array is
		// returned.
		if (searchPath.exists()) {
			String[] filenamesArray = searchPath.list();

			for (int i = 0; i < filenamesArray.length; i++) {
				if (filenamesArray[i].endsWith(".class")) {
					// Removes the six characters of ".class". Nested classes such as "A$B" are
					// tried as well.
					String classname = filenamesArray[i].substring(0, filenamesArray[i].length() - 6);

					Class c = null;
					Object o = null;
					try {
						// Passing true runs static initialisers for every class in the package.
						c = Class.forName(pack + "." + classname, true,
								baseClass.getClassLoader());
						// Every class is instantiated, which requires an accessible no-argument
						// constructor. Exceptions thrown by constructors are not caught here.
						o = c.newInstance();
						if (baseClass.isInstance(o)) {
							classes.add(o.getClass());
						}
					} catch (ClassNotFoundException e) {
						System.err.println(e);
					} catch (InstantiationException iee) {
						// Classes that can't be instantiated are skipped
					} catch (IllegalAccessException ie) {
						// Classes that can't be instantiated are skipped
					}
				}
			}
		}

		return classes.toArray(new Class[0]);
	}
}
