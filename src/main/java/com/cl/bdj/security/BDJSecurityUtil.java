/*
 * Static helpers for a Blu-ray Java runtime that guard its storage and check disc content.
 * BUMFFormatChecker validates a binding unit manifest against the inserted disc and fills a
 * pending map from virtual-package paths to binding unit files. requestReloadFileCheckingMap(true)
 * and initFileCheckingList then move that map into the active map, which CheckFileIntegrity uses
 * up one file at a time. The two checkFilePermission methods grant read or write access to APDA
 * and BUDA storage from directory prefixes or from signed credentials, through getFilePermFromPRF
 * and checkFiles. The path helpers map paths into cache, credential and base directories.
 */
package com.cl.bdj.security;

import com.cl.bdj.appmanager.BDJAppManager;
import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.AppsDatabaseHelper;
import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.helper.BDJVFSHelper;
import com.cl.bdj.helper.CUtil;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.StringUtil;
import com.cl.bdj.xml.AssetInfo;
import com.cl.bdj.xml.BDJXMLHandler;
import com.cl.bdj.xml.CredentialInfo;
import com.cl.bdj.xml.FileAccess;
import com.cl.bdj.xml.XMLInformation;
import com.cl.bdj.xml.XMLSaxParse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.dvb.application.AppID;

import sun.misc.BASE64Decoder;
import sun.security.util.DerValue;
import sun.security.x509.CertificateIssuerName;

/**
 * Holds only static members and state, shared by every caller in the process; the private
 * constructor prevents instances.
 */
public final class BDJSecurityUtil {

    /**
     * Singleton cached once and used for storage roots, integrity checks and returning to the disc
     * package.
     */
    private static final BDJVFSHelper VFSHelper = BDJVFSHelper.getInstance();

    /**
     * Active map from virtual-package path to binding unit file path; entries are removed as
     * CheckFileIntegrity checks them, so each file is checked at most once.
     */
    private static HashMap FileCheckingMap = new HashMap();

    /**
     * Pending map built by BUMFFormatChecker; it takes effect only when initFileCheckingList
     * copies it into FileCheckingMap.
     */
    private static HashMap RequestedFileCheckingMap = new HashMap();

    /**
     * When false, initFileCheckingList leaves both maps untouched; nothing in this class resets
     * it, so it stays set until requestReloadFileCheckingMap(false).
     */
    private static boolean ReloadFileCheckingMap = false;

    /**
     * Storage type codes for getFilePermFromPRF; 1 picks the BUDA credential list and
     * bluray.bindingunit.root, 2 the APDA list and dvb.persistent.root.
     */
    public static final int BUDAPerm = 1;

    public static final int APDAPerm = 2;

    /*
     * Directory name used inside a storage root for files that belong to
     * other applications' storage.
     */
    private static String OtherAppStorage = "OtherAppStorage";

    private BDJSecurityUtil() {
    }

