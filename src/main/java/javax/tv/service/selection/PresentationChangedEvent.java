package javax.tv.service.selection;

/** The presentation of the service context changed (the disc's presentation ends on exitDisc). */
public class PresentationChangedEvent extends ServiceContextEvent
{
    public PresentationChangedEvent(ServiceContext source)
    {
        super(source);
    }
}
