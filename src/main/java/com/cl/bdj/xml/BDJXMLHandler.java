/*
 * Builds a namespace-aware DOM from the bytes and records the root's name, namespace, orgid and
 * discid. It then walks every descendant element once and sorts each by its lower-cased local
 * name: in manifest mode into assets and credentials, otherwise into the binding unit area flag
 * and the two kinds of grant credentials, each built by credential from its own descendants. The
 * lists are never cleared, so a second parseXMLFile call appends to what the first collected while
 * the root values are overwritten.
 */
package com.cl.bdj.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses a binding-unit manifest or the credentials of a permission request file.
 * Manifest:
 *   <manifest xmlns="urn:BDA:bdmv;manifest" orgID="0x + 8 hex" discID="0x + 32 hex">
 *     <Assets><Asset VPFilename="BDMV/JAR/00002.jar" BUDAFile="path in the binding unit data area" credentialID="1"/></Assets>
 *     <Credentials><Credential credentialID="1" grantorHash="SHA-1 hex of the grantor's certificate"/></Credentials>
 *   </manifest>
 * Permission request file: root attribute orgid, <bd-bindingunitarea value="true"/> and the
 * credentials CredentialInfo describes. Names are matched regardless of case.
 */
public class BDJXMLHandler
{
    private String m_Root;
    private String m_NameSpace;
    private String m_OrgID;
    private String m_DiscID;
    private boolean m_BUDAPermission;
    private ArrayList m_Assets = new ArrayList();
    private ArrayList m_BUMFCredentials = new ArrayList();
    private ArrayList m_BUDACredentials = new ArrayList();
    private ArrayList m_APDACredentials = new ArrayList();

    /** Parses data as a manifest (manifest true) or as a permission request file. */
    public void parseXMLFile(final byte[] data, boolean manifest) throws IOException
    {
        Document doc;
        try
        {
            // Parsing runs inside doPrivileged, so the parser works with this code's permissions
            // rather than those of the calling application's stack.
            doc = (Document) AccessController.doPrivileged(new PrivilegedExceptionAction()
            {
                public Object run() throws Exception
                {
                    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                    f.setNamespaceAware(true);
                    // Turns off fetching of an external DTD, so a DOCTYPE in the file does not
                    // make the parser read another resource.
                    f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    return f.newDocumentBuilder().parse(new ByteArrayInputStream(data));
                }
            });
        }
        catch (PrivilegedActionException e)
        {
            // Callers see only an IOException whose message is the text of the parser's exception.
            throw new IOException(e.getException().toString());
        }
        Element root = doc.getDocumentElement();
        m_Root = root.getNodeName();
        m_NameSpace = root.getNamespaceURI();
        // attr matches regardless of case, so orgID in a manifest and orgid in a permission file
        // both match; the value is null when the attribute is absent.
        m_OrgID = attr(root, "orgid");
        m_DiscID = attr(root, "discid");
        // The list holds all descendants in document order, so an Asset counts wherever it sits
        // below the root, with or without an Assets wrapper.
        NodeList all = root.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++)
        {
            Element e = (Element) all.item(i);
            // The local name drops any prefix, so bdmv:Asset and Asset both become "asset".
            String n = name(e);
            if (manifest && n.equals("asset"))
                m_Assets.add(new AssetInfo(attr(e, "vpfilename"), attr(e, "budafile"), id(attr(e, "credentialid"))));
            else if (manifest && n.equals("credential"))
            {
                // A manifest credential carries only its id and grantor hash; the grant fields
                // stay null.
                CredentialInfo c = new CredentialInfo();
                c.m_credentialID = id(attr(e, "credentialid"));
                c.m_grantorHash = attr(e, "grantorhash");
                m_BUMFCredentials.add(c);
            }
            else if (!manifest && n.equals("bd-bindingunitarea"))
                m_BUDAPermission = XMLSaxParse.flag(attr(e, "value"));
            else if (!manifest && n.equals("persistentfilecredential"))
                m_APDACredentials.add(credential(e));
            else if (!manifest && n.equals("bd-bindingunitareacredential"))
                m_BUDACredentials.add(credential(e));
        }
    }

    private static CredentialInfo credential(Element c)
    {
        CredentialInfo info = new CredentialInfo();
        // Each filename element adds one entry at the same index to the file, read and write
        // lists, and verifySignature reads them back in step when it builds the signed text.
        NodeList l = c.getElementsByTagName("*");
        for (int i = 0; i < l.getLength(); i++)
        {
            Element e = (Element) l.item(i);
            String n = name(e);
            if (n.equals("grantoridentifier"))
                info.m_GrantorID = attr(e, "id");
            else if (n.equals("expirationdate"))
                info.m_ExpirationDate = attr(e, "date");
            else if (n.equals("filename"))
            {
                info.m_FileList.add(e.getTextContent().trim());
                // Only "true" in any case gives "true"; a missing attribute or "yes" gives
                // "false". Read="TRUE" is stored as "true", which keeps the signed text in lower
                // case.
                info.m_ReadPermList.add(String.valueOf("true".equalsIgnoreCase(attr(e, "read"))));
                info.m_WritePermList.add(String.valueOf("true".equalsIgnoreCase(attr(e, "write"))));
            }
            else if (n.equals("signature"))
                info.m_Signature = e.getTextContent().trim();
            else if (n.equals("certchainfileid"))
                info.m_CertChainFileID = e.getTextContent().trim();
        }
        return info;
    }

    private static String name(Node e)
    {
        // Falls back to the node name when the node has no local name; lower-casing makes every
        // comparison case-insensitive.
        String n = null != e.getLocalName() ? e.getLocalName() : e.getNodeName();
        return n.toLowerCase();
    }

    /**
     * Returns the value of the first attribute whose lower-cased name equals lowerName, so
     * lowerName must already be lower case; null when none matches.
     */
    private static String attr(Element e, String lowerName)
    {
        for (int i = 0; i < e.getAttributes().getLength(); i++)
        {
            Node a = e.getAttributes().item(i);
            if (name(a).equals(lowerName))
                return a.getNodeValue();
        }
        return null;
    }

    /**
     * A missing attribute gives null, whose trim throws, and a non-decimal text fails to parse;
     * both yield -1. " 7 " gives 7, "0x1" gives -1.
     */
    private static int id(String s)
    {
        try
        {
            return Integer.parseInt(s.trim());
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    public String getRoot()
    {
        return m_Root;
    }

    public String getNameSpace()
    {
        return m_NameSpace;
    }

    public String getOrgID()
    {
        return m_OrgID;
    }

    public String getDiscID()
    {
        return m_DiscID;
    }

    /**
     * This getter and the other list getters return the internal list itself, so changes a caller
     * makes show up here.
     */
    public ArrayList getAssetInfoList()
    {
        return m_Assets;
    }

    public ArrayList getBUMFCredentialList()
    {
        return m_BUMFCredentials;
    }

    public ArrayList getBUDACredentialList()
    {
        return m_BUDACredentials;
    }

    public ArrayList getAPDACredentialList()
    {
        return m_APDACredentials;
    }

    /** True when the permission request file grants the binding unit data area. */
    public boolean getBUDAPermission()
    {
        // False until a bd-bindingunitarea element is parsed; an element without a value attribute
        // grants it.
        return m_BUDAPermission;
    }
}
