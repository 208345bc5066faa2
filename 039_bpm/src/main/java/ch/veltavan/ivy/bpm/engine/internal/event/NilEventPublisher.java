package ch.veltavan.ivy.bpm.engine.internal.event;

/**
 * An event publisher which: has no listeners. This class can be used like the /dev/null of events.
 *
 */
public class NilEventPublisher extends EventPublisherAdapter
{
  /**
   * Use this instance in order to prevent the create of unnecessary object every time. 
   */
  public final static IEventPublisherInternal INSTANCE = new NilEventPublisher();

  /**
   * The private constructor keeps INSTANCE the only instance. It holds no state, so one instance
   * serves every caller.
   */
  private NilEventPublisher()
  {
  }
}
