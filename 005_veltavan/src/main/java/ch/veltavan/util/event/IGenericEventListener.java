package ch.veltavan.util.event;

/**
 * Is told about {@link GenericEvent}s.
 */
public interface IGenericEventListener
{
  void handleEvent(GenericEvent event);
}
