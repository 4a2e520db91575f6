/*
 * Streams the file through SAX, using this object as the handler, and sets XMLInformation flags at
 * start tags from their attributes. Element text is gathered by characters between tags, and end
 * tags turn it into phone numbers and socket permissions. Any parse error is logged and replaces
 * the whole result with a fresh all-false XMLInformation. Nothing is thrown to the caller.
 */
package com.cl.bdj.xml;

import java.io.InputStream;
import java.net.SocketPermission;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.cl.bdj.util.BDJTrace;

/**
 * Reads a permission request file (root permissionrequestfile) into XMLInformation:
 *   <file value="true"/>  <applifecyclecontrol value="true"/>  <servicesel value="true"/>
 *   <userpreferences read="true" write="true"/>  <dripfeed value="true"/>  <bd-vfs value="true"/>
 *   <returnchannel><defaultisp/><phonenumber>+1555*</phonenumber></returnchannel>
 *   <network><host action="connect">host[:port]</host></network>
 * A missing value attribute means true. The credentials are BDJXMLHandler's.
 */
public class XMLSaxParse extends DefaultHandler
{
    /**
     * Replaced when parsing fails, so a file that breaks part-way grants nothing, not even what
     * was read before the error.
     */
    public XMLInformation m_oXMLInformation = new XMLInformation();

    /**
     * Cleared at every start tag, so at an end tag it holds only the text since the last start
     * tag, which is the phonenumber's or host's own text.
     */
    private StringBuffer m_Text = new StringBuffer();
    private String m_HostAction;

    public XMLSaxParse(final InputStream in)
    {
        AccessController.doPrivileged(new PrivilegedAction()
        {
            public Object run()
            {
                try
                {
                    SAXParserFactory f = SAXParserFactory.newInstance();
                    // Stops the parser from loading an external DTD named in the file.
                    f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    f.newSAXParser().parse(in, XMLSaxParse.this);
                }
                catch (Exception e)
                {
                    BDJTrace.error("permission request file: " + e);
                    m_oXMLInformation = new XMLInformation();
                }
                return null;
            }
        });
    }

    /**
     * A missing attribute (null) means true; otherwise only "true" in any case after trimming
     * counts, so "yes" gives false.
     */
    static boolean flag(String v)
    {
        return null == v || "true".equalsIgnoreCase(v.trim());
    }

    public void startElement(String uri, String local, String qName, Attributes a)
    {
        // Matching uses the raw qualified name lower-cased, so "BD-VFS" matches but a prefixed
        // name such as p:file does not.
        String n = qName.toLowerCase();
        XMLInformation x = m_oXMLInformation;
        m_Text.setLength(0);
        if (n.equals("file"))
            x.m_bCanAccessFile = flag(a.getValue("value"));
        else if (n.equals("applifecyclecontrol"))
            x.m_bCanControlAppLifeCycle = flag(a.getValue("value"));
        else if (n.equals("servicesel"))
            x.m_bCanSelectTitle = flag(a.getValue("value"));
        else if (n.equals("dripfeed"))
            x.m_bCanDripFeed = flag(a.getValue("value"));
        else if (n.equals("bd-vfs"))
            x.m_bCanUseVFS = flag(a.getValue("value"));
        else if (n.equals("defaultisp"))
            x.m_bHasDefaultISP = true;
        else if (n.equals("userpreferences"))
        {
            // Unlike flag, a missing read or write attribute gives false here.
            x.m_bCanReadPreference = "true".equalsIgnoreCase(a.getValue("read"));
            x.m_bCanWritePreference = "true".equalsIgnoreCase(a.getValue("write"));
        }
        else if (n.equals("host"))
            m_HostAction = a.getValue("action");
    }

    public void characters(char[] ch, int start, int length)
    {
        // The parser may deliver one element's text in several chunks, so they are appended.
        m_Text.append(ch, start, length);
    }

    public void endElement(String uri, String local, String qName)
    {
        String n = qName.toLowerCase();
        String text = m_Text.toString().trim();
        if (n.equals("phonenumber"))
            m_oXMLInformation.m_PhoneNumber.add(text);
        else if (n.equals("host") && text.length() > 0)
        {
            // A host without an action attribute gets "connect"; "host:80" becomes
            // SocketPermission("host:80", "connect").
            SocketPermission p = new SocketPermission(text, null == m_HostAction ? "connect" : m_HostAction);
            // The collection is created from the first permission, so it stays null when no host
            // element has text.
            if (null == m_oXMLInformation.m_networkPermission)
                m_oXMLInformation.m_networkPermission = p.newPermissionCollection();
            m_oXMLInformation.m_networkPermission.add(p);
        }
    }
}
