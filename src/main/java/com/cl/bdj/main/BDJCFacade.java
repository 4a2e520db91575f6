/*
 * Serves as the static entry point through which a caller drives the BD-J runtime with numbered
 * commands whose parameters are read through toString(). executeCommand runs most commands at once
 * against the app manager, security, VFS and proxy settings. Commands 6, 7, 9 and 21 are wrapped
 * in a NavSystemEvent and posted to BDJEventQueue to run later, and command 8 becomes a
 * StatusEvent delivered to active apps. initBDJ must run first: it builds the root scene, grabs
 * the toolkit image cache by reflection and sets the DEBUG flag used throughout. The static state
 * shared here is DEBUG, that image cache and the last disc ID, which limits the online-capability
 * check to once per disc.
 */
package com.cl.bdj.main;

import com.cl.bdj.appmanager.BDJAppManager;
import com.cl.bdj.appmanager.BDJResourceRegistry;
import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.event.BDJEventQueue;
import com.cl.bdj.event.BDJSystemEventObject;
import com.cl.bdj.event.BDJUserEventObject;
import com.cl.bdj.event.EventManager;
import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.helper.BDJMessageHelper;
import com.cl.bdj.helper.BDJPlaneControlHelper;
import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.helper.BDJVFSHelper;
import com.cl.bdj.helper.CUtil;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.media.PlayerManager;
import com.cl.bdj.security.BDJSecurityManager;
import com.cl.bdj.security.BDJSecurityUtil;
import com.cl.bdj.security.OnlineCRL;
import com.cl.bdj.security.OnlineCertificate;
import com.cl.bdj.security.OnlineSignature;
import com.cl.bdj.titleinfo.DiscManagerImp;
import com.cl.bdj.titleinfo.SIManagerImp;
import com.cl.bdj.ui.helper.HDeviceConfigurationHelper;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.DiscFontManager;
import com.cl.bdj.util.GlobalSettingsImp;

import java.awt.BDJBackdoor;
import java.awt.BDRootScene;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Vector;

import org.bluray.bdplus.StatusListener;
import org.bluray.ti.DiscManager;

import sun.awt.SunToolkit;
import sun.misc.SoftCache;
import sun.misc.ThreadControl;
import sun.misc.ThreadRegistry;

public final class BDJCFacade
{
    /**
     * Stays false until initBDJ overwrites it with RegistryHelper.isDebugLogEnabled(). It gates
     * the trace lines here and inside NavSystemEvent.callEvent.
     */
    private static boolean DEBUG = false;
    
    /**
     * Holds the toolkit's own image cache, captured by initialReflections. It stays null if
     * initBDJ has not run or the reflection failed; clearImageCache then catches and prints the
     * resulting exception.
     */
    private static SoftCache imgCache  = null;
    
    /**
     * Disc ID for which checkOnlineCapability last ran. A title start on the same disc returns
     * early, so the capability is recomputed only after the disc ID changes.
     */
    private static String LastDiscID = "";
    
