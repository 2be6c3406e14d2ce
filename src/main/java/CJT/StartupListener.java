/*
 * Callback used by the timed image windows when they close.
 */
package CJT;

public interface StartupListener {
  public void startupWindowComplete(Object obj);
};
