/*
 * Wraps the text of a locator. Equality and the hash code use that text only, so two locators with
 * the same text are equal whatever their subclass.
 */
package org.davic.net;

/**
 * A locator: the external form of a reference to content.
 */
public class Locator
{
    protected String m_Url;

    public Locator(String url)
    {
        m_Url = url;
    }

    public String toExternalForm()
    {
        return m_Url;
    }

    public String toString()
    {
        return m_Url;
    }

    public boolean equals(Object o)
    {
        // Compares through toExternalForm, so a subclass that overrides it changes equality as
        // well.
        return (o instanceof Locator) && ((Locator) o).toExternalForm().equals(toExternalForm());
    }

    public int hashCode()
    {
        return toExternalForm().hashCode();
    }
}