    /**
     * Returns 0 except for command 4 (active app count), 11 (message result), 22 (0 or -1) and 23
     * (alive thread count). Unknown numbers fall through and return 0. A missing parameter throws
     * ArrayIndexOutOfBoundsException, and non-numeric text throws NumberFormatException; neither
     * is caught here.
     */
    public static int executeCommand(int nCommandID, Object[] objParams)
    {
        int hr = 0;
        switch (nCommandID)
        {
            case 0:
                initBDJ();
                break;
            
            case 1:
                if (DEBUG)
                    BDJTrace.info("Execute exitAll()");
                exitAll();
                if (DEBUG)
                    BDJTrace.info("Execute exitAll(), end");
                break;
            
            case 2:
                if (DEBUG)
                    BDJTrace.info("Execute exitDisc()");
                exitDisc();
                if (DEBUG)
                    BDJTrace.info("Execute exitDisc(), end");
                break;
            
            case 3:
                if (DEBUG)
                    BDJTrace.info("Execute exitTitle()");
                // objParams[0] is the number of the title that comes next; the app manager
                // receives it as it tears down the current title.
                exitTitle(Integer.parseInt(objParams[0].toString()));
                if (DEBUG)
                    BDJTrace.info("Execute exitTitle(), end");
                break;
            
            case 4:
                hr = BDJAppManager.getInstance().getActiveAppCount();
                break;
            
            case 5:
                if (DEBUG)
                    BDJTrace.info("Execute initTitle()");
                // Flags are true only when the text parses to exactly 1: "1" gives true, while "0"
                // or "2" give false.
                initTitle(Integer.parseInt(objParams[0].toString()),
                          1 == Integer.parseInt(objParams[1].toString()),
                          objParams[2].toString(),
                          1 == Integer.parseInt(objParams[3].toString()));
                if (DEBUG)
                    BDJTrace.info("Execute initTitle(), end");
                break;
            
            // put following commands to the queue and process them in background.
            case 6:
            case 7:
            case 9:
            case 21:
                // These are queued rather than run here, so executeCommand returns 0 at once
                // without waiting. NavSystemEvent.callEvent performs them when the queue
                // dispatches the event.
                BDJEventQueue.postSystemEvent(new NavSystemEvent(nCommandID, objParams));
                break;
            
            case 8:
                // The status value is parsed now and captured in the StatusEvent; the listeners
                // receive it when the event is delivered.
                BDJAppManager.getInstance().postEventToActiveApps(new StatusEvent(Integer.parseInt(objParams[0].toString())), -1L);
                break;
            
            case 10:
                if (DEBUG)
                    BDJTrace.info("Execute resumeApps()");
                BDJAppManager.getInstance().resumeApps();
                if (DEBUG)
                    BDJTrace.info("Execute resumeApps(), end");
                break;
            
            case 11:
                // Parameters are message name, parameter, string, x and y. The result is -1 when a
                // mouse message is dropped, otherwise whatever EventManager returns.
                hr = sendMessageHelper(objParams[0].toString(), objParams[1].toString(), objParams[2].toString(),
                        Integer.parseInt(objParams[3].toString()), Integer.parseInt(objParams[4].toString()));
                break;
            
            case 12:
                if (DEBUG)
                    BDJTrace.info("Execute initRootCerts()");
                BDJAppManager.getInstance().initRootCerts();
                if (DEBUG)
                    BDJTrace.info("Execute initRootCerts(), end");
                break;
            
            case 13:
                if (DEBUG)
                    BDJTrace.info("Execute suspendApps()");
                BDJAppManager.getInstance().suspendApps();
                if (DEBUG)
                    BDJTrace.info("Execute suspendApps(), end");
                break;
            
            case 14:
                BDJAppManager.setCurrentNativeContextID(Long.parseLong(objParams[0].toString()));
                break;
                        
            case 15:
                // The ID is parsed as a long and then narrowed to int, which keeps only the low 32
                // bits; for example, 4294967297 becomes 1.
                PlayerManager.getInstance().receiveEvent( (int)Long.parseLong( objParams[0].toString() ), objParams[1].toString(), objParams[2].toString() );
                break;
                
            case 16:
            {
                int nState = Integer.parseInt( objParams[0].toString() );
                // The state is stored for every value. Only state 1 rebuilds the file-checking
                // list and refreshes service info on a separate thread, so the caller is not
                // blocked by the refresh.
                BDJVFSHelper.getInstance().setVFSState( nState );
                if( 1 == nState )
                {
                    BDJSecurityUtil.initFileCheckingList();
                    Thread t = new Thread( new Runnable()
                                          {
                                            public void run()
                                            {
                                                SIManagerImp.updateServiceInfo();                                                
                                            }
                                          }, "Updating ServiceInfo ..." );
                    // Non-daemon, so the JVM cannot exit in the middle of the service-info update.
                    t.setDaemon( false );
                    t.start();
                }
                
            }
                break;
                
            case 17:
            {
                // These are the standard java.net proxy properties; they affect only connections
                // opened after they are set. Commands 18 and 19 do the same for HTTPS and SOCKS.
                System.setProperty("http.proxyHost", objParams[0].toString());
                System.setProperty("http.proxyPort", objParams[1].toString());
            }
                break;
                
            case 18:
            {
                System.setProperty("https.proxyHost", objParams[0].toString());
                System.setProperty("https.proxyPort", objParams[1].toString());
            }
                break;
            
            case 19:
            {
                System.setProperty("socksProxyHost", objParams[0].toString());
                System.setProperty("socksProxyPort", objParams[1].toString());
            }
                break;
            
            case 20:
                // The cache is cleared only when no application is active. Otherwise this command
                // does nothing and returns 0.
                if (0 == BDJAppManager.getInstance().getActiveAppCount())
                    clearImageCache();
                break;
            
            case 22:
                
                // A result of 0 means the BUMF verified. The file-checking map reload is requested
                // with true only in that case, and the command reports 0 or -1 directly instead of
                // going through hr.
                int result = BDJVFSHelper.getInstance().VerifyBUMF( objParams[0].toString(), objParams[1].toString() );
                if( RegistryHelper.isTraceVFSManager() )
                    BDJTrace.info( "VerifyBUMF = " + result );
                BDJSecurityUtil.requestReloadFileCheckingMap( 0 == result );
                
                return 0 == result ? 0 : -1;
                
            case 23:
                // Returns the number of threads still alive, or -1 if the registry could not be
                // read. Any nonzero value leaves the root scene and resource registry in place.
                return exitBDJ(); 
        }
        return hr;
    }

