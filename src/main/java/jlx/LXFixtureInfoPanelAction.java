/*
 * A Swing action that holds one of six mode constants and, when fired, calls the matching
 * control-profile method on an `LXFixtureInfoPanel`. Only the select mode uses the stored
 * `LXDeviceChannels`; the other modes act on the panel's currently selected profile.
 */
package jlx;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class LXFixtureInfoPanelAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public static final int	FIXTURE_ACTION_MODE_SELECT=0;
	public static final int	FIXTURE_ACTION_MODE_NEW=1;
	public static final int	FIXTURE_ACTION_MODE_DELETE=2;
	public static final int	FIXTURE_ACTION_MODE_RENAME=3;
	public static final int	FIXTURE_ACTION_MODE_CrONLY=4;
	public static final int FIXTURE_ACTION_MODE_IMPORT_REPLACE=5;
	
	LXFixtureInfoPanel	panel;
	/**
	 * The profile to switch to; this is used only in select mode.
	 */
	LXDeviceChannels 	deviceChannels;
	int _mode;

	public LXFixtureInfoPanelAction(String name, LXDeviceChannels dchannels, LXFixtureInfoPanel dpanel, int mode) {
		super(name);
		panel=dpanel;
		deviceChannels=dchannels;
		_mode = mode;
	}

	/**
	 * @see ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {

		// A mode other than the six constants matches no case, so the action does nothing.
		switch(_mode) {
			case FIXTURE_ACTION_MODE_SELECT:
				panel.deviceInfoSelectDeviceChannels(deviceChannels);
				break;
				
			case FIXTURE_ACTION_MODE_NEW:
				panel.addNewDeviceControlProfile();
				break;
				
			case FIXTURE_ACTION_MODE_DELETE:
				panel.removeDeviceControlProfile();
				break;
				
			case FIXTURE_ACTION_MODE_RENAME:
				panel.renameSelectedDeviceControlProfile();
				break;
				
			case FIXTURE_ACTION_MODE_CrONLY:
				panel.keepOnlySelectedDeviceControlProfile();
				break;
				
			case FIXTURE_ACTION_MODE_IMPORT_REPLACE:
				panel.replaceControlProfiles();
	}

	}
}
