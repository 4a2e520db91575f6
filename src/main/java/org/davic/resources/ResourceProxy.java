/*
 * Handle to a resource that names the client currently holding it.
 */
package org.davic.resources;

public interface ResourceProxy
{
    public ResourceClient getClient();
}