    private BDJCFacade()
    {
    }

    /**
     * Synchronized, so concurrent calls run one at a time. The root scene is created and packed
     * before the app manager initializes. The VFS storage root is set up before the security
     * manager's storage roots and the root certificates.
     */
    public static synchronized void initBDJ()
    {
        BDRootScene.create();
        BDRootScene.getInstance().pack();

        initialReflections();
        
        BDJAppManager.initialize();
        
        new BDJBackdoor();
        
        BDJVFSHelper.getInstance().initStorageRoot();
        BDJSecurityManager.initialStorageRoots();
        BDJAppManager.getInstance().initRootCerts();
        
        // Assigns DEBUG and returns when debug logging is off. The memory monitor therefore starts
        // only when both debug logging and free-memory monitoring are enabled.
        if( !(DEBUG = RegistryHelper.isDebugLogEnabled()) )
            return;

        if( RegistryHelper.isMonitorFreeMemory() )
        {
            Thread t = new Thread( new Runnable()
                                  {
                                      public void run()
                                      {
                                          // Logs free memory once a second for the life of the
                                          // process. The thread is non-daemon and has no exit
                                          // condition.
                                          while (true)
                                          {
                                              BDJTrace.info( "Current Free Mem = " + Runtime.getRuntime().freeMemory() + "\n" );
                                              try
                                              {
                                                   Thread.sleep(1000);
                                              } catch (InterruptedException e)
                                              {
                                              }
                                          }
                                      }
                                  },"MemMonitor");
            t.setDaemon(false);
            t.start();
        }
    }
    
    public static void initNativeLib(String szLibName)
    {
        // System.load expects an absolute path to the native library file.
        System.load(szLibName);
    }
            
	public static X509Certificate[] loadCertificateFile()
    {
        return BDJAppManager.loadCertificateFile();
    }

    public static void setJavaRootPath(String szPath)
    {
        GlobalSettingsImp.setJavaRootPath(szPath);
    }
    