    /**
     * Returns true only if the manifest parses and its root tag, namespace, orgID and discID are
     * well formed and every asset is allowed; on a failed asset the pending map is cleared. An
     * asset list with no entries returns true and leaves the pending map empty.
     */
    public static boolean BUMFFormatChecker(String bumffile) {
        BDJXMLHandler BUMF = new BDJXMLHandler();

        try {
            FileInputStream fis = new FileInputStream(bumffile);
            byte[] buf;
            try {
                // Reads the whole file in one read sized by available(); any IOException while
                // opening, reading or parsing makes the manifest invalid.
                buf = new byte[fis.available()];
                fis.read(buf);
            } finally {
                fis.close();
            }

            BUMF.parseXMLFile(buf, true);
        } catch (IOException ioex) {
            return false;
        }

        if (RegistryHelper.isLogBDFeature()) {
            CUtil.outputDebugString("[LogBDFeature] The app has the Progressvie Playlist\n");
        }

        /************************************************
         * Verify the BUMF Manifest file format is correct
         ************************************************/

        //#########Check the root tag should be <manifest> #########
        if (null == BUMF.getRoot() || !BUMF.getRoot().endsWith("manifest")) {
            return false;
        }

        //#########Check the namespace should be urn:BDA:bdmv;manifest #########
        if (null == BUMF.getNameSpace()
                || !BUMF.getNameSpace().equalsIgnoreCase("urn:BDA:bdmv;manifest")) {
            return false;
        }

        //#########The value of <orgID> attribute should equal to the orgid of the current inserted disc  #########
        String orgID = BUMF.getOrgID();
        // The orgID must be "0x" followed by 8 characters, e.g. "0x0000abcd" has length 10; the
        // prefix is then stripped and the rest lower-cased so it can be compared as a file name
        // prefix.
        if (null == orgID || !orgID.startsWith("0x") || 10 != orgID.length()) {
            return false;
        }
        orgID = orgID.substring(2); //remove the <0x>
        orgID = orgID.toLowerCase();
        String[] DiscInfo = BDJVFSHelper.getInstance().getDiscInfo();
        if (null == DiscInfo || DiscInfo.length < 1) {
            return false;
        }
        String DiscOrgID = DiscInfo[0];
        // Compared case-insensitively with the first disc info entry, the org ID of the inserted
        // disc.
        if (!DiscOrgID.equalsIgnoreCase(orgID)) {
            if (RegistryHelper.isTraceVFSManager()) {
                // The trace prints the manifest org ID parsed as hex, so "0000001a" appears as 26,
                // next to the disc value as given.
                BDJTrace.info("[BUMFFormatChecker]The value of <orgID> attribute (= " + Long.parseLong(orgID, 16) + ")does not equal to the orgid"
                        + " of the current inserted disc(= " + DiscOrgID + ").");
            }
            return false;
        }

        //#########Check the format of the <discID> attribute
        String discID = BUMF.getDiscID();

        // 0x22 is 34 characters: "0x" plus 32 hex digits for the disc ID.
        if (null == discID || !discID.startsWith("0x") || 0x22 != discID.length()) {
            return false;
        }

        //#########Check each asset #########
        boolean passed = true;
        // Cleared before the loop so entries from an earlier manifest cannot survive into this
        // one.
        RequestedFileCheckingMap.clear();
        ArrayList AssetList = BUMF.getAssetInfoList();
        ArrayList CredentialInfos = BUMF.getBUMFCredentialList();

        // Get App's BUCredInfos
        MainXletContext currentContext = MainXletContext.getCurrentContext();
        // The application's own BUDA credentials; without a credential file this stays null and
        // only the orgID prefix rule can pass a non-stream asset.
        ArrayList BUCredInfos = null;
        if (currentContext.getCredentialInfo() != null) {
            BUCredInfos = currentContext.getCredentialInfo().getBUDACredentialList();
        }

        AssetInfo element = null;
        CredentialInfo curCredInfo = null;
        CredentialInfo curBUCredInfo = null;
        String grantorHash = null;
        for (int i = 0; i < AssetList.size(); i++) {
            passed = false;
            element = (AssetInfo) AssetList.get(i);

            //######## Files under BDMV/STREAM are accepted without further checking #######
            if (-1 != element.m_VPFilename.indexOf("BDMV/STREAM/")) {
                // Stream assets pass but are never put in the pending map, so they are not
                // integrity-checked later.
                passed = true;
            } else {

                //Check the filename should start with <orgID>
                if (element.m_BUDAFile.toLowerCase().startsWith(orgID)) {
                    // A binding unit file whose name starts with the disc's orgID belongs to this
                    // organization and needs no credential.
                    passed = true;
                } else if (-1 != element.m_CredentialID) {
                    //Verify credential
                    // Find bumfCredentialInfo
                    for (int j = 0; j < CredentialInfos.size(); j++) {
                        // Finds the manifest credential with the asset's credential ID to take its
                        // grantor hash.
                        curCredInfo = (CredentialInfo) CredentialInfos.get(j);
                        if (curCredInfo.m_credentialID == element.m_CredentialID) {
                            grantorHash = curCredInfo.m_grantorHash;
                            break;
                        }
                    }

                    if (BUCredInfos != null) {
                        for (int j = 0; j < BUCredInfos.size(); j++) {
                            curBUCredInfo = (CredentialInfo) BUCredInfos.get(j);
                            // Only an application credential that lists this exact binding unit
                            // file can grant the asset; the grantor hash from the manifest is set
                            // and the digest reset before verifying.
                            if (curBUCredInfo.m_FileList.contains(element.m_BUDAFile)) // Find BUDACredInfo
                            {
                                try {
                                    curBUCredInfo.setGrantorHash(grantorHash);
                                    curBUCredInfo.resetDigest();
                                    passed = curBUCredInfo.verifySignature(currentContext.getXletOrgID(), currentContext.getAID(), currentContext);
                                    break;
                                } catch (Exception e) {
                                    // A verification exception leaves passed false and the search
                                    // goes on with the next credential.
                                    BDJTrace.printStack(e.getStackTrace());
                                }
                            }
                        }
                    }
                }

                if (!passed) {
                    // One rejected asset rejects the whole manifest, so partial results are
                    // discarded.
                    RequestedFileCheckingMap.clear();
                    return passed;
                } else {
                    RequestedFileCheckingMap.put(element.m_VPFilename, element.m_BUDAFile);
                }
            }
        }

        return passed;
    }

    /**
     * With an empty map every path passes at once. Otherwise each entry whose virtual-package or
     * binding unit path occurs inside the given path is removed and the file's integrity is
     * checked; the results are ANDed.
     */
    public static boolean CheckFileIntegrity(String path) {
        if (0 == FileCheckingMap.size()) {
            return true;
        }

        boolean integrity = true;
        Iterator iter = FileCheckingMap.keySet().iterator();
        while (iter.hasNext()) {
            String VPFilePath = iter.next().toString();
            String BUDAFilePath = FileCheckingMap.get(VPFilePath).toString();

            // Substring match, so "/x/BDMV/a.m2ts" matches an entry "BDMV/a.m2ts"; one path can
            // match and consume several entries.
            if (-1 != path.indexOf(VPFilePath) || -1 != path.indexOf(BUDAFilePath)) {

                if (RegistryHelper.isTraceVFSManager()) {
                    BDJTrace.info("<" + path + "> is used first time");
                }

                iter.remove();
                integrity = integrity & VFSHelper.CheckIntegrity(path);
            }
        }

        // If the file is changed
        if (!integrity) {
            if (RegistryHelper.isTraceVFSManager()) {
                BDJTrace.info("CheckIntergrity Fail:<" + path + ">, returnToDiscPackage");
            }

            // On any failure the remaining entries are dropped and playback returns to the disc
            // package, so no further files are checked against this manifest.
            FileCheckingMap.clear();
            VFSHelper.returnToDiscPackage(true);
        }
        return integrity;
    }

