/*
 * Singleton that passes getPSR reads straight to RegisterAccessHelper, adding no checks of its
 * own.
 */
package org.bluray.system;

import com.cl.bdj.helper.RegisterAccessHelper;

public class RegisterAccess
{
	private static final RegisterAccess s_Instance = new RegisterAccess();

	protected RegisterAccess()
	{
	}

	public static RegisterAccess getInstance()
	{
		return s_Instance;
	}

	public int getPSR(int num)
	{
		return RegisterAccessHelper.getPSR(num);
	}
}
