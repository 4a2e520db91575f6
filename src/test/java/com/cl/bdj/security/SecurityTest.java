/*
 * Builds a disc with two applications of organisation 02345678: the signed 4001, in a JAR signed
 * by a freshly generated root key, and the unsigned 1, as loose classes. Starts the player on it
 * once for the whole class, then checks network capability, file access, binding unit manifests
 * and invalid online files against it. The keystore made by keytool is the one source of keys for
 * jarsigner, the persistent file credentials and the manifest signatures. Methods run in name
 * order because d_invalidOnlineFiles adds online files and changes the disc ID, which would change
 * what a_ asserts.
 */
package com.cl.bdj.security;

import static org.junit.Assert.*;

import com.cl.bdj.BDJTestSupport;
import com.cl.bdj.helper.BDJVFSHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.dvb.application.AppID;
import org.dvb.io.persistent.FileAccessPermissions;
import org.dvb.io.persistent.FileAttributes;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testxlet.security.SignedXlet;
import testxlet.security.UnsignedXlet;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SecurityTest
{
    /**
     * d_invalidOnlineFiles replaces only its first two hex digits, so the player sees a different
     * disc of the same organisation. The manifests also embed it as their discID.
     */
    private static final String DISC_ID = "00112233445566778899AABBCCDDEEFF";
    /**
     * Root folder of the generated disc, kept for the tests that later write manifests beside it
     * and online files into it.
     */
    private static File s_Disc;
    /**
     * PKCS12 keystore named after the disc path plus .p12, with password secret, holding the root
     * key pair under alias root. Both tool and key open it.
     */
    private static File s_Keys;

    @BeforeClass
    public static void start() throws Exception
    {
        // Property prefixes for application 4001 (classes under base 00001) and application 1
        // (base 00002), both listed for title 1 and both autostarted.
        String a = "app.02345678.4001.", b = "app.02345678.1.";
        s_Disc = BDJTestSupport.makeDisc(new String[] { "disc.id=" + DISC_ID, "disc.org=02345678", "disc.type=65536",
            "disc.fileaccess=AUXDATA;BDMV/META", "title.1.apps=02345678.4001,02345678.1", a + "class=testxlet.security.SignedXlet", a + "base=00001", a + "binding=3",
            a + "autostart=1", b + "class=testxlet.security.UnsignedXlet", b + "base=00002", b + "binding=3", b + "autostart=1" },
            new Class[] { SignedXlet.class, UnsignedXlet.class });
        // The listing of this folder supplies the signed JAR's entries and the copy placed under
        // 00002.
        File jarDir = new File(s_Disc, "BDMV/JAR/00001/testxlet/security");
        // the disc root key signs the JAR of application 4001, and grants it a file of application 4002
        s_Keys = new File(s_Disc.getPath() + ".p12");
        // tool inserts the keystore options after the command name, so this key pair lands in
        // s_Keys.
        tool(new String[] { "keytool", "-genkeypair", "-alias", "root", "-keyalg", "RSA", "-dname", "CN=Disc Root", "-validity", "30" });
        new File(s_Disc, "CERTIFICATE").mkdirs();
        // The exported root certificate is both the disc root certificate and, below, certificate
        // chain file 1 of the JAR, which the credentials name with certchainfileid 1.
        File root = new File(s_Disc, "CERTIFICATE/app.discroot.crt");
        tool(new String[] { "keytool", "-exportcert", "-alias", "root", "-file", root.getPath() });
        BDJTestSupport.write(new File(s_Disc, "BDMV/JAR/00001/dvb.certificates.1"), BDJTestSupport.read(root));
        // a verified credential, then one that does not verify
        BDJTestSupport.write(new File(jarDir, "bluray.SignedXlet.perm"), ("<permissionrequestfile orgid=\"0x02345678\" appid=\"0x4001\">"
                + "<file value=\"true\"/>" + credential("granted.txt", true) + credential("other.txt", false) + "</permissionrequestfile>").getBytes("UTF-8"));
        String[] classes = jarDir.list(); // all in the signed JAR, the permission request file too
        // application 1 (unsigned, no JAR) in folder 00002
        for (int i = 0; i < classes.length; i++)
            BDJTestSupport.write(new File(s_Disc, "BDMV/JAR/00002/testxlet/security/" + classes[i]), BDJTestSupport.read(new File(jarDir, classes[i])));

        // The JAR holds the certificate chain first, then every file of jarDir, the permission
        // request file included, under testxlet/security. jarsigner then signs it in place with
        // signature file name SIG-BD00.
        File jar = new File(s_Disc, "BDMV/JAR/00001.jar");
        JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar));
        jos.putNextEntry(new JarEntry("dvb.certificates.1"));
        jos.write(BDJTestSupport.read(root));
        for (int i = 0; i < classes.length; i++)
        {
            jos.putNextEntry(new JarEntry("testxlet/security/" + classes[i]));
            jos.write(BDJTestSupport.read(new File(jarDir, classes[i])));
        }
        jos.close();
        tool(new String[] { "jarsigner", "-sigfile", "SIG-BD00", jar.getPath(), "root" });

        // One-byte files. disc.fileaccess lists AUXDATA and BDMV/META, so the first two lie in its
        // folders and the playlist does not. 00003.jar is the disc file that the manifests list as
        // an asset.
        String[] files = { "AUXDATA/sub/a.txt", "BDMV/META/x", "BDMV/PLAYLIST/00001.mpls", "BDMV/JAR/00003.jar" };
        for (int i = 0; i < files.length; i++)
            BDJTestSupport.write(new File(s_Disc, files[i]), new byte[1]);

        // Starting the player only here means it sees the disc with the signed JAR, certificates
        // and extra files already in place.
        BDJTestSupport.start(s_Disc);
        // application 4002 of the same organisation owns its folder of the application data area
        File other = new File(System.getProperty("dvb.persistent.root"), "2345678/4002");
        other.mkdirs();
        new File(other, "granted.txt").delete(); // an earlier run's, which its writer may write again
        // With the DVB flag order (world, organisation, application; read then write), only the
        // owning application may read and write. 4001 therefore needs its credential for
        // granted.txt. call reaches setOwner and setFileAttributes2 by reflection to make 4002 the
        // owner of its folder.
        FileAttributes attrs = new FileAttributes(null, new FileAccessPermissions(false, false, false, false, true, true), 1);
        call("setOwner", new Class[] { AppID.class }, attrs, new Object[] { new AppID(0x02345678, 0x4002) });
        call("setFileAttributes2", new Class[] { String.class, FileAttributes.class }, null, new Object[] { other.getPath(), attrs });

        assertEquals(0, BDJTestSupport.cmd("5 1 0 Dialog 0"));
        // Both xlets autostart with the title. Setup waits for each to print its result line,
        // which b_fileAccess later reads from the output.
        assertTrue(BDJTestSupport.waitFor("XLET signed", 10000) && BDJTestSupport.waitFor("XLET unsigned", 10000));
    }

    /** Without online files the title gets capability 3; cmd 21 withdraws and gives the user's approval. */
    @Test
    public void a_onlineCapabilityAndApproval() throws Exception
    {
        assertEquals(BDJSecurityManager.NETWORK_PERMISSION_CASE2, BDJSecurityManager.getCertifiedNetworkConnection());
        assertFalse(BDJSecurityManager.getAACSOnlineCapability());
        // approval sends command 21 with 0 and then 1, and polls UserApproveNetwork. The && makes
        // the second step run only if the first took effect.
        assertTrue(approval("0", false) && approval("1", true));
    }

    @Test
    public void b_fileAccess()
    {
        String out = BDJTestSupport.output();
        // Each xlet prints all its outcomes on one line, so the whole line is matched and the
        // order of outcomes counts.
        assertTrue(out, out.indexOf("XLET unsigned own ok disc denied apda denied") >= 0);
        assertTrue(out, out.indexOf("XLET signed own ok other denied granted ok") >= 0);
        // disc.fileaccess: its folders only
        assertTrue(out, out.indexOf("XLET signed reads ok ok denied denied") >= 0);
    }

    /** A manifest of this disc's org signed by the disc root passes; a wrong org, namespace or signature fails. */
    @Test
    public void c_bindingUnitManifest() throws Exception
    {
        // manifest returns command 22's result: 0 accepts and -1 rejects. Each later line changes
        // one thing from the passing case: the organisation, the namespace, or the signed bytes.
        assertEquals(0, manifest("urn:BDA:bdmv;manifest", "02345678", true));
        assertEquals(-1, manifest("urn:BDA:bdmv;manifest", "02345679", true));
        assertEquals(-1, manifest("urn:BDA:bdmv;other", "02345678", true));
        assertEquals(-1, manifest("urn:BDA:bdmv;manifest", "02345678", false));
    }

    /** A verified manifest's files, taken in by 16 1, are checked on their first read; a missing one returns to the disc package. */
    @Test
    public void c_manifestFilesCheckedOnFirstRead() throws Exception
    {
        assertEquals(0, manifest("urn:BDA:bdmv;manifest", "02345678", true));
        assertEquals(0, BDJTestSupport.cmd("16 1"));
        BDJTestSupport.cmd("7 1");
        assertTrue(BDJTestSupport.waitFor("XLET listed", 5000));
        String out = BDJTestSupport.output();
        String first = "BDMV/JAR/00003.jar> is used first time";
        // The first-use message must occur exactly once. indexOf equal to lastIndexOf shows that a
        // later read of the same file was not checked again.
        assertTrue(out, out.indexOf(first) >= 0 && out.indexOf(first) == out.lastIndexOf(first));
        assertTrue(out, out.indexOf("[PLAYER] return to disc package") >= 0);
    }

    /** Online files that do not verify (the BDA key is never met here) give capability 2 on the next disc. */
    @Test
    public void d_invalidOnlineFiles() throws Exception
    {
        // Sixty-four zero bytes give online files that exist but cannot verify.
        String[] names = { "online.crt", "online.sig", "online.crl" };
        for (int i = 0; i < names.length; i++)
            BDJTestSupport.write(new File(s_Disc, "CERTIFICATE/" + names[i]), new byte[64]);
        File props = new File(s_Disc, "player.properties");
        // Rewrites player.properties so the disc ID 00112233… becomes FF112233…. The player then
        // rereads it through initStorageRoot as a different disc.
        BDJTestSupport.write(props, new String(BDJTestSupport.read(props), "UTF-8").replace(DISC_ID, "FF" + DISC_ID.substring(2)).getBytes("UTF-8"));
        BDJVFSHelper.getInstance().initStorageRoot(); // the player reads the new disc
        BDJTestSupport.cmd("5 1 0 Dialog 0");
        assertEquals(BDJSecurityManager.NETWORK_PERMISSION_CASE1, BDJSecurityManager.getCertifiedNetworkConnection());
    }

    /**
     * Writes a manifest that maps BDMV/JAR/00003.jar and 00004.jar to files under org/1/, and
     * signs it with the root key into a .sf file. With signed false it signs one zero byte
     * instead, so the signature does not match the XML. Both files are overwritten on each call,
     * and the result of command 22 on the pair is returned.
     */
    private static int manifest(String ns, String org, boolean signed) throws Exception
    {
        File m = new File(s_Disc.getPath() + ".bumf.xml");
        File sf = new File(s_Disc.getPath() + ".bumf.sf");
        byte[] xml = ("<manifest xmlns=\"" + ns + "\" orgID=\"0x" + org + "\" discID=\"0x" + DISC_ID + "\"><Assets>"
                + "<Asset VPFilename=\"BDMV/JAR/00003.jar\" BUDAFile=\"" + org + "/1/00003.jar\"/>"
                + "<Asset VPFilename=\"BDMV/JAR/00004.jar\" BUDAFile=\"" + org + "/1/00004.jar\"/></Assets></manifest>").getBytes("UTF-8");
        BDJTestSupport.write(m, xml);
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(key());
        s.update(signed ? xml : new byte[1]);
        BDJTestSupport.write(sf, s.sign());
        return BDJTestSupport.cmd("22 " + m.getPath() + " " + sf.getPath());
    }

    /** A persistentfilecredential granting 2345678/4002/name, signed by the disc root key or not. */
    private static String credential(String name, boolean signed) throws Exception
    {
        // The signed text joins the organisation, application 4001, the expiry and the file with
        // its two true flags, matching the XML fields. An unsigned credential carries AAAA in
        // place of the signature.
        String file = "2345678/4002/" + name;
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(key());
        s.update(("2345678;4001;2345678;31/12/2099;" + file + ",true,true;").getBytes("UTF-8"));
        return "<persistentfilecredential><grantoridentifier id=\"2345678\"/><expirationdate date=\"31/12/2099\"/>"
            + "<filename read=\"true\" write=\"true\">" + file + "</filename><signature>"
            + (signed ? java.util.Base64.getEncoder().encodeToString(s.sign()) : "AAAA") + "</signature><certchainfileid>1</certchainfileid></persistentfilecredential>";
    }

    /**
     * Reloads the root private key from s_Keys on each call, using the password keytool stored it
     * under.
     */
    private static PrivateKey key() throws Exception
    {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream(s_Keys), "secret".toCharArray());
        return (PrivateKey) ks.getKey("root", "secret".toCharArray());
    }

    /**
     * Polls up to 100 times at 20 ms, about 2 seconds, because command 21's effect on
     * UserApproveNetwork need not be immediate. Returns whether the expected value arrived in
     * time.
     */
    private static boolean approval(String arg, boolean expected) throws Exception
    {
        BDJTestSupport.cmd("21 " + arg);
        for (int i = 0; i < 100 && BDJSecurityManager.UserApproveNetwork != expected; i++)
            Thread.sleep(20);
        return BDJSecurityManager.UserApproveNetwork == expected;
    }

    /**
     * Runs keytool or jarsigner as a child process that shares this process's output. The keystore
     * options go in at index 1, right after the tool name, as in keytool -keystore … -genkeypair
     * …. A nonzero exit code fails the setup.
     */
    private static void tool(String[] cmd) throws Exception
    {
        java.util.List l = new java.util.ArrayList(java.util.Arrays.asList(cmd));
        l.addAll(1, java.util.Arrays.asList(new String[] { "-keystore", s_Keys.getPath(), "-storepass", "secret", "-storetype", "PKCS12" }));
        assertEquals(0, new ProcessBuilder(l).inheritIO().start().waitFor());
    }

    /**
     * Looks the method up on FileAttributes itself and opens access to it. A null target only
     * works for a static method, such as setFileAttributes2 here.
     */
    private static void call(String name, Class[] types, Object target, Object[] args) throws Exception
    {
        Method m = FileAttributes.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        m.invoke(target, args);
    }
}
