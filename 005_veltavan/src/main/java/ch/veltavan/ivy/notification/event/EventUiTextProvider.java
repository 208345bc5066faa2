package ch.veltavan.ivy.notification.event;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.Comparator;
import java.util.Locale;

/**
 * Provides the texts under which notification events are shown to users. Implementations are
 * registered as extensions; {@link #instance()} picks the one with the highest priority.
 */
public interface EventUiTextProvider
{
  /**
   * @param eventKind the kind of a notification event
   * @return its display name in the language of the current context, or null
   */
  String displayName(String eventKind);

  /**
   * @param eventKind the kind of a notification event
   * @param locale the language
   * @return its display name in the given language, or null
   */
  String displayName(String eventKind, Locale locale);

  /**
   * @param eventKind the kind of a notification event
   * @return its description in the language of the current context, or null
   */
  String description(String eventKind);

  /**
   * @param eventKind the kind of a notification event
   * @param locale the language
   * @return its description in the given language, or null
   */
  String description(String eventKind, Locale locale);

  /**
   * @return the priority of this provider; the provider with the highest priority is used
   */
  int priority();

  /**
   * @return the registered provider with the highest priority
   * @throws IllegalStateException if no provider is registered
   */
  static EventUiTextProvider instance()
  {
    return IIvyExtensionPointManager.instance().getExtensions(EventUiTextProvider.class).stream()
            .max(Comparator.comparingInt(EventUiTextProvider::priority))
            .orElseThrow(() -> new IllegalStateException("No " + EventUiTextProvider.class.getName() + " registered"));
  }
}
