package ch.veltavan.ivy.application;

import java.util.Locale;

/**
 * Category of a runtime log of a process model version. The category's postfix is one part of the
 * runtime logger's name ("runtimelog.&lt;security context&gt;.&lt;postfix&gt;.&lt;application&gt;.&lt;process
 * model&gt;"), so it holds no dot.
 */
public enum RuntimeLogCategory
{
  BUSINESS_DATA,
  CASE_MAP,
  CONTENT_MANAGEMENT,
  DB,
  EVENT,
  HTML,
  HTML_DIALOG,
  MACRO,
  PERSISTENCE,
  PROCESS,
  REQUEST,
  REST_CLIENT,
  RICH_DIALOG,
  USER,
  WEB_SERVICE,
  WEB_SERVICE_PROCESS;

  private final String loggerPostFix = name().toLowerCase(Locale.ROOT);

  /**
   * @return the part of the runtime logger's name that names this category
   */
  public String getLoggerPostFix()
  {
    return loggerPostFix;
  }
}
