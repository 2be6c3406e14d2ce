/*
 * Tests whether the JVM's current directory is exactly one fixed path, compared case-sensitively,
 * and whether that path exists as a directory on this machine.
 */
package CJT;

import java.io.File;

public class CTStdOutManager {//detects the development working directory
	public static final String StdDevelopmentWorkingDir="C:\\Users\\devuser\\eclipse-workspace\\jlxApp";
	public static boolean standardWorkingDirectory() {
		 String wd = System.getProperty("user.dir");
		 if(wd != null && wd.equals(StdDevelopmentWorkingDir)) return true;
		 return false;
	}
	public static boolean hasStandardWorkingDirectory() {
		 File tf = new File(StdDevelopmentWorkingDir);
		 if(tf.exists() && tf.isDirectory()) return true;
		 return false;		
	}

}
