/*
 * Acts as a SecurityManager that decides which permissions the application of the current
 * MainXletContext gets. checkPermission first lets through a set of bypass cases, then runs
 * checkPermissionImp inside doPrivileged. checkPermissionImp rejects some permission types
 * outright and splits requests by whether the app is signed. It then consults the context's
 * permission request file info, the network state set by setOnlineCap, and path checks for VFS,
 * APDA, BUDA and mount points. The APDA check reads and writes owner and permission attributes
 * through reflectively opened FileAttributes methods, creating directories and attributes on first
 * use. Threads registered with enterMiddleWare skip all checks so the manager's own file calls
 * don't recurse; each enterMiddleWare must be paired with leaveMiddleWare.
 */
package com.cl.bdj.security;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.AppsDatabaseHelper;
import com.cl.bdj.helper.BDJVFSHelper;
import com.cl.bdj.helper.CUtil;
import com.cl.bdj.helper.RegisterAccessHelper;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.FileUtil;
import com.cl.bdj.util.GlobalSettingsImp;
import com.cl.bdj.util.StringUtil;

import java.awt.AWTPermission;
import java.io.File;
import java.io.FilePermission;
import java.io.IOException;
import java.io.SerializablePermission;
import java.lang.reflect.Method;
import java.lang.reflect.ReflectPermission;
import java.net.NetPermission;
import java.net.SocketPermission;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.Permission;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.PropertyPermission;
import java.util.Vector;

import javax.tv.media.MediaSelectPermission;
import javax.tv.service.ReadPermission;
import javax.tv.service.selection.SelectPermission;
import javax.tv.service.selection.ServiceContextPermission;

import org.bluray.vfs.VFSPermission;
import org.dvb.application.AppID;
import org.dvb.application.AppsControlPermission;
import org.dvb.io.persistent.FileAccessPermissions;
import org.dvb.io.persistent.FileAttributes;
import org.dvb.media.DripFeedPermission;
import org.dvb.net.rc.RCPermission;
import org.dvb.user.UserPreferencePermission;

public class BDJSecurityManager extends SecurityManager
{
	/**
	 * Package prefixes no class may be defined in. Matching is a plain startsWith, so "java."
	 * covers "java.util" but not "javax.swing".
	 */
	private String[] restrictPackageName = new String[] { "java.", "javax.media.", "javax.microedition.", "javax.net.", "javax.security.", "javax.tv.", "org.bluray.", "org.davic.", "org.dvb.", "org.davi.", "org.blurayx.s3d" };
	/**
	 * Written only by setOnlineCap. CertifiedNetworkConnection starts as NOT_DEFINED, which the
	 * RCPermission and SocketPermission checks treat like every value other than PERMITTED.
	 */
	private static boolean AACSOnlineCapability = true;
	private static int CertifiedNetworkConnection = BDJSecurityManager.NETWORK_PERMISSION_NOT_DEFINED;
	public static final int NETWORK_PERMISSION_NOT_DEFINED = 0;
	public static final int NETWORK_PERMISSION_PERMITTED = 1;
	public static final int NETWORK_PERMISSION_CASE1 = -1;
	public static final int NETWORK_PERMISSION_CASE2 = -2;

	/**
	 * Result codes accepted by setOnlineCap; each maps to a pair of AACSOnlineCapability and
	 * CertifiedNetworkConnection values there.
	 */
	public static final int ONLINEFILE_EIXST_VERIFICATION_VALID_NOTREVOKED = 0;
	public static final int ONLINEFILE_EIXST_VERIFICATION_VALID_REVOKED = 1;
	public static final int ONLINEFILE_EIXST_VERIFICATION_INVALID = 2;
	public static final int ONLINEFILE_NONEIXST_TIMESTAMP_EXIST = 3;
	public static final int ONLINEFILE_NONEIXST_TIMESTAMP_RESERVED = 4;
	public static final int DEFAULT_CASE = 5;

	public static final boolean ACTIVATED = true;
	public static final boolean DEACTIVATED = false;
	/**
	 * Application id used as the owner of platform-created organisation directories in APDA,
	 * paired there with the organisation's OID.
	 */
	public static final int PLATFORM = 0x00008888;

	/**
	 * Public and mutable: while true, network targets allowed by the permission request file are
	 * granted even without a certified network connection.
	 */
	public static boolean UserApproveNetwork = true;
	private static final boolean DEBUG = RegistryHelper.isTraceSecurityManager();
	private static final boolean DEBUG_FLAG = false;
	/**
	 * Guards m_middlewareThreadList; enterMiddleWare, leaveMiddleWare and checkPermission all lock
	 * it before touching the list.
	 */
	private final Object Lock = new Object();

	private static Object InstanceLock = new Object();
	private static int s_checkCount = 0;
	private static BDJSecurityManager s_instance = null;
	private static long s_totalCheckTime = 0;
	/**
	 * Paths recorded by addUnsignedFile. isUnsignedFile matches them by exact string equality, so
	 * a differently spelled path to the same file doesn't match.
	 */
	private static Vector UnsignedFiles = new Vector();
	/**
	 * Threads currently doing the manager's own work, which checkPermission lets through
	 * unchecked; a thread appears once per nested enterMiddleWare call.
	 */
	private LinkedList m_middlewareThreadList = new LinkedList();
	/**
	 * Captured when the class loads and refreshed by initialStorageRoots; every VFS path built in
	 * checkFilePermissionInVFS starts with it.
	 */
	private static String VFSRoot = BDJVFSHelper.getInstance().getStorageRoot(1);
	/**
	 * Reflective handles to non-public FileAttributes methods, filled by the static initializer at
	 * the end of the class; each stays null if its lookup fails.
	 */
	private static Method m_getOwner;
	private static Method m_setOwner;
	private static Method m_getFileAttributes2;
	private static Method m_setFileAttributes2;

	/**
	 * Lazily creates the single instance under InstanceLock, so concurrent first callers get the
	 * same object.
	 */
	public static BDJSecurityManager getInstance()
	{
		synchronized (InstanceLock)
		{
			if (null == s_instance)
			{
				s_instance = new BDJSecurityManager();
			}
		}

		return s_instance;
	}

	/**
	 * Re-reads storage root 1 so later VFS checks use the current root; call it whenever that root
	 * may have changed.
	 */
	public static void initialStorageRoots()
	{
		VFSRoot = BDJVFSHelper.getInstance().getStorageRoot(1);
	}

