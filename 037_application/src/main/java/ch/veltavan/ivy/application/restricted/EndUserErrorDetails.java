package ch.veltavan.ivy.application.restricted;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.error.restricted.ErrorReport;
import ch.veltavan.ivy.error.restricted.IDumper;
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

  /**
   * The message of the error for the end user of the process model version: the error's own message when
   * details are shown to end users, else a general one.
   */
  public static String getEndUserErrorMessage(IProcessModelVersion processModelVersion, Throwable error)
  {
    if (error != null && shouldShowErrorDetailsToEndUser())
    {
      return error.getMessage() != null ? error.getMessage() : error.getClass().getName();
    }
    return "An error occurred. Please contact your administrator.";
  }

  /**
   * The error report for the end user: with details shown, the full report of the error and the dumpers,
   * else only the end-user message.
   */
  public static String createEndUserErrorReport(IProcessModelVersion processModelVersion, Throwable error,
          IDumper[] dumpers)
  {
    if (!shouldShowErrorDetailsToEndUser())
    {
      return getEndUserErrorMessage(processModelVersion, error);
    }
    return ErrorReport.createErrorReport(error, ErrorReport.addStandardDumpers(true, dumpers));
  }
}