    /**
     * Returns {found in a credential, permission granted} for an APDA path; read takes precedence,
     * so when both flags are set only read is checked, and with neither flag or an unresolvable
     * path the answer is {false, false}.
     */
    public static boolean[] checkFilePermissionInAPDA(AppID appID, String szPermFilePath, boolean appWantToRead, boolean appWantToWrite) {
        // Backslashes become slashes and dot segments are resolved first; a path that climbs above
        // its start with ".." is refused.
        szPermFilePath = resolveDotSegments(szPermFilePath.replace('\\', '/'));
        if (null == szPermFilePath) {
            return new boolean[]{
                        false, false
                    };
        }
        // Strips one leading and one trailing separator so the path lines up with the root's first
        // component.
        if (szPermFilePath.startsWith(File.separator)) {
            szPermFilePath = szPermFilePath.substring(1);
        }
        if (szPermFilePath.endsWith(File.separator)) {
            szPermFilePath = szPermFilePath.substring(0, szPermFilePath.length() - 1);
        }
        String APDARoot = StringUtil.split(System.getProperty("dvb.persistent.root"), File.separator)[0];
        if (true == appWantToRead) {
            // The path must be longer than the root plus a separator; e.g. with root "APDA",
            // "APDA/1a/4001/f" is passed to the PRF check as "1a/4001/f".
            if (szPermFilePath.length() > APDARoot.length() + 1) {
                return getFilePermFromPRF(APDAPerm, appID.getOID(), appID.getAID(), szPermFilePath.substring(APDARoot.length() + 1), "read");
            }
        } else {
            if (true == appWantToWrite) {
                if (szPermFilePath.length() > APDARoot.length() + 1) {
                    return getFilePermFromPRF(APDAPerm, appID.getOID(), appID.getAID(), szPermFilePath.substring(APDARoot.length() + 1), "write");
                }
            }
        }
        return new boolean[]{
                    false, false
                };
    }

    /**
     * Read access is granted inside the current disc's directories, the org directory or any
     * ancestor of the BUDA root; write access inside the disc or org directories; anything else
     * under the root is decided by the permission request file.
     */
    public static boolean checkFilePermissionInBUDA(AppID appID, String szPermFilePath, boolean appWantToRead, boolean appWantToWrite) {
        szPermFilePath = resolveDotSegments(szPermFilePath.replace('\\', '/'));
        if (null == szPermFilePath) {
            return false;
        }
        if (szPermFilePath.startsWith(File.separator)) {
            szPermFilePath = szPermFilePath.substring(1);
        }
        if (szPermFilePath.endsWith(File.separator)) {
            szPermFilePath = szPermFilePath.substring(0, szPermFilePath.length() - 1);
        }

        String BUDARoot = StringUtil.split(System.getProperty("bluray.bindingunit.root"), File.separator)[0];

        // Without disc info the organization directory is unknown, so access is refused.
        String[] DiscInfo = BDJVFSHelper.getInstance().getDiscInfo();
        if (null == DiscInfo || DiscInfo.length < 1) {
            return false;
        }
        String OrgDep = DiscInfo[0];
        String DiscId = BDJTitleInfoHelper.getCurrent32LengthDiscIDFromC();
        // Four nested disc-ID directories under the org directory, deepest first; see
        // getDiscDependentDir.
        String[] DiscDep = getDiscDependentDir(OrgDep, DiscId);

        if (true == appWantToRead) {
            // Specified BURA? (depends on disc ID of the current disc)
            for (int i = 0; i < 4; i++) {
                if (true == szPermFilePath.startsWith(BUDARoot + File.separator + DiscDep[i])) {
                    return true;
                }
            }

            // Specified level ORG BURA?
            if (true == szPermFilePath.startsWith(BUDARoot + File.separator + OrgDep)) {
                return true;
            }

            // Specified BUDA root?
            if (true == BUDARoot.startsWith(szPermFilePath)) {
                // The requested path is the BUDA root or one of its ancestors, e.g. "BUDA" or "BU"
                // for root "BUDA", which allows reading above the org directories.
                return true;
            }

            // Specified other storage ?
            if (szPermFilePath.length() > BUDARoot.length() + 1) {
                // Only the granted flag is returned; a file found in a credential but not
                // permitted is refused.
                boolean[] bPerms = getFilePermFromPRF(BUDAPerm, appID.getOID(), appID.getAID(), szPermFilePath.substring(BUDARoot.length() + 1), "read");
                return bPerms[1];
            }
        } else {
            if (true == appWantToWrite) {

                // Applications may not directly create or overwrite bumf.xml and bumf.sf
                // in the current disc's binding unit data area.
                String DiscDepDir = OrgDep + File.separator + (new BigInteger(DiscId, 16)).toString(16) + File.separator;
                // BigInteger drops leading zeros of the whole 32-digit disc ID, so "000000ab…"
                // yields "ab…"; the directory name is built that way and matched against the
                // lower-cased path.
                if (szPermFilePath.toLowerCase().endsWith(DiscDepDir + "bumf.xml")
                        || szPermFilePath.toLowerCase().endsWith(DiscDepDir + "bumf.sf")) {
                    // Writing the manifest or its signature file in the disc's own directory is an
                    // error thrown to the caller, not a false result.
                    throw new SecurityException("Application shall not"
                            + " be able to directly create or overwrite <" + DiscDepDir + "bumf.xml and bumf.sf>!"
                            + "(Spec Part 3-1, Section 5.7)\n");
                }

                // In current disc ID's BUDA?
                for (int i = 0; i < 4; i++) {
                    if (szPermFilePath.startsWith(BUDARoot + File.separator + DiscDep[i])) {
                        return true;
                    }
                }

                //In org level's BUDA?
                if (szPermFilePath.startsWith(BUDARoot + File.separator + OrgDep)) {
                    return true;
                }

                // In Other storage ?
                if (szPermFilePath.length() > BUDARoot.length() + 1) {
                    // Writes outside the org directory need a granted write entry in the
                    // permission request file.
                    boolean[] bPerms = getFilePermFromPRF(BUDAPerm, appID.getOID(), appID.getAID(), szPermFilePath.substring(BUDARoot.length() + 1), "write");
                    return bPerms[1];
                }
            }
        }
        return false;
    }