	/**
	 * Adds the full path of every entry under strPath to result, descending into subdirectories
	 * when bRecursive is set; a directory is added before its contents. File.list returns null for
	 * a non-directory or on an I/O error, and then nothing is added.
	 */
	private static void listFile(String strPath, ArrayList result, boolean bRecursive)
	{
		String[] fileList = new File(strPath).list();
		if (null == fileList)
		{
			return;
		}

		for (int i = 0; i < fileList.length; i++)
		{
			result.add(new StringBuffer().append(strPath).append(File.separator).append(fileList[i]).toString());

			if (!bRecursive)
			{
				continue;
			}

			if (new File(new StringBuffer().append(strPath).append(File.separator).append(fileList[i]).toString()).isDirectory())
			{
				listFile(new StringBuffer().append(strPath).append(File.separator).append(fileList[i]).toString(), result, bRecursive);
			}
		}
	}

	/**
	 * Protected so instances come from getInstance or a subclass.
	 */
	protected BDJSecurityManager()
	{

	}

	public void addUnsignedFile(String szPath)
	{
		UnsignedFiles.add(szPath);
	}

	/**
	 * Runs the default check first, then rejects any package whose name starts with a restricted
	 * prefix, e.g. "org.dvb.custom" throws while "org.example" passes.
	 */
	public void checkPackageDefinition(String szPackageName)
	{
		super.checkPackageDefinition(szPackageName);
		for (int i = 0; i < restrictPackageName.length; i++)
		{
			if (szPackageName.startsWith(restrictPackageName[i]))
			{
				throw new SecurityException("Cannot define this class!!");
			}
		}
	}

	/**
	 * Skips checking when security is ignored, when CUtil.isPrivileged accepts the calling
	 * context, or when the thread is inside enterMiddleWare. The remaining checks run inside
	 * doPrivileged, so the directory listing and helper calls made while deciding are not
	 * themselves checked against the caller's context.
	 */
	public void checkPermission(final Permission perm)
	{
		if (RegistryHelper.isIgnoreSecurity () )
		{
			return;
		}

		final AccessControlContext curAccessContext = AccessController.getContext();
		if (CUtil.isPrivileged(curAccessContext))
		{
			return;
		}

		synchronized (Lock)
		{
			Thread currentThread = Thread.currentThread();
			if (m_middlewareThreadList.contains(currentThread))
			{
				return;
			}
		}

		// A disposed context gets a SecurityException for every permission, even ones
		// checkPermissionImp would allow.
		MainXletContext oMain = MainXletContext.getCurrentContext();
		if (oMain != null && oMain.isDisposed())
		{
			throw new SecurityException();
		}

		long preTime = 0;

		AccessController.doPrivileged(new PrivilegedAction()
		{
			public Object run()
			{
				if (false == RegistryHelper.isIgnoreSecurity())
				{
					// Wildcard file permissions are checked file by file
					if (perm instanceof FilePermission && (perm.getName().endsWith("/*") || perm.getName().endsWith("/-")))
					{
						boolean bRecursive = perm.getName().endsWith("/-");
						ArrayList files = new ArrayList();

						String strPath = perm.getName().substring(0, perm.getName().length() - 2);
						files.add(strPath);

						listFile(strPath, files, bRecursive);

						for (int i = 0; i < files.size(); i++)
						{
							FilePermission fp = new FilePermission(files.get(i).toString(), perm.getActions());
							verifyPermission(fp);
						}
					}
					else
					{
						verifyPermission(perm);
					}
				}
				return null; // nothing to return
			}

			// With DEBUG on, a rejection is traced with its permission and stack trace, then
			// rethrown unchanged.
			private void verifyPermission(Permission perm)
			{
				if (!DEBUG)
				{
					checkPermissionImp(perm);
				}
				else
				{
					try
					{
						checkPermissionImp(perm);
					}
					catch (SecurityException e)
					{
						BDJTrace.info(new StringBuffer().append("SecurityException[").append(e).append("] for perm = ").append(perm).toString());
						e.printStackTrace();
						throw e;
					}
				}
			}
		});
	}

	/**
	 * The permission object is built while the thread is marked as middleware. The mark is removed
	 * before checkPermission, so the read itself is still checked for the caller. A null path
	 * throws NullPointerException.
	 */
	public void checkRead(String szPath)
	{
		if (null == szPath)
		{
			throw new NullPointerException();
		}
	
		enterMiddleWare();
		FilePermission oFilePermission = new FilePermission(szPath, "read");
		leaveMiddleWare();
	
		checkPermission(oFilePermission);
	}

	/**
	 * Same pattern as checkRead, with the write action.
	 */
	public void checkWrite(String szPath)
	{
		if (null == szPath)
		{
			throw new NullPointerException();
		}

		enterMiddleWare();
		FilePermission oFilePermission = new FilePermission(szPath, "write");
		leaveMiddleWare();

		checkPermission(oFilePermission);
	}

	/**
	 * Pushes the current thread onto the front of the list. Each call must be matched by
	 * leaveMiddleWare, normally in a finally block, or the thread stays exempt from all checks.
	 */
	public void enterMiddleWare()
	{
		synchronized (Lock)
		{
			Thread currentThread = Thread.currentThread();
			m_middlewareThreadList.addFirst(currentThread);
		}
	}

	public boolean isUnsignedFile(String szPath)
	{
		return UnsignedFiles.contains(szPath);
	}

	/**
	 * Removes one occurrence of the current thread, so nested enter/leave pairs unwind one level
	 * at a time.
	 */
	public synchronized void leaveMiddleWare()
	{
		synchronized (Lock)
		{
			Thread currentThread = Thread.currentThread();
			m_middlewareThreadList.remove(currentThread);
		}
	}

