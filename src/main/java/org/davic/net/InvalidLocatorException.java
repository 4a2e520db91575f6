package org.davic.net;

/**
 * Thrown when a locator's text does not follow its scheme.
 */
public class InvalidLocatorException extends Exception
{
    public InvalidLocatorException()
    {
        super();
    }

    public InvalidLocatorException(String reason)
    {
        super(reason);
    }
}
