package ch.veltavan.ivy.application.restricted;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.server.restricted.EngineMode;

@SuppressWarnings("restriction")
public final class EndUserErrorDetails
{
  public static final String SHOW_DETAILS = "Errors.ShowDetailsToEndUser";

  private EndUserErrorDetails()
  {
    // only static methods
  }
  
  public static boolean shouldShowErrorDetailsToEndUser()
  {
    // When embedded in the designer, details are always shown and the SHOW_DETAILS setting is
    // ignored.
    if (EngineMode.isEmbeddedInDesigner())
    {
      return true;
    }
    // The cast unboxes the value, so a null here would throw NullPointerException.
    return (boolean)IConfiguration.instance().getOrDefault(SHOW_DETAILS, boolean.class);
  }
}