    /**
     * Sets the security manager's online capability from the disc type and the online certificate
     * files under storage root 1. Only the four disc types tested below reach the file checks, and
     * the network notice at the end runs on every path that gets past the early return.
     */
    private static void checkOnlineCapability()
    {
        String        curDiscID = BDJTitleInfoHelper.getCurrentDiscIdFromC();
        if( LastDiscID.equals( curDiscID ) )
            return;
        
        LastDiscID = curDiscID;
        
        int discType = BDJVFSHelper.getInstance().getDiscType();
        // Only these four disc types go through certificate checks. Any other type gets
        // DEFAULT_CASE directly.
        if( 65536 != discType && 131072 != discType 
            && 64 != discType && 16384 != discType )
        {
            BDJSecurityManager.getInstance().setOnlineCap( BDJSecurityManager.DEFAULT_CASE );
        }
        else
        {
            // If storage root 1 is not yet known, the storage roots are initialized on demand and
            // the root is queried again.
            String       vfsRoot = BDJVFSHelper.getInstance().getStorageRoot( 1 );
            if( null == vfsRoot )
            {
                BDJVFSHelper.getInstance().initStorageRoot();
                BDJSecurityManager.initialStorageRoots();
                vfsRoot = BDJVFSHelper.getInstance().getStorageRoot( 1 );
            }
            // Normalizes the root so the file names can be appended directly; for example, "root"
            // becomes "root/".
            if( !vfsRoot.endsWith( "/" ) )
                vfsRoot += "/";
            File[]       files = new File[] {    new File( vfsRoot + "CERTIFICATE/online.crt" ),
	                                             new File( vfsRoot + "CERTIFICATE/online.sig" ),
	                                             new File( vfsRoot + "CERTIFICATE/online.crl" ),
	                                             new File( vfsRoot + "CERTIFICATE/app.discroot.crt" )
                                             };
            // Each file falls back to its BACKUP copy on its own, so primary and BACKUP files can
            // end up mixed.
            if( !files[0].exists() )
                files[0] = new File( vfsRoot + "CERTIFICATE/BACKUP/online.crt" );
            if( !files[1].exists() )
                files[1] = new File( vfsRoot + "CERTIFICATE/BACKUP/online.sig" );
            if( !files[2].exists() )
                files[2] = new File( vfsRoot + "CERTIFICATE/BACKUP/online.crl" );
            if( !files[3].exists() )
                files[3] = new File( vfsRoot + "CERTIFICATE/BACKUP/app.discroot.crt" );
                
            // The certificate, signature and CRL all being absent is treated apart from a failed
            // verification. The timestamp reservation then chooses the capability.
            if( !files[0].exists() && !files[1].exists() && !files[2].exists() )
            {
                if( BDJMessageHelper.getInstance().isTimeStampReserved() )
                    BDJSecurityManager.getInstance().setOnlineCap( BDJSecurityManager.ONLINEFILE_NONEIXST_TIMESTAMP_RESERVED );
                else
                    BDJSecurityManager.getInstance().setOnlineCap( BDJSecurityManager.ONLINEFILE_NONEIXST_TIMESTAMP_EXIST );
            }
            else
            {
                try
                {
    	            // readCertificateFiles repeats its own primary-then-BACKUP lookup and returns
    	            // null when neither copy is readable. Any exception that results lands in the
    	            // catch below as an invalid verification.
    	            OnlineCertificate   cert = new OnlineCertificate( readCertificateFiles( "online.crt" ) );
    	            OnlineSignature     sig = new OnlineSignature( readCertificateFiles( "online.sig" ) );
    	            
    	            // Both checks must pass. The signature is checked against the bytes of
    	            // app.discroot.crt and the certificate owner's public key. Because &&
    	            // short-circuits, the signature is never verified when the certificate check
    	            // fails.
    	            if( cert.verify() && sig.verify( readCertificateFiles( "app.discroot.crt" ), cert.getOwnerPublicKey() ) )
    	            {
    	                // OnlineCRL receives the cached copy under the CRL cache path and the disc
    	                // copy. files[2] may be the BACKUP path, or a path to a file that does not
    	                // exist.
    	                File storedCRLFile = new File( getCRLCachePath(), "online.crl" );
    	                File discCRLFile = files[2];
    	                OnlineCRL latestCRL = new OnlineCRL( storedCRLFile, discCRLFile );
    	                // Revocation is decided by the certificate owner's ID.
    	                if( !latestCRL.isRevoked( cert.getOwnerID() ) )
                        {
                            BDJSecurityManager.getInstance().setOnlineCap( BDJSecurityManager.ONLINEFILE_EIXST_VERIFICATION_VALID_NOTREVOKED );
                        }
    	                else
                        {
                            BDJSecurityManager.getInstance().setOnlineCap( BDJSecurityManager.ONLINEFILE_EIXST_VERIFICATION_VALID_REVOKED );
                        }
    	            }
    	            else
                    {
                        BDJSecurityManager.getInstance().setOnlineCap( BDJSecurityManager.ONLINEFILE_EIXST_VERIFICATION_INVALID );
                    }
                }
                catch( Exception e )
                {
                    BDJTrace.printStack( e.getStackTrace() );
                    BDJSecurityManager.getInstance().setOnlineCap( BDJSecurityManager.ONLINEFILE_EIXST_VERIFICATION_INVALID );
                }		            
            }
        }
        
        // UserApproveNetwork is set by command 21 through NavSystemEvent. Without that approval, a
        // CASE1 or CASE2 certified connection triggers the invalid-certificate notice.
        if( ((BDJSecurityManager.getCertifiedNetworkConnection() == BDJSecurityManager.NETWORK_PERMISSION_CASE1)
            ||(BDJSecurityManager.getCertifiedNetworkConnection() == BDJSecurityManager.NETWORK_PERMISSION_CASE2) )
            && !BDJSecurityManager.UserApproveNetwork )
        {
            BDJTitleInfoHelper.notifyInvalidOnlineCertificate();
        }		                
    }

