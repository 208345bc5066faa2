package ch.veltavan.ivy.notification.channel;

import ch.veltavan.ivy.notification.channel.impl.EventImpl;

import java.util.List;
import java.util.Locale;

/**
 * A notification event designates a particular type of notification and broadcasting channels can
 * configure it to be fired or not.
 */
public interface Event {

  /**
   * Subscriptions and channel configuration are looked up by this kind string.
   */
  String kind();

  String displayName();

  String displayName(Locale locale);

  String description();

  String description(Locale locale);

  static List<Event> all() {
    return EventImpl.all();
  }

  static Event ofKind(String eventKind) {
    return new EventImpl(eventKind);
  }
}
