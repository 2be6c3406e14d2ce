/*
 * Mutable pair of a channel string and its level, collected by the OSC interface before sending.
 */
package jlx;

public class LXOSCChannelLevel
{

String _channel;
float _level;

LXOSCChannelLevel( String c, float l )
	{
	_channel = c;
	_level = l;
	}
	
public String channel( )
	{
	return _channel;
	}
	
public void setChannel( String c )
	{
	_channel = c;
	}

public float level( )
	{
	return _level;
	}
	
public void setLevel( float l )
	{
	_level = l;
	}
}