    private static final void clearImageCache()
    {
        // imgCache is null if initialReflections failed or initBDJ never ran. The resulting
        // exception is printed and nothing is cleared.
        try
		{
		    imgCache.clear();
		} catch (Exception e)
		{
		    e.printStackTrace();
		}
	}
    
    private static void copyFileTo(File fromFile, File toFile)
    {
        try
        {
            // Sizes one buffer from available() and copies it with a single read and write; any
            // exception is printed and the copy stops at that point.
            FileInputStream  is = new FileInputStream(fromFile);
            FileOutputStream  os = new FileOutputStream(toFile);
            byte[]  buffer = new byte[ is.available() ];
            is.read( buffer );
            os.write( buffer );
            is.close();
            os.close();
        } 
        catch (Exception e)
        {
            e.printStackTrace();
        }
    } 

    /**
     * All apps are exited first. Then the leftover count is checked, SI and fonts are released,
     * the offset sequence ID is reset and the image cache is cleared.
     */
    private static void exitAll()
    {
        if( RegistryHelper.isMonitorFreeMemory() )
            BDJTrace.info( "[Start - exitAll] - Current Free Mem = " + Runtime.getRuntime().freeMemory() + "\n" );
        BDJAppManager.getInstance().exitAll();
        if( RegistryHelper.isMonitorFreeMemory() )
            BDJTrace.info( "[End - exitAll] - Current Free Mem = " + Runtime.getRuntime().freeMemory() + "\n" );
        
        BDJTrace.info( "end exitAll(), clear Image Cache" );
        if (0 != BDJAppManager.getInstance().getActiveAppCount())
        {
            // Surviving apps are only logged as an error; the rest of the cleanup still runs.
            BDJTrace.error("There are " + BDJAppManager.getInstance().getActiveAppCount() + " active apps, should all die after exitAll()");
        }
        SIManagerImp.release();

        // Restore to basic font.
        DiscFontManager.release();
        
        // reset the graphics offset sequence id
        BDJMediaControlHelper.getInstance().setGraphicsOffsetSequenceId(0xFF);
        clearImageCache();
    }
    
    private static int exitBDJ()
    {
        // Scene and resource teardown happen only when every registered user thread has stopped.
        int aliveNum = stopAllUserThreads();
        
        if( 0 != aliveNum )
        {
            return aliveNum;
        }
        
        BDRootScene.destroy();
        BDJResourceRegistry.dispose();
        
        return aliveNum;
    }

    private static void exitDisc()
    {
        // The presentation-change notice goes out before any plane or app is touched.
        BDJAppManager.getInstance().notifyPresentationChanged();
        
        // Planes 3 and 2 are made inactive only when a disc-unbound app exists.
        if( true == BDJAppManager.getInstance().hasDiscUnboundApp() )
        {
            // inactivate planes before exiting the disc.
            BDJPlaneControlHelper.inactivatePlane( 3 );
            BDJPlaneControlHelper.inactivatePlane( 2 );
        }
        BDJAppManager.getInstance().exitDisc();
        // If apps are still active, the image cache is cleared. If none remain, the offset
        // sequence ID is set back to 0xFF, the value exitAll also uses.
        if (0 != BDJAppManager.getInstance().getActiveAppCount())
        {
            clearImageCache();
        }
        else // no unfinished apps, restore to default
        {
            // reset the graphics offset sequence id
            BDJMediaControlHelper.getInstance().setGraphicsOffsetSequenceId(0xFF);
        }
        // restore to basic font.
        DiscFontManager.release();        
    }

