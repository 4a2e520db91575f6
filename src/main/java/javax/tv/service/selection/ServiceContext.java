package javax.tv.service.selection;

/** The context an application's service is presented in; its listeners learn of presentation changes. */
public interface ServiceContext
{
    public void addListener(ServiceContextListener listener);

    public void removeListener(ServiceContextListener listener);
}
