/*
 * Plain pair of a long time and a content string.
 */
package com.belrolia.settings.data.model;

public class _Log {
	public long _time;
	public String _content;	
}
