/*
 * Looks up an event's display name and description in the system content management under
 * /Notification/<event>/DisplayName and /Description. Each value is read either through co without
 * a locale or through content for an explicit locale.
 */
package ch.veltavan.ivy.notification.template;

import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.notification.event.EventUiTextProvider;

import java.util.Locale;

/**
 * Loads the translations for an event from the Engine CMS.
 */
public class SystemCmsEventUiTextProvider implements EventUiTextProvider
{
  private static final String NOTIFICATION = "/Notification/";
  private final ContentManagement system = ContentManagement.system();

  @Override
  public String displayName(String eventKind)
  {
    return system.co(displayNameUri(eventKind));
  }

  @Override
  public String displayName(String eventKind, Locale locale)
  {
    return system.content(displayNameUri(eventKind))
        .locale(locale)
        .get();
  }

  @Override
  public String description(String eventKind)
  {
    return system.co(descriptionUri(eventKind));
  }

  @Override
  public String description(String eventKind, Locale locale)
  {
    return system.content(descriptionUri(eventKind))
        .locale(locale)
        .get();
  }

  @Override
  public int priority()
  {
    return 0;
  }

  private String displayNameUri(String eventKind)
  {
    // Event kind 'TaskAssigned' gives /Notification/TaskAssigned/DisplayName.
    return NOTIFICATION + eventKind + "/DisplayName";
  }

  private String descriptionUri(String eventKind)
  {
    return NOTIFICATION + eventKind + "/Description";
  }

}