    /**
     * Delegates the title exit to the app manager, optionally logging free memory before and
     * after. It clears the image cache only when some app remains active afterwards.
     */
    private static void exitTitle(int nextTitleNumber)
    {
        if( RegistryHelper.isMonitorFreeMemory() )
            BDJTrace.info( "[Start - exitTitle] - Current Free Mem = " + Runtime.getRuntime().freeMemory() + "\n" );
        
        BDJAppManager.getInstance().exitTitle(nextTitleNumber);
            
        if( RegistryHelper.isMonitorFreeMemory() )
            BDJTrace.info( "[End - exitTitle] - Current Free Mem = " + Runtime.getRuntime().freeMemory() + "\n" );
        
        if (0 != BDJAppManager.getInstance().getActiveAppCount())
        {
            clearImageCache();
        }
    }
    
    private static String getCRLCachePath()
    {
        return CUtil.getCRLCachePath();
    }                

    private static final void initialReflections()
    {
        // Runs privileged because setAccessible needs permission when a security manager is
        // installed. If the field lookup fails, f is null and f.get throws, which the catch below
        // prints, leaving imgCache null.
        Field f = (Field) AccessController.doPrivileged(new PrivilegedAction()
        {
            public Object run()
            {
                try
                {
                    Field f = SunToolkit.class.getDeclaredField("imgCache");
                    f.setAccessible(true);
                    return f;
                } catch (SecurityException e)
                {
                    e.printStackTrace();
                } catch (NoSuchFieldException e)
                {
                    e.printStackTrace();
                }
                return null;
            }
        });
        
        try
		{
		    imgCache = (SoftCache)f.get(Toolkit.getDefaultToolkit());
		} catch (Exception e)
		{
		    e.printStackTrace();
		}
    }

    private static void initTitle(int titleNumber, boolean restartApp, String defaultFontName, boolean isChangeFromHDMV)
    {
        // The root scene is reconfigured for the new title before the online check and the app
        // manager's title start.
        BDRootScene.getInstance().updateConfiguration(titleNumber);
        try
        {
            // Any failure in the online-capability check is only logged, so the title still
            // starts.
            checkOnlineCapability();
        }
        catch( Exception e )
        {
            BDJTrace.info( "Why exception <" + e + ">occurs!" );
        }
        
        if (RegistryHelper.isMonitorFreeMemory())
            BDJTrace.info("[Start - initTitle] - Current Free Mem = " + Runtime.getRuntime().freeMemory() + "\n");
        
        BDJAppManager.getInstance().initTitle( titleNumber, restartApp, defaultFontName, isChangeFromHDMV );

        if (RegistryHelper.isMonitorFreeMemory())
            BDJTrace.info("[End - initTitle] - Current Free Mem = " + Runtime.getRuntime().freeMemory() + "\n");
    }

    private static void notifyResolutionChange( int resX, int resY, int aspectX, int aspectY )
    {
        // ignore an empty resolution
        if( 0 == resX || 0 == resY ) 
            return;
        // Output mode is passed as 2 when the plane helper reports 3D output, and 0 otherwise.
        int outputMode = BDJPlaneControlHelper.is3DOutputMode() ? 2 : 0;
        HDeviceConfigurationHelper.handleHDeviceConfigChange( resX, resY, aspectX, aspectY, outputMode );
    }
    
