/*
 * Phone modes, each with an int code from -1 to 6 that is used for storing and parceling. getInt
 * and getMode convert between a constant and its code.
 */
package com.belrolia.settings.data.model;

/* phone mode */
public enum Mode {
	User_Definded(-1),
	Normal(0), 
	Plane(1),
	Silent(2),
	Outdoor(3),
	Phone_Call_Only(4),
	Battery_Saving(5),
	Auto_saved(6);

	private int mMode;
	Mode(int mode) 
	{
		mMode = mode;
	}
	
	public int getInt()
	{
		return mMode;
	}
	
	public static Mode getMode(int mode)
	{
		// Codes outside -1 to 6 map to User_Definded, the same as -1.
		Mode result = User_Definded;
		switch(mode)
		{
		case -1:
            result = User_Definded;
            break;
		case 1:
			result = Plane;
			break;
		case 2:
			result = Silent;
			break;
		case 3:
			result = Outdoor;
			break;
		case 4:
			result = Phone_Call_Only;
			break;
		case 5:
			result = Battery_Saving;
			break;
		case 6:
			result = Auto_saved;
			break;
		case 0:
			result = Normal;
			break;
		}
		
		return result;
	}
}