	/**
	 * Returns true only when the file exists and its owner, read through the reflective getOwner,
	 * equals appID. A failed owner read leaves the owner null and yields false, as does an
	 * IOException from reading the attributes.
	 */
	private boolean isCreatedByCurrentApp(File f, AppID appID)
	{
		FileAttributes attrs = null;

		try
		{
			if (!f.exists())
			{
				return false;
			}

			attrs = FileAttributes.getFileAttributes(f);

			AppID aid = null;
			try
			{
				aid = (AppID) m_getOwner.invoke(attrs, (Object[])null);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (!appID.equals(aid))
			{
				return false;
			}
		}
		catch (IOException ioe)
		{
			return false;
		}

		return true;
	}

	/**
	 * Decides APDA access for one app and may create directories and attributes as a side effect.
	 * Directory names come from the IDs in lowercase hex without padding: OID 0x1a2b and AID
	 * 0x4000 give root+"1a2b" for the organisation and root+"1a2b"/"4000" for the app, with the
	 * OID appended straight onto the root string. Any exception during the final attribute check
	 * returns false.
	 */
	private boolean checkFilePermissionInAPDA(AppID appID, String strPermAbsLongPath, boolean bAppWantToRead, boolean bAppWantToWrite, boolean bAppWantToDelete)
	{
		strPermAbsLongPath = strPermAbsLongPath.replace('\\', '/');
		String sOIDinHex = Integer.toHexString(appID.getOID());
		String sAIDinHex = Integer.toHexString(appID.getAID());

		String sAPDARoot = System.getProperty("dvb.persistent.root");
		String sAPDAOrg = new StringBuffer().append(sAPDARoot).append(sOIDinHex).toString();
		String sAPDAApp = new StringBuffer().append(sAPDAOrg).append(File.separator).append(sAIDinHex).toString();

		File requestFile = new File(strPermAbsLongPath);
		File fAPDARoot = new File(sAPDARoot);
		File fAPDAOrg = new File(sAPDAOrg);
		File fAPDAApp = new File(sAPDAApp);

		// When App was first time access in APDA, we have to create related
		// files here.
		if (!fAPDAApp.exists())
		{
			// A new organisation directory is owned by the platform with world read and
			// organisation read/write. The DVB FileAccessPermissions arguments run world,
			// organisation, application, with read before write in each pair.
			if (!fAPDAOrg.exists())
			{
				FileAccessPermissions filePerms = new FileAccessPermissions(true, false, true, true, false, false);
				FileAttributes attrs = new FileAttributes(null, filePerms, 1);

				try
				{
					AppID platform = new AppID(appID.getOID(), PLATFORM);
					m_setOwner.invoke(attrs, platform);
					m_setFileAttributes2.invoke(null, fAPDAOrg.getPath(), attrs);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			// The app directory is owned by the app itself, with application read and write only.
			fAPDAApp.mkdirs();

			FileAccessPermissions filePerms = new FileAccessPermissions(false, false, false, false, true, true);
			FileAttributes attrs = new FileAttributes(null, filePerms, 1);

			try
			{
				m_setOwner.invoke(attrs, appID);
				m_setFileAttributes2.invoke(null, fAPDAApp.getPath(), attrs);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// Paths outside the APDA root are refused, but only after the directories above have been
		// set up.
		if (!FileUtil.isSubFileorDirectory(fAPDARoot, requestFile))
		{
			return false;
		}

		//
		// We first search prf to extend this app's dir permission
		//
		boolean[] bAdditionalPerms = { false, false };
		// Both lookups write bAdditionalPerms, so when read and write are both requested the read
		// result wins; checkPermissionImp calls this method with only one of them set. The root
		// prefix is cut off so the lookup gets a path relative to the APDA root.
		if (true == bAppWantToWrite && strPermAbsLongPath.length() > sAPDARoot.length())
		{
			bAdditionalPerms = BDJSecurityUtil.getFilePermFromPRF(BDJSecurityUtil.APDAPerm, appID.getOID(), appID.getAID(),
					strPermAbsLongPath.substring(sAPDARoot.length()), "write");
		}
		if (true == bAppWantToRead && strPermAbsLongPath.length() > sAPDARoot.length())
		{
			bAdditionalPerms = BDJSecurityUtil.getFilePermFromPRF(BDJSecurityUtil.APDAPerm, appID.getOID(), appID.getAID(),
					strPermAbsLongPath.substring(sAPDARoot.length()), "read");
		}
		// Permission revoked, reject the request immediately
		if (true == bAdditionalPerms[0] && false == bAdditionalPerms[1])
		{
			return false;
		}
		else if (true == bAdditionalPerms[0] && true == bAdditionalPerms[1])
		{
			// When a permission bit is granted by the permission request file,
			// it applies to a directory and its subdirectories, but the access
			// rights of the existing directory are not changed. Newly created
			// files still get their own access rights.
			File directory = requestFile;
			// Missing directories on the way are created, so the attribute walk below works on
			// real paths.
			if (!requestFile.isDirectory())
			{
				directory = requestFile.getParentFile();
			}
			if (!directory.exists())
			{
				directory.mkdirs();
			}

			FileAttributes attrs = null;
			// All request is newly create request
			if (!bAppWantToDelete && bAppWantToWrite)
			{
				// Walks from the requested path upward and stops below the root, giving every
				// level that lacks attributes app-owned read/write ones. After the loop,
				// requestFile is the root's direct child, the organisation directory.
				while (!directory.equals(fAPDARoot))
				{
					// Set permission for all newly created directory and file:
					// app can only read and write in it's APDA
					// folder(APDA/OID/AID).
					try
					{
						attrs = (FileAttributes) m_getFileAttributes2.invoke(null, requestFile.getPath());
					}
					catch (Exception e)
					{
						e.printStackTrace();
						attrs = null;
					}

					if (attrs == null)
					{
						try
						{
							FileAccessPermissions filePerms = new FileAccessPermissions(false, false, false, false, true, true);
							attrs = new FileAttributes(null, filePerms, 1);
							m_setOwner.invoke(attrs, appID);
							m_setFileAttributes2.invoke(null, requestFile.getPath(), attrs);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					requestFile = directory;
					directory = directory.getParentFile();
				}

				// The APDA/OID folder is owned by the Java platform itself when
				// it is first created.
				try
				{
					attrs = (FileAttributes) m_getFileAttributes2.invoke(null, requestFile.getPath());
				}
				catch (Exception e)
				{
					e.printStackTrace();
					attrs = null;
				}

				if (attrs == null)
				{
					try
					{
						FileAccessPermissions filePerms = new FileAccessPermissions(true, false, true, true, false, false);
						attrs = new FileAttributes(null, filePerms, 1);
						// The organisation directory's name is its OID in hex, so "1a2b" parses to
						// 6699. Parsing as Long lets eight-digit names such as "ffffffff" parse
						// before the int cast.
						int orgId = (int) (Long.parseLong(requestFile.getName(), 16));
						AppID platform = new AppID(orgId, PLATFORM);
						m_setOwner.invoke(attrs, platform);
						m_setFileAttributes2.invoke(null, requestFile.getPath(), attrs);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			// We should always return TRUE here.
			// If Application doesn't have the permission, when it accesses this
			// file, and exception will be thrown, and checking will be done at
			// that time too.
			return true;
		}
		//
		// No permission is revoked, go normal process
		//
		boolean bAccessible = true;
		// When path is not exist, application only can read it.
		// Application can't kill APDA directory.
		if (requestFile.exists())
		{
			// On every read path here bAccessible stays true; the root, organisation and app
			// directories return at once, and other entries are decided by the attribute check
			// further down.
			if (bAppWantToRead)
			{
				if (requestFile.equals(new File(sAPDARoot)) || requestFile.equals(new File(sAPDAOrg)) || requestFile.equals(new File(sAPDAApp)))
				{
					return true;
				}

				File parent = requestFile.getParentFile();
				if (!parent.equals(new File(sAPDARoot)) && !parent.equals(new File(sAPDAOrg)) && !parent.equals(new File(sAPDAApp)))
				{
					if (isCreatedByCurrentApp(requestFile, appID))
					{
						bAccessible = true;
					}
				}
				else
				{
					bAccessible = true;
				}
			}
			else if (bAppWantToWrite)
			{
				// Writing an entry directly under the root is refused, while the organisation and
				// app directories return true at once; deeper entries go on to the attribute
				// check.
				if (requestFile.equals(new File(sAPDARoot)))
				{
					bAccessible = false;
				}
				if (requestFile.equals(new File(sAPDAOrg)) || requestFile.equals(new File(sAPDAApp)))
				{
					return true;
				}

				File parent = requestFile.getParentFile();
				if (parent.equals(new File(sAPDARoot)))
				{
					bAccessible = false;
				}
				else if (parent.equals(new File(sAPDAOrg)) || parent.equals(new File(sAPDAApp)))
				{
					bAccessible = true; // Can create app's directory.
				}
				else
				{
					if (isCreatedByCurrentApp(requestFile, appID))
					{
						bAccessible = true;
					}
				}
			}
		}
		else
		{
			// A missing path requested for write or delete goes on to the attribute check of its
			// nearest existing ancestor.
			if (bAppWantToRead)
				return true;
			else
				bAccessible = true;
		}

		if (false == bAccessible)
			return false;

		// Still need to check read/write permission in the APDA owner's
		// file attributes.
		// When the request creates a new file or deletes a file/directory,
		// the nearest existing parent is checked instead, e.g. creating
		// APDA/Media/123456/testfile checks APDA/Media/123456. Newly created
		// files and directories then get attributes owned by the current App.
		// For a read, the file itself and its parents are checked.
		FileAttributes attrs = null;
		boolean bCreateFileAttributes = false;
		File oriRequestFile = null;

		// The climb stops at the first existing ancestor or on leaving the APDA root. A delete
		// always checks the parent, never the target itself, and sets no new attributes.
		if ((bAppWantToWrite && !requestFile.exists()) || bAppWantToDelete)
		{

			if (!bAppWantToDelete)
			{
				bCreateFileAttributes = true;
			}
			File parentDir = requestFile.getParentFile();
			while (FileUtil.isSubFileorDirectory(fAPDARoot, parentDir) && !parentDir.exists())
			{
				parentDir = parentDir.getParentFile();
			}

			strPermAbsLongPath = parentDir.getPath();
			oriRequestFile = requestFile;
			requestFile = parentDir;
		}

		try
		{
			// Read and parse file attribute
			attrs = (FileAttributes) m_getFileAttributes2.invoke(null, strPermAbsLongPath);

			boolean result = false;
			AppID aid = null;
			aid = (AppID) m_getOwner.invoke(attrs, (Object[])null);
			// With both read and write set, read must pass before write is tried;
			// checkPermissionImp never passes both at once.
			if (bAppWantToRead && bAppWantToWrite)
			{
				boolean bPassed = checkFileReadPermissionInAPDA(appID, aid, attrs.getPermissions());
				if (!bPassed)
				{
					return false;
				}

				result = checkFileWritePermissionInAPDA(appID, aid, attrs.getPermissions());
			}
			// User's goal is to read
			else if (bAppWantToRead)
			{
				result = true;
				// Read must pass at every level from the file up to the organisation directory.
				// Each step re-reads the parent's owner and permissions, and the loop ends on
				// reaching the root.
				while (FileUtil.isSubFileorDirectory(fAPDARoot, requestFile) && result)
				{
					result &= checkFileReadPermissionInAPDA(appID, aid, attrs.getPermissions());

					// Check OID layer (Parent of the file)
					requestFile = requestFile.getParentFile();
					if (requestFile.equals(fAPDARoot))
					{
						break;
					}
					// Check parent's attribute
					attrs = (FileAttributes) m_getFileAttributes2.invoke(null, requestFile.getPath());
					aid = (AppID) m_getOwner.invoke(attrs, (Object[])null);
				}
			}
			// User's goal is to write or delete
			else if (bAppWantToWrite)
			{
				result = checkFileWritePermissionInAPDA(appID, aid, attrs.getPermissions());
			}

			// Create files's attrs
			if (bCreateFileAttributes && result)
			{
				// Runs only after a successful create check. Each missing path from the requested
				// file upward gets app-owned read/write attributes, stopping at the first existing
				// ancestor.
				File file = oriRequestFile;
				while (!bAppWantToDelete && !file.exists())
				{
					FileAccessPermissions filePerms = new FileAccessPermissions(false, false, false, false, true, true);
					attrs = new FileAttributes(null, filePerms, 1);
					m_setOwner.invoke(attrs, appID);
					m_setFileAttributes2.invoke(null, file.getPath(), attrs);
					file = file.getParentFile();
				}
			}

			return result;
		}
		catch (Exception e)
		{
			// Any exception, including a null attribute object or a failed reflective call, denies
			// access.
			return false;
		}
	}

	/**
	 * Grants a path inside the current app's base directory, which is the JAR cache base
	 * concatenated with the app's base directory, or a path under a mount path registered in the
	 * context. The base-directory lookup runs as middleware so its own file checks pass. Paths not
	 * starting with the "/DOCR" literal are refused before the mount list is consulted.
	 */
	private boolean checkFilePermissionInMountPoint(String strPermPath, boolean bIsAbsolute)
	{
		MainXletContext curContext = MainXletContext.getCurrentContext();
		strPermPath = strPermPath.replace('\\', '/');

		enterMiddleWare();
		try
		{
			String strBaseDir = new StringBuffer().append(AppsDatabaseHelper.getAppJarCacheBase(curContext.getXletOrgID(), curContext.getAID())).append(
					AppsDatabaseHelper.getAppBaseDirectory(curContext.getXletOrgID(), curContext.getAID())).toString();

			if (strPermPath.startsWith(strBaseDir))
			{
				return true;
			}
		}
		finally
		{
			leaveMiddleWare();
		}
		
		if (!strPermPath.startsWith("/DOCR"))
		{
			return false;
		}

		// Holding the list's monitor keeps code that also synchronizes on it from changing the
		// list during this prefix scan.
		synchronized (curContext.getMountPath())
		{
			ArrayList mountList = curContext.getMountPath();
			for (int i = 0; i < mountList.size(); i++)
			{
				if (strPermPath.startsWith(mountList.get(i).toString()))
				{
					return true;
				}
			}
			return false;
		}
	}

	// An application must be able to access its own BD-J cache in the VFS
	// (BDMV/JAR), regardless of the encoding of its main code package.
	private boolean checkFilePermissionInVFS(String strFilePath)
	{
		// Grants any path inside a listed app's cache directory, VFSRoot/BDMV/JAR/ plus the second
		// column of getAppCacheInfo, whichever app asks.
		File requestFile = new File(strFilePath);
		String[][] appCacheInfo = AppsDatabaseHelper.getAppCacheInfo();

		for (int i = 0; i < appCacheInfo.length; i++)
		{
			File fAppCacheDir = new File(new StringBuffer().append(VFSRoot).append("/BDMV/JAR/").append(appCacheInfo[i][1]).toString());
			if (FileUtil.isSubFileorDirectory(fAppCacheDir, requestFile))
			{
				return true;
			}
		}

		// VFS directories the application is allowed to access.
		String szFileAccessInfo = AppsDatabaseHelper.getFileAccessInfo();
		// Entries are ";"-separated and relative to VFSRoot. An entry ending in "." grants every
		// path at once, and entries are tried in order, so an earlier prefix match returns first.
		String[] appCanAccessDir = StringUtil.split(szFileAccessInfo, ";");

		for (int i = 0; i < appCanAccessDir.length; i++)
		{
			if (DEBUG)
			{
				BDJTrace.info(new StringBuffer().append("App can access dir: ").append(appCanAccessDir[i]).toString());
			}
			if (appCanAccessDir[i].endsWith("."))
			{
				return true;
			}

			File accessibleFile = new File(new StringBuffer().append(VFSRoot).append(File.separatorChar).append(appCanAccessDir[i]).toString());
			if (FileUtil.isSubFileorDirectory(accessibleFile, requestFile))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Grants by the widest right first: world, then the same organisation ID, then the exact same
	 * AppID as the owner.
	 */
	private boolean checkFileReadPermissionInAPDA(AppID testerID, AppID ownerID, FileAccessPermissions fap)
	{
		if (fap.hasReadWorldAccessRight())
			return true;
		else if (fap.hasReadOrganisationAccessRight() && (testerID.getOID() == ownerID.getOID()))
			return true;
		else if (fap.hasReadApplicationAccessRight() && testerID.equals(ownerID))
			return true;
		else
			return false;
	}

	/**
	 * Write counterpart of checkFileReadPermissionInAPDA, with the same world, organisation,
	 * application order.
	 */
	private boolean checkFileWritePermissionInAPDA(AppID testerID, AppID ownerID, FileAccessPermissions fap)
	{
		if (fap.hasWriteWorldAccessRight())
		{
			return true;
		}
		else if (fap.hasWriteOrganisationAccessRight() && (testerID.getOID() == ownerID.getOID()))
		{
			return true;
		}
		else if (fap.hasWriteApplicationAccessRight() && testerID.equals(ownerID))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Permissions pass by returning and fail by throwing SecurityException. Order matters:
	 * always-allowed types and a missing context return first, then come types refused to all
	 * apps, the read-only rule for the application cache, user preferences, and finally the
	 * signed/unsigned split with permission request file checks.
	 */
	private void checkPermissionImp(final Permission perm)
	{
		if (null == perm)
		{
			throw new NullPointerException();
		}

		// Allowed for every app, signed or not.
		if ((perm instanceof ReadPermission) || (perm instanceof MediaSelectPermission))
		{
			return;
		}

		MainXletContext oMain = MainXletContext.getCurrentContext();

		if (null == oMain)
		{
			// With no current xlet context no application policy applies, so the request passes.
			return;
		}

		boolean bIsApplicationSigned = oMain.isAppSigned();
		// Only signed applications can be granted NetPermission
		if (perm instanceof NetPermission)
		{
			if (!bIsApplicationSigned)
			{
				if (DEBUG)
				{
					BDJTrace.info("Netpermission is not granted to unsigned applications");
				}
				throw new SecurityException();
			}
			else if (0x0230 > RegisterAccessHelper.getPlayerVersion())
			{
				if (DEBUG)
				{
					BDJTrace.info("PlayerVersion is lower than 0x0230 and application is signed, grant NetPermission");
				}
				return;
			}
			else if ("specifyStreamHandler".equals(perm.getName()))
			{
				if (DEBUG)
				{
					BDJTrace.info("PlayerVersion is higner than 0x0230 and target is specifyStreamHandler, grant NetPermission");
				}
				return;
			}
			else
			{
				if (DEBUG)
				{
					BDJTrace.info("PlayerVersion is larger than 0x0230 and permission target is not specifyStreamHandler, "
							+ "so the permission is not granted to applications");
				}
				throw new SecurityException();
			}
		}
		else if (perm instanceof AWTPermission)
		{
			// AWT, runtime, serialization and reflection permissions are refused to every
			// application.
			throw new SecurityException();
		}
		else if (perm instanceof RuntimePermission)
		{
			throw new SecurityException();
		}
		else if (perm instanceof SerializablePermission)
		{
			throw new SecurityException();
		}
		else if (perm instanceof ReflectPermission)
		{
			throw new SecurityException();
		}

		if (perm instanceof FilePermission)
		{
			// A non-wildcard path whose canonical form starts with an accessible classpath may be
			// read, and any other action on it throws; paths outside all classpaths fall through.
			// Canonicalization runs as middleware so its own checkRead isn't checked again, and an
			// IOException only skips that entry.
			enterMiddleWare();
			try
			{
				String[] accessiblePaths = oMain.getAccessibleClasspaths();
				for (int i = 0; i < accessiblePaths.length; i++)
				{
					if (!perm.getName().endsWith("*"))
					{
						File f = new File(perm.getName());
						String szAbsLongPath = null;
						try
						{
							szAbsLongPath = f.getCanonicalPath();
							if (szAbsLongPath.startsWith(accessiblePaths[i]))
							{
								if ("read".equalsIgnoreCase(perm.getActions()))
								{
									return;
								}
								else
								{
									// Spec: BD-J 5.4.2
									throw new SecurityException("Spec 5.4.2! Application cache is read-only!");
								}
							}
						}
						catch (IOException e)
						{
							BDJTrace.printStack(e.getStackTrace());
						}
					}
				}
			}
			finally
			{
				leaveMiddleWare();
			}
		}

		if (perm instanceof UserPreferencePermission)
		{
			// Names other than "read" and "write" are refused. For either name, unsigned apps
			// throw and signed apps need the matching flag in the permission request file info.
			if (perm.getName().equals("read"))
			{
				// Unsigned application also can read Language Preferences
				String userPrefName = perm.getName();
				if (userPrefName.equals("User Language") 
						|| userPrefName.equals("Parental Rating")
						|| userPrefName.equals("DefaultFontSize")
						|| userPrefName.equals("Country Code"))
				{
					return;
				}

				if (false == bIsApplicationSigned)
				{
					throw new SecurityException("Unsigned application can't access other preferences");
				}
				else if (false == oMain.getPRFInfo().m_bCanReadPreference)
				{
					throw new SecurityException("Read-to-OtherUserPreferences Permission isn't granted in permission request file");
				}
			}
			else if (perm.getName().equals("write"))
			{
				if (false == bIsApplicationSigned)
				{
					throw new SecurityException("Unsigned application has no write-to-UserPreference permission");
				}
				else if (false == oMain.getPRFInfo().m_bCanWritePreference)
				{
					throw new SecurityException("Write-to-OtherUserPreferences Permission isn't granted in permission request file");
				}
			}
			else
			{
				throw new SecurityException("Unknown UserPreferencePermission");
			}
		}
		else
		{
			// unsignedJarPermission throws for anything it doesn't explicitly allow. For signed
			// apps, signedJarPermission handles property and service-context permissions, then the
			// branches below apply permission request file flags per type; types matched by no
			// branch pass.
			if (false == bIsApplicationSigned)
			{
				unsignedJarPermission(perm);
			}
			else
			{
				signedJarPermission(perm);
				if (perm instanceof AppsControlPermission)
				{
					if (false == oMain.getPRFInfo().m_bCanControlAppLifeCycle)
					{
						throw new SecurityException();
					}
				}
				else if (perm instanceof RCPermission)
				{
					String szDialUpTarget = perm.getName();
					// The 7-character "target:" prefix is stripped, e.g. "target:default" leaves
					// "default". An empty phone entry grants outright and any other entry must
					// imply the request; either way the network must be certified or
					// user-approved. Names without the prefix, and targets nothing matches, throw.
					if (szDialUpTarget.startsWith("target:"))
					{
						szDialUpTarget = szDialUpTarget.substring(7);
						Iterator it = oMain.getPRFInfo().m_PhoneNumber.iterator();
						while (it.hasNext())
						{
							String strPhone = (String) it.next();
							if (0 == strPhone.length() && (NETWORK_PERMISSION_PERMITTED == CertifiedNetworkConnection || UserApproveNetwork))
							{
								return;
							}

							RCPermission rcp = new RCPermission(strPhone);

							if (rcp.implies(perm))
							{
								if ((NETWORK_PERMISSION_PERMITTED == CertifiedNetworkConnection || UserApproveNetwork))
									return;
							}
						}
						if (szDialUpTarget.equals("default") && true == oMain.getPRFInfo().m_bHasDefaultISP)
						{
							if ((NETWORK_PERMISSION_PERMITTED == CertifiedNetworkConnection || UserApproveNetwork))
								return;
						}
					}
					else
					{
						throw new SecurityException();
					}
					throw new SecurityException();
				}
				else if (perm instanceof SelectPermission)
				{
					// Only selections implied by ("*", "own") are possible, and those still need
					// title selection in the permission request file.
					SelectPermission defaultPerm = new SelectPermission("*", "own");
					if (defaultPerm.implies(perm))
					{
						if (!oMain.getPRFInfo().m_bCanSelectTitle)
						{
							throw new SecurityException();
						}
					}
					else
					{
						throw new SecurityException();
					}
				}
				else if (perm instanceof SocketPermission)
				{
					// The request must be implied by the network permission from the permission
					// request file, and the connection must be certified or user-approved; when
					// that collection is missing, every socket is refused.
					boolean grantedSocketPermission = false;

					if (oMain.getPRFInfo().m_networkPermission != null)
					{
						grantedSocketPermission = oMain.getPRFInfo().m_networkPermission.implies(perm);
					}

					if (!grantedSocketPermission)
					{
						throw new SecurityException("Doesn't contain valid SocketPermission");
					}

					if (NETWORK_PERMISSION_PERMITTED != CertifiedNetworkConnection && !UserApproveNetwork)
					{
						throw new SecurityException("Not certified network and user doesn't approve network access!");
					}
				}
				else if (perm instanceof DripFeedPermission)
				{
					if (false == oMain.getPRFInfo().m_bCanDripFeed)
					{
						throw new SecurityException();
					}
				}
				else if (perm instanceof VFSPermission)
				{
					if (DEBUG)
					{
						BDJTrace.info("Request VFSPermission");
					}
					if (false == oMain.getPRFInfo().m_bCanUseVFS)
					{
						throw new SecurityException();
					}
				}
				else if (perm instanceof FilePermission)
				{
					// The normalized path goes to CheckFileIntegrity before the actions are
					// parsed. "delete" also sets write, so "read,delete" sets all three flags, and
					// any unknown action throws.
					String szFilePath = StringUtil.makePathPretty(perm.getName());
					String szFileAction = perm.getActions();
					BDJSecurityUtil.CheckFileIntegrity(szFilePath);
					if (DEBUG)
					{
						BDJTrace.info(new StringBuffer().append("<FilePermission>:File(").append(szFilePath).append("), Action(").append(szFileAction).append(")").toString());
					}

					String[] aszRequestActions = StringUtil.split(szFileAction, ',');
					int nActionNumber = aszRequestActions.length;

					boolean bAppWantToWrite = false;
					boolean bAppWantToRead = false;
					boolean bAppWantToDelete = false;

					File requestFile = new File(szFilePath);
					String sAPDARoot = System.getProperty("dvb.persistent.root");

					for (int i = 0; i < nActionNumber; i++)
					{
						if (aszRequestActions[i].equals("read"))
						{
							bAppWantToRead = true;
						}
						else if (aszRequestActions[i].equals("write"))
						{
							bAppWantToWrite = true;
						}
						else if (aszRequestActions[i].equals("delete"))
						{
							bAppWantToWrite = true;
							bAppWantToDelete = true;
						}
						else
						{
							throw new SecurityException();
						}
					}

					// Types 1, 2 and 3 have their own checks here, and a grant returns at once; a
					// failure breaks out to the Java root and mount point checks below.
					int pathRootType = BDJSecurityUtil.getPathRootType(szFilePath);

					switch (pathRootType)
					{
						case 1: {
							// Type 1 is read-only: any write or delete throws immediately, and
							// reads go to checkFilePermissionInVFS.
							if (bAppWantToWrite)
							{
								throw new SecurityException(new StringBuffer().append("Can't write to ").append(szFilePath).toString());
							}
							if (true == checkFilePermissionInVFS(szFilePath))
							{
								return;
							}
							break;
						}
						case 2: {
							// Type 2 needs the file access flag. Write and read are checked in
							// separate calls so each call carries a single intent, and both must
							// pass.
							if (true == oMain.getPRFInfo().m_bCanAccessFile)
							{
								boolean hasAPDAPerm = true;
								if (bAppWantToWrite)
								{
									hasAPDAPerm &= checkFilePermissionInAPDA(new AppID(oMain.getXletOrgID(), oMain.getAID()), szFilePath,
											false, /* Read permission doesn't matter */
											bAppWantToWrite, /* Write permission */
											bAppWantToDelete /* Delete permission */);
								}
								if (bAppWantToRead)
								{
									hasAPDAPerm &= checkFilePermissionInAPDA(new AppID(oMain.getXletOrgID(), oMain.getAID()), szFilePath,
											bAppWantToRead, /* Read permission */
											false, /* Write permission */
											false /* Delete permission */);
								}
								if (hasAPDAPerm)
								{
									return;
								}
							}
							break;
						}
						case 3: {
							{
								if (DEBUG)
								{
									BDJTrace.info(new StringBuffer().append("Request FilePermission: (1)File: ").append(perm.getName().replace('\\', '/')).append(" (2)Action: ").append(perm.getActions()).toString());
								}

								// Type 3 throws without credential info. Without a default right
								// and with no credentials, it falls through to the later checks
								// without asking checkFilePermissionInBUDA.
								boolean defaultRight = false;
								if (null != oMain.getCredentialInfo())
								{
									defaultRight = oMain.getCredentialInfo().getBUDAPermission();
									if (true == defaultRight && DEBUG)
									{
										BDJTrace.info("Application Has Default Access Right on BUDA");
									}
								}
								else
								{
									throw new SecurityException();
								}

								if (!defaultRight && /* If default right is false then check permision here */
								0 == oMain.getCredentialInfo().getBUDACredentialList().size())
								{
									break; // Not Allowed access BUDA
								}

								boolean bOK = BDJSecurityUtil.checkFilePermissionInBUDA(new AppID(oMain.getXletOrgID(), oMain.getAID()), szFilePath, bAppWantToRead, bAppWantToWrite);

								if (DEBUG)
								{
									BDJTrace.info(new StringBuffer().append(perm.getActions()).append(" To ").append(szFilePath).append(" oXML Result=> ").append(bOK).toString());
								}
								if (bOK)
								{
									return;
								}
								break;
							}
						}
						default:
							break;
					}

					// Paths under the Java root are allowed for every action. The root from the
					// settings loses its final character and is canonicalized as middleware; if
					// canonicalization fails, the trimmed string is used as it is.
					GlobalSettingsImp oGlobalSetting = new GlobalSettingsImp();
					String szJavaRootPath = oGlobalSetting.getJavaRootPath();
					char[] azJavaRootPath = szJavaRootPath.toCharArray();
					szJavaRootPath = String.copyValueOf(azJavaRootPath, 0, azJavaRootPath.length - 1); // Cut
																										// off
																										// ending
																										// slash

					enterMiddleWare();
					try	
					{
						szJavaRootPath = new File(szJavaRootPath).getCanonicalPath();
					}
					catch (IOException e)
					{
					}
					finally
					{
						leaveMiddleWare();
					}
					
					if (szFilePath.startsWith(szJavaRootPath))
					{
						return;
					}

					// Only reads get the mount point fallback; anything still unmatched throws.
					if (bAppWantToRead)
					{
						boolean bIsAbsolute = false;
						if (File.separatorChar == perm.getName().charAt(0))
						{
							bIsAbsolute = true;
						}

						boolean bOK = checkFilePermissionInMountPoint(szFilePath, bIsAbsolute);
						if (bOK)
						{
							return;
						}
					}
					if (DEBUG)
					{
						BDJTrace.info(new StringBuffer().append("Throw security exception: ").append(szFilePath).toString());
					}
					throw new SecurityException();
				}
			}
		}
	}

	/**
	 * Unsigned apps may only read, with the action string exactly "read". The path is
	 * canonicalized as middleware, falling back to the raw path on IOException, then checked
	 * against the app directory and mount points.
	 */
	private boolean checkUnsignedFilePermission(String szFilePath, String szFileAction)
	{
		boolean bIsAbsolute = false;

		if (szFilePath.charAt(0) == '/' || szFilePath.charAt(0) == '\\')
		{
			bIsAbsolute = true;
		}
		if (szFileAction.equals("read"))
		{
			enterMiddleWare();
			try	
			{
				szFilePath = new File(szFilePath).getCanonicalPath();
			}
			catch (IOException e)
			{
			}
			finally
			{
				leaveMiddleWare();
			}
			
			return checkFilePermissionInMountPoint(szFilePath, bIsAbsolute);
		}
		else
		{
			return false;
		}
	}

	/**
	 * Allows reading any single property except the three storage-root properties and the "*"
	 * wildcard; actions other than exactly "read", such as "read,write", are refused.
	 */
	private boolean checkUnsignedPropertyPermission(String szPropertyName, String szPropertyAction)
	{
		if (szPropertyAction.equals("read") && ((!szPropertyName.equals("dvb.persistent.root")) && (!szPropertyName.equals("bluray.bindingunit.root")) && (!szPropertyName.equals("bluray.vfs.root"))
				&& (!szPropertyName.equals("*"))))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Only "access" and "getServiceContentHandlers" with the action "own" pass for unsigned code.
	 */
	private boolean checkUnsignedServiceContextPermission(String szPermName, String szPermAction)
	{
		if (szPermName.equals("getServiceContentHandlers") && szPermAction.equals("own"))
		{
			return true;
		}
		else if (szPermName.equals("access") && szPermAction.equals("own"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Checks only property and service-context permissions and returns silently for all other
	 * types, leaving those to the per-type checks in checkPermissionImp.
	 */
	private void signedJarPermission(Permission perm)
	{
		String szPermName = perm.getName();
		String szPermAction = perm.getActions();

		if (perm instanceof PropertyPermission)
		{
			boolean bUnsignedPermit = checkUnsignedPropertyPermission(szPermName, szPermAction);

			if (false == bUnsignedPermit)
			{
				// Signed apps may also read the three storage-root properties; reading "*" and any
				// write throw.
				if ((szPermName.equals("dvb.persistent.root") || szPermName.equals("bluray.vfs.root") || szPermName.equals("bluray.bindingunit.root")) && szPermAction.equals("read"))
				{
					return;
				}

				throw new SecurityException();
			}
		}
		else if (perm instanceof ServiceContextPermission)
		{
			// Names are limited to a fixed set and actions to "own" or "*". Pairs allowed for
			// unsigned code pass, other "own" requests need title selection when a context exists,
			// and a "*" action always ends in the throw below.
			if ((szPermName.equals("access")) || (szPermName.equals("create")) || (szPermName.equals("destroy")) || (szPermName.equals("getServiceContentHandlers"))
					|| (szPermName.equals("stop")) || (szPermName.equals("*")))
			{
				if (!(szPermAction.equals("own") || szPermAction.equals("*")))
				{
					throw new SecurityException();
				}

				boolean bUnsignedPermit = checkUnsignedServiceContextPermission(szPermName, szPermAction);
				if (bUnsignedPermit)
				{
					return;
				}

				MainXletContext oMain = MainXletContext.getCurrentContext();

				if (szPermAction.equals("own"))
				{
					if (null != oMain)
					{
						if (false == oMain.getPRFInfo().m_bCanSelectTitle)
						{
							throw new SecurityException();
						}
					}
					return;
				}

				throw new SecurityException();
			}
			else
			{
				throw new SecurityException();
			}
		}
	}

	/**
	 * Everything not explicitly allowed reaches the final throw. Allowed are property reads via
	 * checkUnsignedPropertyPermission, file reads via checkUnsignedFilePermission and the two
	 * service-context pairs.
	 */
	private void unsignedJarPermission(Permission perm)
	{
		String szPermName = perm.getName();
		String szPermAction = perm.getActions();

		if (perm instanceof PropertyPermission)
		{
			boolean bUnsignedPermit = checkUnsignedPropertyPermission(szPermName, szPermAction);
			if (bUnsignedPermit)
				return;
		}
		// Unsigned applications may read files in their application
		// directory and mount points.
		else if (perm instanceof FilePermission)
		{
			boolean bUnsignedPermit = checkUnsignedFilePermission(szPermName, szPermAction);
			if (bUnsignedPermit)
				return;
		}
		else if (perm instanceof ServiceContextPermission)
		{
			if ((szPermName.equals("access")) || (szPermName.equals("create")) || (szPermName.equals("destroy")) || (szPermName.equals("getServiceContentHandlers"))
					|| (szPermName.equals("stop")) || (szPermName.equals("*")))
			{
				if (!(szPermAction.equals("own") || szPermAction.equals("*")))
				{
					throw new SecurityException();
				}

				boolean bUnsignedPermit = checkUnsignedServiceContextPermission(szPermName, szPermAction);
				if (bUnsignedPermit)
				{
					return;
				}
			}
		}

		throw new SecurityException();
	}

	public static boolean getAACSOnlineCapability()
	{
		return AACSOnlineCapability;
	}

	public static int getCertifiedNetworkConnection()
	{
		return CertifiedNetworkConnection;
	}

	/**
	 * Maps a result code to the online capability and to the network state consulted by the
	 * RCPermission and SocketPermission checks. DEFAULT_CASE and unknown codes clear the
	 * capability but keep the previous network state.
	 */
	public void setOnlineCap(int result)
	{
		switch (result)
		{
			case ONLINEFILE_EIXST_VERIFICATION_VALID_NOTREVOKED: {
				AACSOnlineCapability = true;
				CertifiedNetworkConnection = NETWORK_PERMISSION_PERMITTED;
				break;
			}

			case ONLINEFILE_EIXST_VERIFICATION_VALID_REVOKED: // fall through
			case ONLINEFILE_EIXST_VERIFICATION_INVALID: {
				AACSOnlineCapability = false;
				CertifiedNetworkConnection = NETWORK_PERMISSION_CASE1;
				break;
			}

			case ONLINEFILE_NONEIXST_TIMESTAMP_EXIST: {
				AACSOnlineCapability = false;
				CertifiedNetworkConnection = NETWORK_PERMISSION_CASE2;
				break;
			}

			// With no online file but this timestamp result, the network counts as permitted while
			// the online capability stays false.
			case ONLINEFILE_NONEIXST_TIMESTAMP_RESERVED: {
				AACSOnlineCapability = false;
				CertifiedNetworkConnection = NETWORK_PERMISSION_PERMITTED;
				break;
			}

			case DEFAULT_CASE: // fall through
			default: {
				AACSOnlineCapability = false;
				break;
			}
		}
	}

	/**
	 * Looks up the four non-public FileAttributes methods once and opens them with setAccessible
	 * inside doPrivileged; a missing method prints its stack trace and leaves its field null.
	 */
	static
	{
		m_getOwner =(Method) AccessController.doPrivileged(new PrivilegedAction() 
		{
	        public Object run() 
	        {
	        	try
	        	{
	        		Method m = FileAttributes.class.getDeclaredMethod("getOwner");
	        		m.setAccessible(true);
	        		return m;
				}
				catch (NoSuchMethodException e)
				{
					e.printStackTrace();
				}
				return null;
	        }
		});
		
		m_setOwner =(Method) AccessController.doPrivileged(new PrivilegedAction() 
		{
	        public Object run() 
	        {
	        	try
	        	{
	        		Method m = FileAttributes.class.getDeclaredMethod("setOwner", 
                    		new Class[] { AppID.class });
	        		m.setAccessible(true);
	        		return m;
				}
				catch (NoSuchMethodException e)
				{
					e.printStackTrace();
				}
				return null;
	        }
		});
		m_getFileAttributes2 =(Method) AccessController.doPrivileged(new PrivilegedAction() 
		{
	        public Object run() 
	        {
	        	try
	        	{
	        		Method m = FileAttributes.class.getDeclaredMethod("getFileAttributes2", 
                    		new Class[] { String.class });
	        		m.setAccessible(true);
	        		return m;
				}
				catch (NoSuchMethodException e)
				{
					e.printStackTrace();
				}
				return null;
	        }
		});
		
		m_setFileAttributes2 =(Method) AccessController.doPrivileged(new PrivilegedAction() 
		{
	        public Object run() 
	        {
	        	try
	        	{
	        		Method m = FileAttributes.class.getDeclaredMethod("setFileAttributes2", 
                    		new Class[] { String.class, FileAttributes.class });
	        		m.setAccessible(true);
	        		return m;
				}
				catch (NoSuchMethodException e)
				{
					e.printStackTrace();
				}
				return null;
	        }
		});
	}
}
