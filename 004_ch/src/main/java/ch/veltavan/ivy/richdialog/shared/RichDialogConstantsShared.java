/*
 * Shared names for request and configuration parameters, the default look-and-feel class, the
 * message separator and the log file extension; the class holds only constants.
 */
package ch.veltavan.ivy.richdialog.shared;

/**
 * This class contains RichDialog shared constants.
 */
public final class RichDialogConstantsShared {

  /**
   * A char rather than a String, so it fits character-based splitting or appending.
   */
  public static final char MESSAGE_SEPARATOR = ':';

  /**
   * Parameter keys for the initial request, the dialog id, the display type and the window type.
   */
  public static final String PARAM_INITREQUEST = "init"; //$NON-NLS-1$
  public static final String PARAM_RICHDIALOGID = "panel"; //$NON-NLS-1$
  public static final String PARAM_DISPLAYTYPE = "display"; //$NON-NLS-1$
  public static final String PARAM_WINDOWTYPE = "window"; //$NON-NLS-1$

  /**
   * Keys that choose the look and feel and turn on logging to a file with an optional suffix.
   */
  public static final String PARAM_LOOKANDFEEL = "look-and-feel"; //$NON-NLS-1$
  public static final String PARAM_LOG_TO_FILE = "log-to-file"; //$NON-NLS-1$
  public static final String PARAM_LOG_TO_FILE_SUFFIX = "log-to-file-suffix"; //$NON-NLS-1$
  /**
   * This name starts with "de.javasoft.plaf.synthetica.", so UIManagerHelper.setLookAndFeel sends
   * it down the Synthetica path, which sets anti-aliasing and tabbed-pane opacity before
   * installing it.
   */
  public static final String DEFAULT_LOOKANDFEEL = "de.javasoft.plaf.synthetica.SyntheticaSkyMetallicLookAndFeel"; //$NON-NLS-1$

  /**
   * Keys for the splash screen's visibility, image URL, colours, border width, message, progress
   * and maximum show setting.
   */
  public static final String PARAM_SHOW_SPLASH_SCREEN = "show-splash-screen"; //$NON-NLS-1$
  public static final String PARAM_SPLASH_SCREEN_URL = "splash-screen-url"; //$NON-NLS-1$
  public static final String PARAM_SPLASH_SCREEN_BGCOLOR = "splash-screen-bg-color"; //$NON-NLS-1$
  public static final String PARAM_SPLASH_SCREEN_FGCOLOR = "splash-screen-fg-color"; //$NON-NLS-1$
  public static final String PARAM_SPLASH_SCREEN_BORDERWIDTH = "splash-screen-border-width"; //$NON-NLS-1$
  public static final String PARAM_SPLASH_SCREEN_MSG = "splash-screen-msg"; //$NON-NLS-1$
  public static final String PARAM_SPLASH_SCREEN_PROGRESS = "splash-screen-progress"; //$NON-NLS-1$
  public static final String PARAM_SPLASH_SCREEN_MAXSHOW = "splash-screen-max-show"; //$NON-NLS-1$

  /**
   * Keys for the three tool tip delays, followed by the key that carries the HTTP session id.
   */
  public static final String PARAM_TOOL_TIP_INITIAL_DELAY = "tool-tip-initial-delay"; //$NON-NLS-1$
  public static final String PARAM_TOOL_TIP_DISMISS_DELAY = "tool-tip-dismiss-delay"; //$NON-NLS-1$
  public static final String PARAM_TOOL_TIP_RESHOW_DELAY = "tool-tip-reshow-delay"; //$NON-NLS-1$
  public static final String PARAM_HTTP_SESSION_ID = "http-session-id";  //$NON-NLS-1$

  /**
   * The leading dot is part of the value, so it can be appended straight to a base file name.
   */
  public static final String FILE_EXTENSION_ULC_LOG = ".log"; //$NON-NLS-1$

  /**
   * Keys for the warning about a 64-bit client operating system: a flag plus its title and message
   * text.
   */
  public static final String PARAM_64BIT_CLIENT_OS_SHOW_WARNING = "client-operating-system-64-bit-show-warning"; //$NON-NLS-1$
  public static final String PARAM_64BIT_CLIENT_OS_WARN_TITLE = "client-operating-system-64-bit-warn-title";  //$NON-NLS-1$
  public static final String PARAM_64BIT_CLIENT_OS_WARN_MESSAGE = "client-operating-system-64-bit-warn-message";  //$NON-NLS-1$
  /**
   * Keys for session timeout handling, the last-directory option and an extra cookie name and
   * value pair.
   */
  public static final String PARAM_SESSION_TIMEOUT_TIME = "session-timeout-time";  //$NON-NLS-1$
  public static final String PARAM_SESSION_TIMEOUT_DESCRIPTION = "session-timeout-description";  //$NON-NLS-1$
  public static final String PARAM_SESSION_TIMEOUT_ALTERNATIVE = "session-timeout-alternative";  //$NON-NLS-1$
  public static final String PARAM_REMEMBER_LAST_DIRECTORY = "remember-last-directory";  //$NON-NLS-1$
  public static final String PARAM_ADDITIONAL_COOKIE_NAME = "additional-cookie-name";  //$NON-NLS-1$
  public static final String PARAM_ADDITIONAL_COOKIE_VALUE = "additional-cookie-value";  //$NON-NLS-1$

  /**
   * The private constructor together with the final class blocks both instantiation and
   * subclassing.
   */
  private RichDialogConstantsShared() {/* empty implementation */}

}
