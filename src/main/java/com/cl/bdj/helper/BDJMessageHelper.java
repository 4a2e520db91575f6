/*
 * Lazily created single instance with one native query: whether a time stamp is reserved.
 */
package com.cl.bdj.helper;

public class BDJMessageHelper
{
	private static BDJMessageHelper s_Instance = null;

	private BDJMessageHelper()
	{
	}

	public static synchronized BDJMessageHelper getInstance()
	{
		if (null == s_Instance)
			s_Instance = new BDJMessageHelper();
		return s_Instance;
	}

	public native boolean isTimeStampReserved();
}
