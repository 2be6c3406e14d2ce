/*
 * Answers shared HTTP requests and supplies the parent window for sharing alerts.
 */
package jlx;

import java.io.BufferedReader;
import java.io.DataOutputStream;

import javax.swing.JFrame;

public interface LXNetSharingProvider
{

public void respondToHTTPRequest( String rqs, BufferedReader brs, DataOutputStream dout );

public JFrame frameForAlert();

}
