/*
 * Represents a notification event by its kind string and fetches its localized name and
 * description from EventUiTextProvider on each call. Static helpers convert between lists of kind
 * strings and Event objects. all() builds an Event for every kind that NotificationEvent lists as
 * a string.
 */
package ch.veltavan.ivy.notification.channel.impl;

import ch.veltavan.ivy.notification.channel.Event;
import ch.veltavan.ivy.notification.event.EventUiTextProvider;
import ch.veltavan.ivy.notification.event.NotificationEvent;

import java.util.List;
import java.util.Locale;

public record EventImpl(String kind) implements Event {

  @Override
  public String displayName() {
    return EventUiTextProvider.instance().displayName(kind);
  }

  @Override
  public String displayName(Locale locale) {
    return EventUiTextProvider.instance().displayName(kind, locale);
  }

  @Override
  public String description() {
    return EventUiTextProvider.instance().description(kind);
  }

  @Override
  public String description(Locale locale) {
    return EventUiTextProvider.instance().description(kind, locale);
  }

  /**
   * A null list yields null rather than an empty list.
   */
  public static List<String> toKinds(List<Event> events) {
    if (events == null) {
      return null;
    }
    return events.stream()
            .map(Event::kind)
            .toList();
  }

  /**
   * Each string becomes an EventImpl whose kind is that string, kept in input order.
   */
  public static List<Event> toEvents(List<String> events) {
    return events.stream()
            .map(EventImpl::new)
            .map(Event.class::cast)
            .toList();
  }

  public static List<Event> all() {
    return toEvents(NotificationEvent.allAsString());
  }
}
