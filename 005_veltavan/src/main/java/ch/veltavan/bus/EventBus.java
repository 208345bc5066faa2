package ch.veltavan.bus;

import ch.veltavan.bus.impl.EventBusImpl;
import ch.veltavan.di.DI;

import com.google.inject.ImplementedBy;

/**
 * Interface for an event bus based on the publisher-subscriber pattern.<br>
 * Every time an application wants to publish a event, it should be submitted per publish method
 * to the event bus and it distributes the event to all subscribed objects.<br>
 * <br>
 * <h2>Example:</h2>
 * <code>
 * public class EventPublisher {<br>
 * private EventBus eventBus;<br>
 * @Inject public EventPublisher(EventBus eventBus) {<br>
 *   this.eventBus = eventBus;<br>
 * }<br>
 * <br>
 * public void publishPatientRegistered(PatientRegistered event) {<br>
 *   eventBus.publish(event);<br>
 * }<br>
 * ...<br>
 * }<br>
 * </code>
 * <br>
 * In order to receive published events, you can annotate subscriber methods directly to the
 * to the object with {@code @Handler}.<br>
 * <br>
 * <h2>Example:</h2>
 * <code>
 * public class EventListener implements SomeListener {<br>
 * <br>
 * @Inject public EventListener(EventBus eventBus) {<br>
 *   eventBus.subscribe(this);<br>
 * }<br>
 * <br>
 * @Handler public void onEvent(EventPublisher event) {<br>
 *  System.out.println("Message received.");<br>
 * }<br>
 * <br>
 * @Handler public void onEvent(SomeListener listener) {<br>
 *  System.out.println("Message received.");<br>
 * }<br>
 * }<br>
 * </code>
 * <br>
 * <br>
 * When an event occurs, it is automatically published to methods which are matching the
 * event type and are annotated with {@code @Handler}.<br>
 * It is not possible to send a message specific to a particular subscriber, it will
 * always send to all matching subscribers.<br>
 * <br>
 *
 */
@ImplementedBy(EventBusImpl.class)
public interface EventBus {
  /**
   * Subscribes to the bus. The registration class (the subscriber) will receive all
   * the messages published to this bus. {@code @Handler} annotated methods of the subscriber are used to receive messages.
   * @param handler
   */
  public void subscribe(Object handler);
  
  /**
   * Unsubscribes to the bus. The registration class (the subscriber) will NOT receive all
   * the messages published to this bus anymore. {@code @Handler} annotated methods of the subscriber are used to receive messages.
   * @param handler
   */
  public void unsubscribe(Object handler);
  
  /**
   * Publishes an event (= sends to all subscribers). Methods declared in classes
   * subscribed to this bus and annotated with {@code @Handler} are subscribers.
   * @param message
   */
  public void publish(Object message);
  
  public static EventBus instance() {
    return DI.get(EventBus.class);
  }
}
