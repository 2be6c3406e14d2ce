/*
 * Makes sure the directory for the user properties file exists before the inherited property
 * loading runs.
 */
package CJT;

import java.io.File;

public abstract class StdWindowsFileMenuHandler extends StdFileMenuHandler {
	public StdWindowsFileMenuHandler() {
		super();
	}
	
	public StdWindowsFileMenuHandler(String s) {
		super(s);
	}
	
	@Override
	public void initProperties() {
		File newPropertiesFile = new File(userPropertiesPath());
		if (!newPropertiesFile.exists()) {
			insureUserSupportPathDirectoriesExist();
		}
		super.initProperties();
	}
	
	public boolean insureUserSupportPathDirectoriesExist() {
		// Returns false only when mkdirs fails; an existing file or directory gives true.
		boolean dirmade = true;
	    File newPropertiesFile = new File(userPropertiesPath());
		if (!newPropertiesFile.exists()) {
			File userPropertyDir = newPropertiesFile.getParentFile();
			if (!userPropertyDir.exists()) {
				dirmade = userPropertyDir.mkdirs();
				if (!dirmade) System.out.println("could not create user support directory structure");
			}
		}
		return dirmade;
	}
}