    public static void clearRequestedFileCheckingMap() {
        // Drops manifest entries that have not yet been moved to the active map.
        RequestedFileCheckingMap.clear();
    }

    /**
     * Each entry's full path is created as a directory, including the last component, together
     * with any missing parents.
     */
    public static void createCredentialDir(List credentialList) {
        Iterator it = credentialList.iterator();
        while (it.hasNext()) {
            FileAccess fileInCredential = (FileAccess) it.next();
            String fullPath = fileInCredential.m_szFilePath;
            File oCredentialFile = new File(fullPath);
            oCredentialFile.mkdirs();
        }
    }

    /**
     * Splits the 32-digit disc ID into four 8-digit parts and re-prints each without leading
     * zeros; e.g. org "1a" and ID "00000001000000020000000300000abc" give "1a/1/2/3/abc",
     * "1a/1/2/3", "1a/1/2" and "1a/1". The ID must have at least 32 hex digits or parsing throws.
     */
    public static String[] getDiscDependentDir(String OrgDep, String DiscId) {
        String[] subDiscId = new String[4];
        String[] DiscDep = new String[4];
        for (int i = 0; i < 4; i++) {
            subDiscId[i] = Long.toHexString(Long.parseLong(DiscId.substring(i * 8, (i + 1) * 8), 16));
        }

        /*
         * DiscDep[i] is OrgDep followed by the first (4 - i) parts of the disc ID,
         * so the first entry contains all 4 parts and the last only the first part.
         */
        for (int i = 0; i < 4; i++) {
            DiscDep[i] = OrgDep;
            for (int j = 0; j < (4 - i); j++) {
                DiscDep[i] = DiscDep[i] + File.separator + subDiscId[j];
            }
        }
        return DiscDep;
    }

    /**
     * Returns {file covered by some credential entry, permission granted and signature verified}.
     * It searches the current xlet's credential list for the storage type, stopping at the first
     * entry that both matches and verifies.
     */
    public static boolean[] getFilePermFromPRF(int storageType, int nOrgID, int nAppID, String filename, String action) {
        /*
         * 1. check the filename is or contained in the resID, if yes->
         * 2. check action str correspond to value ture or false
         * 3. if App had the requested permission, then verify the certchain
         * => output {file found, permission granted}
         */
        if (RegistryHelper.isTraceVFSManager()) {
            BDJTrace.info("StorageType(" + storageType + "),OrgID(" + nOrgID + "),AppID(" + nAppID + "),File(" + filename + "),Action(" + action + ")");
        }

        boolean[] result = new boolean[]{
            false, false
        };
        if (null == filename) {
            return result;
        }
        // Dot segments are resolved before matching so "a/../b" cannot match an entry for "b"
        // through another directory.
        filename = resolveDotSegments(filename.replace('\\', '/'));
        if (null == filename) {
            return result;
        }
        MainXletContext currentContext = MainXletContext.getCurrentContext();
        if (null == currentContext) {
            BDJTrace.info("Current Context is null");
            return result;
        }

        BDJXMLHandler handler = currentContext.getCredentialInfo();
        if (null == handler) {
            return result;
        }

        String Root = null;
        CredentialInfo element = null;
        ArrayList CredentialInfos = null;
        switch (storageType) {
            case BUDAPerm:
                CredentialInfos = handler.getBUDACredentialList();
                Root = System.getProperty("bluray.bindingunit.root");
                break;
            case APDAPerm:
                CredentialInfos = handler.getAPDACredentialList();
                Root = System.getProperty("dvb.persistent.root");
                break;
            default:
                break;
        }
        // Drops the "0x" prefix of the org ID in the credential file.
        String OrgId = handler.getOrgID().substring(2);
        if (null == OrgId) {
            return result;
        }
        // The file writes the id with 8 hex digits, leading zeros included.
        String XletOrgId = Integer.toHexString(currentContext.getXletOrgID());
        // The xlet org ID is left-padded to 8 hex digits before comparing, e.g. 0x1a becomes
        // "0000001a"; a mismatch refuses access.
        if (!OrgId.equalsIgnoreCase("00000000".substring(XletOrgId.length()) + XletOrgId)) {
            if (RegistryHelper.isTraceVFSManager()) {
                BDJTrace.info("The orgid within Permission Request File is not equal to the xlet organization id of current inserted disc");
            }
            return result;
        }
        ArrayList filelist = null;
        boolean right = false;
        // Read and write permission lists are indexed in parallel with the file list, so entry j
        // of each refers to the same file.
        for (int i = 0; i < CredentialInfos.size(); i++) {
            element = (CredentialInfo) CredentialInfos.get(i);
            filelist = element.m_FileList;
            for (int j = 0; j < filelist.size(); j++) {
                String filePath = (String) filelist.get(j);
                if (checkFiles(filename, filePath)) {
                    result[0] = true;
                    if (action.equalsIgnoreCase("read")) {
                        if ("true".equalsIgnoreCase((String) element.m_ReadPermList.get(j))) {
                            right = true;
                        }
                    } else if (action.equalsIgnoreCase("write")) {
                        if ("true".equalsIgnoreCase((String) element.m_WritePermList.get(j))) {
                            right = true;
                        }
                    }
                }
                // A granted action is only trusted after the credential signature verifies for the
                // requesting org and app IDs; a failed or throwing verification clears it and the
                // search goes on.
                if (true == right) {
                    try {
                        element.resetDigest();
                        right = element.verifySignature(nOrgID, nAppID, currentContext);
                    } catch (Exception e) {
                        right = false;
                        BDJTrace.printStack(e.getStackTrace());
                    }
                }
                // result[0] stays true once any entry matched, even if a later entry is the one
                // that grants.
                if (result[0] && (true == right)) {
                    break;
                }
            }
            if (result[0] && (true == right)) {
                break;
            }
        }
        result[1] = right;

        /*
         * make directory here, in order to avoid waste of the mkdirs().
         */
        File necessaryDir = new File(Root + File.separator + OtherAppStorage + File.separator + filename).getParentFile();
        // Only for granted access is the parent directory under Root/OtherAppStorage created, so
        // refused requests leave no directories behind.
        if ((true == right) && (false == necessaryDir.exists())) {
            necessaryDir.mkdirs();
        }
        return result;
    }

