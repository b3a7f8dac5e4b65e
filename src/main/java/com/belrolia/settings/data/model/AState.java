/*
 * Packs two flags, active and ignored, into four states with fixed int codes 0 to 3, where the
 * code equals (active ? 1 : 0) + (ignored ? 2 : 0).
 */
package com.belrolia.settings.data.model;

public enum AState {
	Off_UnIgnored(0),
	On_UnIgnored(1),
	Off_Ignored(2),
	On_Ignored(3);

	private int mValue;
	AState(int value)
	{
		mValue = value;
	}
	
	public int getIntValue()
	{
		return mValue;
	}
	
	public static AState getState(int state)
	{
		// Any code outside 0 to 3 falls back to Off_UnIgnored.
		AState result = Off_UnIgnored;
		
		switch (state)
		{
		case 0:
			result = Off_UnIgnored;
			break;
		case 1:
			result = On_UnIgnored;
			break;
		case 2:
			result = Off_Ignored;
			break;
		case 3:
			result = On_Ignored;
			break;
		}
		return result;
	}
	
	/**
	 * For example, active and not ignored gives On_UnIgnored, code 1.
	 */
	public static AState getState(boolean actived, boolean isIgnored)
	{
		if (actived && isIgnored)
		{
			return On_Ignored;
		}
		else if (!actived && !isIgnored)
		{
			return Off_UnIgnored;
		}
		else if (!actived && isIgnored)
		{
			return Off_Ignored;
		}
		else
		{
			return On_UnIgnored;
		}
	}
}