    /**
     * Reads a whole file from CERTIFICATE/ under storage root 1, or from CERTIFICATE/BACKUP/ if
     * the primary read fails. It returns null when both reads fail. For example, if online.sig is
     * missing from CERTIFICATE/ but present in BACKUP/, the BACKUP bytes are returned.
     */
    private static final byte[] readCertificateFiles( String filename )
    {
        String  vfsRoot = BDJVFSHelper.getInstance().getStorageRoot( 1 );
        if( null == vfsRoot )
        {
            BDJVFSHelper.getInstance().initStorageRoot();
            BDJSecurityManager.initialStorageRoots();
            vfsRoot = BDJVFSHelper.getInstance().getStorageRoot( 1 );
        }
        if( !vfsRoot.endsWith( "/" ) )
            vfsRoot += "/";
        vfsRoot += "CERTIFICATE/";

        byte[]  data = null;            
        try
        {
	        FileInputStream  is = new FileInputStream( vfsRoot + filename );
	        
	        data = new byte[ is.available() ];
	        is.read( data );
	        is.close();
	    } 
        catch (Exception e)
        {
            // do nothing.
        }
	    
        if( null == data )
        {
            try
            {
                // vfsRoot already ends in "CERTIFICATE/", so this builds the "CERTIFICATE/BACKUP/"
                // path.
                vfsRoot += "BACKUP/";
                FileInputStream  is = new FileInputStream( vfsRoot + filename );
                
                data = new byte[ is.available() ];
                is.read( data );
                is.close();
            } 
            catch (Exception e)
            {
                // do nothing.
            }
        }
        return data;
	}

    private static int sendMessageHelper(String msg, String param, String str, int nX, int nY)
    {
        boolean trace = RegistryHelper.isTraceKeyEvent();

        // Drop mouse events when no application listens for them
        boolean isAppSupportMouse = BDJResourceRegistry.hasMouseListener();
        // Any message whose name contains "MOUSE" is dropped with -1 when no mouse listener is
        // registered.
        if ( !isAppSupportMouse && (-1 != msg.indexOf("MOUSE")) )
        {
        	if (trace)
        		BDJTrace.info("Title# " + BDJTitleInfoHelper.getCurrentTitleNumberFromC() + ", Application support MouseEvent = " + isAppSupportMouse);
        	return -1;
        }

        // MOUSE MOVE messages are still sent; only their trace lines are suppressed.
        if (msg.equals("MOUSE MOVE")) // too noisy
            trace = false;

        if (trace)
            BDJTrace.info("start send event, " + msg + "," + param + "," + nX + "," + nY);

        int result = EventManager.getInstance().sendMessageHelper(msg, param, str, nX, nY);

        if (trace)
            BDJTrace.info("end send event");
        return result;
    }

    /**
     * Stops every non-daemon thread registered in sun.misc.ThreadRegistry except the calling one.
     * Returns how many are still alive afterwards, or -1 if the registry fields could not be read.
     * If the registry class itself is missing, NoClassDefFoundError is thrown, which is not caught
     * here.
     */
    private static int stopAllUserThreads()
    {
        // sun.misc.ThreadRegistry keeps the registered threads in 'threadList', guarded by 'staticLock'.
        Field f = null;
        Vector threadList = null;
        Object staticLock = null;
        
        try
        {
            f = ThreadRegistry.class.getDeclaredField("threadList");
            f.setAccessible(true);
            threadList = (Vector)f.get(null);
            
            f = ThreadRegistry.class.getDeclaredField("staticLock");
            f.setAccessible(true);
            staticLock = f.get(null);

        } 
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        } 
        catch (SecurityException e)
        {
            e.printStackTrace();
        } 
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        
        if( null == threadList || null == staticLock )
            return -1;
        
        int aliveNum = 0;
        Thread current = Thread.currentThread();
        Vector threads;
        int    i;
        
        // The registry list is copied under its own lock, so the registry can change while the
        // stopped threads are being joined afterwards.
        synchronized (staticLock)
        {
            // Weak references for all of the threads we're gonna stop.
            threads = new Vector(threadList.size());
            for(i = 0; i < threadList.size(); i++)
            {
                Thread t = (Thread)threadList.elementAt(i);
                // Weak references keep the snapshot from holding threads alive; a thread already
                // collected yields null and is skipped.
                WeakReference r = new WeakReference(t);
                threads.addElement(r);
            }
        }
        
