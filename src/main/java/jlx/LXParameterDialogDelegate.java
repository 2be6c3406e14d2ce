/*
 * Receives the edited parameter string from LXParametersDialog together with the index it was
 * opened for.
 */
package jlx;

public interface LXParameterDialogDelegate {
	public abstract void setEditFieldPropertyDeviceParameters(int refindex, String pstr);
}