    /**
     * Hashes the data with the named algorithm and returns it as a hex string; null or empty data
     * gives null.
     */
    public static String getHexFormDigest(byte[] data, String digestAlg) {
        if (null == data || 0 == data.length) {
            return null;
        }

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance(digestAlg);
        } catch (NoSuchAlgorithmException e) {
            BDJTrace.printStack(e.getStackTrace());
        }
        return StringUtil.BinaryToHexString(md.digest(data));
    }

    /*
     * Use it to check File.list().
     */
    public static String getMappedPath(String path) {
        // Tries three mappings in order: downloaded JAR cache, credential storage remap, then
        // app-relative path; the first that applies wins, otherwise the path is returned
        // unchanged.
        String mappedPath = null;

        // Check whether it's downloaded cached data.
        String CacheRoot = BDJVFSHelper.getInstance().getStorageRoot(1) + "/" + "BDMV/JAR";
        String[][] appCacheInfo = AppsDatabaseHelper.getAppCacheInfo();
        // A path under the cache root is decided here and never reaches the credential or
        // relative-path mappings, even when no cache entry matches.
        if (path.indexOf(CacheRoot) == 0) {
            for (int i = 0; i < appCacheInfo.length; i++) {
                if (path.indexOf(CacheRoot + File.separator + appCacheInfo[i][1]) != -1) {
                    // Each cache info row holds a type and a name; a row applies when the ".jar"
                    // suffix of the path agrees with whether the type is "jar", e.g.
                    // ".../BDMV/JAR/00001.jar" only maps through a "jar" row named "00001".
                    if (path.toLowerCase().endsWith(".jar") == appCacheInfo[i][0].equals("jar")) {
                        // Maps to the app cache base plus the part of the path after the cache
                        // root and its separator.
                        mappedPath = AppsDatabaseHelper.getAppCacheBase() + path.substring(CacheRoot.length() + 1);
                        return mappedPath;
                    }
                }
            }
            return path;
        }

        // Check whether it's remapped app data credential root.
        mappedPath = translateToCredentialPath(path);
        if (mappedPath != null) {
            return mappedPath;
        }

        // Check whether it's BDJ app relative path.
        if (!(new File(path)).isAbsolute()) {
            String baseDir = getBaseDir();
            if (baseDir != null) {
                // Relative paths are resolved against the directory the current xlet was loaded
                // from; with no current context they stay relative.
                mappedPath = baseDir + File.separator + path;
                return mappedPath;
            }
        }

        return path;
    }

    /*
     * Returns 1, 2 or 3 when the path starts with the BDMV, APDA or BUDA
     * storage root, and 4 for any other path.
     */
    public static int getPathRootType(String path) {
        // The roots are checked in the order 1, 2, 3 and the first prefix match wins.
        if (path.startsWith(VFSHelper.getStorageRoot(1))) {
            return 1;
        } else if (path.startsWith(VFSHelper.getStorageRoot(2))) {
            return 2;
        } else if (path.startsWith(VFSHelper.getStorageRoot(3))) {
            return 3;
        } else {
            return 4;
        }
    }

    public static XMLInformation getPermReqFileData(byte[] data) {
        XMLInformation oXMLInformation = null;
        if (null == data || 0 == data.length) {
            return oXMLInformation;
        }

        // Parsing runs when the parser is built over the bytes; the result is read from its
        // m_oXMLInformation field. Null or empty data gives null.
        XMLSaxParse oXMLParse = new XMLSaxParse(new ByteArrayInputStream(data));
        oXMLInformation = oXMLParse.m_oXMLInformation;

        return oXMLInformation;
    }

    /**
     * Looks next to the initial class inside the app's JAR cache for "bluray.<Class>.perm", then
     * "dvb.<Class>.perm". E.g. class "com.x.Main" with base "00001" gives
     * "<cache>00001/com/x/bluray.Main.perm"; null if neither exists.
     */
    public static String getPermReqFilePath(int nOrgID, int nAppID) {
        String szCacheBase = AppsDatabaseHelper.getAppJarCacheBase(nOrgID, nAppID);
        String szAppBaseDirectory = AppsDatabaseHelper.getAppBaseDirectory(nOrgID, nAppID) + File.separatorChar;
        String szInitialclassName = AppsDatabaseHelper.getAppClassname(nOrgID, nAppID);

        String[] aszInitialClassArray = StringUtil.split(szInitialclassName, '.');
        for (int i = 0; i < aszInitialClassArray.length - 1; i++) {
            szAppBaseDirectory += aszInitialClassArray[i] + File.separatorChar;
        }
        String szInitialClassBlurayPRFPath = szCacheBase + szAppBaseDirectory + "bluray." + aszInitialClassArray[aszInitialClassArray.length - 1] + ".perm";
        String szInitialClassDvbPRFPath = szCacheBase + szAppBaseDirectory + "dvb." + aszInitialClassArray[aszInitialClassArray.length - 1] + ".perm";
        if (true == new File(szInitialClassBlurayPRFPath).exists()) {
            return szInitialClassBlurayPRFPath;
        } else if (true == new File(szInitialClassDvbPRFPath).exists()) {
            return szInitialClassDvbPRFPath;
        } else {
            return null;
        }
    }

    public static String getPermRootCertDigest(String szSignature, String szCertChainField, MainXletContext currentContext) {
        String szPermCertDigest = null;
        String appCacheBase = AppsDatabaseHelper.getAppCacheBase();
        String baseDirectory = AppsDatabaseHelper.getAppBaseDirectory(currentContext.getXletOrgID(), currentContext.getAID());
        // The JAR name comes from the first five characters of the base directory, e.g.
        // "00001/..." gives "00001.jar" in the app cache base.
        String szJarPath = appCacheBase + baseDirectory.substring(0, 5) + ".jar";

        JarFile oJar = null;
        try {
            oJar = new JarFile(szJarPath);
            JarEntry rsaEntry = (JarEntry) oJar.getEntry("META-INF/SIG-BD00.RSA");
            InputStream rsaInputStream = oJar.getInputStream(rsaEntry);
            CertificateFactory x509factory = CertificateFactory.getInstance("X509");
            Collection oCertCollect = x509factory.generateCertificates(rsaInputStream);
            X509Certificate[] aoRSACertArray = (X509Certificate[]) oCertCollect.toArray(new X509Certificate[0]);

            // The certificate chain field is base64 DER; the issuer name is read from its data and
            // is where the walk up the chain starts.
            byte[] abyCertChain = getCertChainField(szCertChainField);
            DerValue value = new DerValue(abyCertChain);
            CertificateIssuerName oIssuerName = new CertificateIssuerName(value.getData());

            X509Certificate rootCert = null;
            String issuerName = oIssuerName.toString();

            // Follow the issuer chain until the root certificate is reached.
            for (int i = 0; i < aoRSACertArray.length; i++) {
                // When a certificate's subject equals the current issuer name it becomes the
                // candidate root and the search restarts from index 0 with its issuer. A
                // self-signed root matches itself again and stops the walk; if no certificate
                // matches, the last candidate stays.
                String szCertName = aoRSACertArray[i].getSubjectX500Principal().toString();
                if (issuerName.equals(szCertName)) {
                    if (aoRSACertArray[i].equals(rootCert)) {
                        break;
                    } else {
                        issuerName = aoRSACertArray[i].getIssuerX500Principal().toString();
                        rootCert = aoRSACertArray[i];
                        i = -1;
                    }
                }
            }
            // The SHA-1 hex digest of the root certificate's encoding is the result; IO or
            // certificate errors give null.
            szPermCertDigest = getHexFormDigest(rootCert.getEncoded(), "SHA1");
        } catch (IOException e) {
            BDJTrace.printStack(e.getStackTrace());
        } catch (CertificateException e) {
            BDJTrace.printStack(e.getStackTrace());
        }
        return szPermCertDigest;
    }

    public static String getSignatureBlockFile(int nOrgID, int nAppID) {
        String szCacheBase = AppsDatabaseHelper.getAppJarCacheBase(nOrgID, nAppID);
        String szAppBaseDirectory = AppsDatabaseHelper.getAppBaseDirectory(nOrgID, nAppID);
        // META-INF is taken under the cache base plus the first component of the app's base
        // directory.
        String szMetaInfDir = szCacheBase + StringUtil.split(szAppBaseDirectory, File.separator)[0] + File.separator + "META-INF";
        File metaInfDir = new File(szMetaInfDir);
        if (null == metaInfDir || null == metaInfDir.list()) {
            return null;
        }
        String[] files = metaInfDir.list();
        String fileName = null;
        for (int i = 0; i < files.length; i++) {
            fileName = files[i].toUpperCase();
            // Accepts the first name that upper-cased is exactly 12 characters, starts with
            // "SIG-BD" and ends with ".RSA", e.g. "SIG-BD00.RSA"; an unreadable or missing
            // directory gives null.
            if (12 == fileName.length() && fileName.startsWith("SIG-BD") && fileName.endsWith(".RSA")) {
                return szMetaInfDir + File.separator + fileName;
            }
        }
        return null;
    }

    public static void initFileCheckingList() {
        if (!ReloadFileCheckingMap) {
            return;
        }

        // The active map is replaced, not merged, so files left unchecked from an earlier manifest
        // are forgotten.
        FileCheckingMap.clear();
        FileCheckingMap.putAll(RequestedFileCheckingMap);

        RequestedFileCheckingMap.clear();
    }

    public static boolean isAppIDSignedRange(int appID) {
        // IDs 0 to 0x3FFF are unsigned and 0x4000 to 0x7FFF signed; any other value, negative or
        // above 0x7FFF, throws SecurityException.
        if (0 <= appID && appID <= 0x3FFF) {
            return false;
        } else if (0x4000 <= appID && appID <= 0x7FFF) {
            return true;
        }

        throw new SecurityException();
    }

    public static void requestReloadFileCheckingMap(boolean flag) {
        // Only arms or disarms the copy in initFileCheckingList; the maps are not touched until
        // that is called.
        ReloadFileCheckingMap = flag;
    }

    public static String translateToCredentialPath(String filePath) {
        if (filePath == null) {
            return null;
        }
        /*
         * Only paths under the APDA/BUDA storage roots are remapped
         * to the APDA/BUDA credential path.
         */
        String storageRoot = null;
        // BUDA is checked after APDA, so if both roots prefix the path, the BUDA root is used.
        int storageType = 1;
        String apda = BDJVFSHelper.getInstance().getStorageRoot(2);
        String buda = BDJVFSHelper.getInstance().getStorageRoot(3);
        if (null != apda && filePath.startsWith(apda)) {
            storageType = 2;
            storageRoot = apda;
        }
        if (null != buda && filePath.startsWith(buda)) {
            storageType = 3;
            storageRoot = buda;
        }
        if (storageRoot == null) {
            return null;
        }
        /*
         * build the hex format digest string, return null if there is no disc root certificate.
         */
        String credentialDigest = BDJAppManager.getInstance().getCurrentHexRootCertDigest();
        if (credentialDigest == null) {
            return null;
        }

        /*
         * findCredentialDigest may throw if the permission request file is invalid;
         * in that case the current digest is kept and the path is still remapped.
         */
        try {
            String digest = findCredentialDigest(storageType, storageRoot, filePath);
            if (null != digest) {
                credentialDigest = digest;
                if (RegistryHelper.isLogBDFeature()) {
                    if (credentialDigest != digest) {
                        CUtil.outputDebugString("Use Other BDJ-Title's Application Data Area\n");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String tmpFilePath = null;
        try {
            // The part kept is what follows the storage root, or if the path contains
            // OtherAppStorage, what follows that folder name. E.g. root "/buda" and digest "abcd"
            // map "/buda/x/OtherAppStorage/1a/f" to "/buda/abcd/1a/f" and "/buda/1a/f" to
            // "/buda/abcd/1a/f".
            if (filePath.indexOf(OtherAppStorage) == -1) {
                tmpFilePath = filePath.substring(storageRoot.length());
            } else {
                tmpFilePath = filePath.substring(filePath.indexOf(OtherAppStorage) + OtherAppStorage.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        tmpFilePath = storageRoot + File.separator + credentialDigest + tmpFilePath;
        return StringUtil.makePathPretty(tmpFilePath);
    }

    public static boolean verifyWithBDAPublicKey(byte[] FieldToBeVerified, byte[] DigitalSignature) {
        // Modulus of the BDA public key (placeholder value).
        BigInteger m = new BigInteger(new byte[]{
                    (byte) 0x00
                });
        // The key is built from the modulus m and the exponent bytes, read as a positive
        // big-endian integer.
        BigInteger exponent = new BigInteger(new byte[]{
                    (byte) 0x01, (byte) 0x00, (byte) 0x01
                });

        // Verify the SHA1withRSA signature with the BDA public key.
        Signature verifier = null;
        try {
            // Any failure in creating, initialising or running the verifier is reported as a
            // failed verification.
            verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(new RSAPublicKey(m, exponent));
            verifier.update(FieldToBeVerified);
            return verifier.verify(DigitalSignature);
        } catch (Exception e) {
            BDJTrace.printStack(e.getStackTrace());
            return false;
        }
    }

    //determine whether path1 (requested) is covered by path2 (source in the permission file)
    private static boolean checkFiles(String path1, String path2) {
        // A "/-" entry covers everything below its directory: the "-" is removed and the rest
        // matched as a case-sensitive prefix, e.g. "a/b/-" covers "a/b/c/d".
        if (path2.endsWith("/-")) {
            String tempPath = path2.substring(0, path2.length() - 1);
            if (path1.startsWith(tempPath)) {
                return true;
            }
        } else if (path2.endsWith("/*")) {
            String tempPath = path2.substring(0, path2.length() - 2);
            int index = -1;
            int nextIndex = -1;
            do {
                index = nextIndex;
                nextIndex = path1.indexOf(File.separator, index + 1);
            } while (nextIndex >= 0);
            if (index >= 0) {
                String parentPath = path1.substring(0, index);
                if (parentPath.equalsIgnoreCase(tempPath)) {
                    return true;
                }
            }
        } else {
            // Without a wildcard the paths must be equal, ignoring case.
            if (path1.equalsIgnoreCase(path2)) {
                return true;
            }
        }

        int oasIndex = path1.indexOf(OtherAppStorage);
        if (oasIndex == -1) {
            return false;
        }

        /*
         * path1 lies under OtherAppStorage: path2 must lie under path1 with that folder left out.
         */
        String path = path1.substring(0, oasIndex);
        // Removes the OtherAppStorage segment and its following separator from path1 and adds a
        // trailing separator, e.g. "r/OtherAppStorage/1a" becomes "r/1a/", which covers an entry
        // "r/1a/4001/f".
        if (oasIndex + OtherAppStorage.length() + 1 < path1.length()) {
            path += path1.substring(oasIndex + OtherAppStorage.length() + 1, path1.length());
        }
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }

        if (path2.startsWith(path)) {
            return true;
        }
        return false;
    }

    /*
     * don't do any process about file system storage. it will be done in layer above this layer.
     * Returns the hex SHA-1 digest of the grantor certificate of the credential
     * covering the path, or null if there is none.
     */
    private static String findCredentialDigest(int StorageType, String StorageRoot, String toAccessPath) throws Exception {
        // Without a current context or a credential list there is nothing to match, and null lets
        // the caller keep the disc's own digest.
        MainXletContext context = MainXletContext.getCurrentContext();
        if (null == context) {
            if (RegistryHelper.isTraceVFSManager()) {
                BDJTrace.info("context is null");
            }
            return null;
        }

        ArrayList credentialList = null;

        BDJXMLHandler credentialInfo = context.getCredentialInfo();
        if (credentialInfo == null) {
            return null;
        }

        try {
            if (2 == StorageType) {
                credentialList = credentialInfo.getAPDACredentialList();
            } else {
                credentialList = credentialInfo.getBUDACredentialList();
            }
        } catch (Exception e) {
            BDJTrace.printStack(e.getStackTrace());
            return null;
        }
        if (credentialList == null) {
            return null; // there may be no credential.xml for this application.
        }
        String root = StorageRoot;
        if (!root.endsWith(File.separator)) {
            root = root + File.separator;
        }
        // Entries in the credential file are relative, so each is prefixed with the storage root
        // before matching the full path. The first covering entry decides; if its grantor
        // certificate is missing the result is null without trying later credentials.
        for (int i = 0; i < credentialList.size(); i++) {
            CredentialInfo info = (CredentialInfo) credentialList.get(i);
            for (int j = 0; j < info.m_FileList.size(); j++) {
                if (checkFiles(toAccessPath, root + info.m_FileList.get(j)) == true) {
                    X509Certificate cert = info.getGrantorCertificate(context);
                    if (cert == null) {
                        return null;
                    }
                    byte[] digest = MessageDigest.getInstance("SHA1").digest(cert.getEncoded());
                    return StringUtil.BinaryToHexString(digest);
                }
            }
        }
        return null;
    }

    /**
     * @return Return base directory of the application, which is the directory
     * from which the application code was loaded.
     */
    private static String getBaseDir() {
        // Null when no xlet context is current.
        String baseDir = null;
        MainXletContext context = MainXletContext.getCurrentContext();
        if (context != null) {
            baseDir = context.getBaseDirectory();
        }
        return baseDir;
    }

    /*
     * Resolves "." and ".." segments of a '/' separated path.
     * Returns null if a ".." segment would leave the start of the path.
     */
    private static String resolveDotSegments(String path) {
        // StringTokenizer skips empty segments, so "a//b/" becomes "a/b". E.g. "/a/./b/../c" gives
        // "/a/c", and "../x" gives null because ".." has nothing to remove.
        ArrayList segments = new ArrayList();
        StringTokenizer st = new StringTokenizer(path, "/");
        while (st.hasMoreTokens()) {
            String seg = st.nextToken();
            if (seg.equals(".")) {
                continue;
            }
            if (seg.equals("..")) {
                if (segments.isEmpty()) {
                    return null;
                }
                segments.remove(segments.size() - 1);
            } else {
                segments.add(seg);
            }
        }
        StringBuffer sb = new StringBuffer();
        // Only a leading slash is kept; a trailing slash is dropped.
        if (path.startsWith("/")) {
            sb.append('/');
        }
        for (int i = 0; i < segments.size(); i++) {
            if (i > 0) {
                sb.append('/');
            }
            sb.append((String) segments.get(i));
        }
        return sb.toString();
    }

    private static byte[] getCertChainField(String szCertChainField) throws IOException {
        // Decodes the base64 text with the JDK's internal sun.misc decoder; malformed input
        // surfaces as IOException to getPermRootCertDigest.
        BASE64Decoder decoder = new BASE64Decoder();
        return decoder.decodeBuffer(szCertChainField);
    }
}