        // count the threads that are still alive after being stopped.
        for( i = 0; i < threads.size(); i++ )
        {
            final Thread t = (Thread)((WeakReference)threads.elementAt(i)).get();
            // The calling thread, daemon threads and threads already finished are skipped and are
            // not counted.
            if( t != null && t != current && !t.isDaemon() && t.isAlive() )
            {
                AccessController.doPrivileged(new PrivilegedAction()
                {
                    public Object run()
                    {
                        try
                        {
                            // Gives the thread up to one second to finish by itself, then stops it
                            // and waits up to one more second. Each stubborn thread therefore
                            // costs about two seconds.
                            t.join(1000);
                            ThreadControl.stop(t);
                            t.join(1000);
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
                
                // A thread still alive after the second join is counted as a failure and adds one
                // to the return value.
                if( t.isAlive() )
                {
                    BDJTrace.info( "Failed to stop the thread " + t );
                    aliveNum++;
                }
            }
        }
        return aliveNum;
    }
    
    // ======================= system events =========================
    private static final class NavSystemEvent implements BDJSystemEventObject
    {
        /**
         * Command number copied from executeCommand; only 6, 7, 9 and 21 have a case in callEvent.
         */
        private final int m_Command;
        
        /**
         * Raw parameters from executeCommand, read by callEvent and set to null by release.
         */
        private Object[] m_Args = null;
        
        public NavSystemEvent( int command, Object[] args )
        {
            m_Command = command;
            m_Args  = args;
        }
        
        /**
         * Runs when BDJEventQueue dispatches the event. The parameters are parsed only now, so a
         * bad value throws here and not in executeCommand.
         */
        public void callEvent()
        {
            switch (m_Command)
            {
                case 6:
                    BDJTrace.trace(m_Args[0].toString());
                    break;
                
                case 7:
                    {
                        if (DEBUG)
                            BDJTrace.info("Execute notifyDiscChange()");
                        // The disc-change message goes to the app manager first, then to the disc
                        // manager, and the image cache is cleared last.
                        int nDiscChangeMsg = Integer.parseInt(m_Args[0].toString());
                        BDJAppManager.getInstance().notifyDiscChange(nDiscChangeMsg);
                        ((DiscManagerImp)DiscManager.getDiscManager()).notifyDiscChange(nDiscChangeMsg);
                        clearImageCache();
                        if (DEBUG)
                            BDJTrace.info("Execute notifyDiscChange(), end");
                        break;
                    }
                
                case 9:
                    {
                        int resX = Integer.parseInt(m_Args[0].toString());
                        int resY = Integer.parseInt(m_Args[1].toString());
                        int aspectX = Integer.parseInt(m_Args[2].toString());
                        int aspectY = Integer.parseInt(m_Args[3].toString());
                        if (DEBUG)
                            BDJTrace.info("Execute notifyResolutionChange(), resX:" + resX + ", resY:" + resY);
                        // notifyResolutionChange ignores the event when either resolution value is
                        // 0.
                        notifyResolutionChange( resX, resY, aspectX, aspectY );
                        
                        if (DEBUG)
                            BDJTrace.info("Execute notifyResolutionChange(), end");
                    }
                    break;

                case 21:
                    // True only when the parameter is exactly 1. The flag is read by
                    // checkOnlineCapability on the next disc change.
                    BDJSecurityManager.UserApproveNetwork = (1 == Integer.parseInt(m_Args[0].toString()));
                    break;
                    
                default:
                    break;                    
            }
        }
        
        public void release()
        {
            // Drops the reference to the parameters once the queue is done with the event.
            m_Args = null;
        }
    }
    
    // ======================= user events ===========================
    private static final class StatusEvent implements BDJUserEventObject
    {
        /**
         * Status value delivered unchanged to each listener.
         */
        private final int     m_data;

        public StatusEvent(int data)
        {
            this.m_data = data;
        }

        public void callEvent()
        {
            // The current context is looked up at delivery time, not when the event was created.
            // Iteration holds the list's lock, so code that also locks that list waits until every
            // listener has been called.
            synchronized (MainXletContext.getCurrentContext().m_BDPlusStatusListener)
            {
                ArrayList  list = MainXletContext.getCurrentContext().m_BDPlusStatusListener;
                for(int i = 0; i < list.size(); i++)
                    ((StatusListener)list.get(i)).receive(m_data);
            }
        }

        public void release()
        {
        }
    }
}
