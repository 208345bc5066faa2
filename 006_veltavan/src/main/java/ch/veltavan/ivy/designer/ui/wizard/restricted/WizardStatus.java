/*
 * Carries one wizard validation result: a message, an integer severity and an optional throwable,
 * created only through the static factories because the constructor is private. Severities are
 * compared numerically, so merge, isAtLeast and isLowerThan rely on the order OK < INFORMATION <
 * WARNING < ERROR < FATAL.
 */
package ch.veltavan.ivy.designer.ui.wizard.restricted;

/**
 * Simple wizard response status
 */
public class WizardStatus
{
  public final static int OK = 0;
  public final static int INFORMATION = 1;
  /**
   * ERROR is 3 and WARNING is 2 despite the order they are declared in; the numeric value, not the
   * line order, ranks them.
   */
  public final static int ERROR = 3;
  public final static int WARNING = 2;
  public final static int FATAL = 4;

  private String fMessage;
  private int fSeverity;
  private Throwable fFatalError;

  private WizardStatus(String message, int severity, Throwable fatalError)
  {
    super();
    this.fMessage = message;
    this.fSeverity = severity;
    this.fFatalError = fatalError;
  }

  /**
   * Keeps whichever status is more severe, and on a tie the current one wins. Merging a WARNING
   * (2) into an OK (0) status copies the warning's message and throwable; merging a second WARNING
   * leaves the first message in place. A null argument throws NullPointerException.
   */
  public void merge(WizardStatus status)
  {
    if (status.getSeverity() > fSeverity)
    {
      fMessage = status.getMessage();
      fSeverity = status.getSeverity();
      fFatalError = status.getFatalError();
    }
  }

  public int getSeverity()
  {
    return fSeverity;
  }

  /**
   * @return <code>true</code> if getSeverity() == OK
   */
  public boolean isOk()
  {
    if (fSeverity == OK)
    {
      return true;
    }

    return false;
  }

  public boolean isInformation()
  {
    if (fSeverity == INFORMATION)
    {
      return true;
    }

    return false;
  }

  public boolean isWarning()
  {
    if (fSeverity == WARNING)
    {
      return true;
    }

    return false;
  }

  public boolean isError()
  {
    if (fSeverity == ERROR)
    {
      return true;
    }

    return false;
  }

  /**
   * True for an equal severity too: a WARNING status passes isAtLeast(WARNING) but fails
   * isLowerThan(WARNING).
   */
  public boolean isAtLeast(int severity)
  {
    if (fSeverity >= severity)
    {
      return true;
    }

    return false;
  }

  public boolean isLowerThan(int severity)
  {
    if (fSeverity < severity)
    {
      return true;
    }

    return false;
  }

  public String getMessage()
  {
    return fMessage;
  }

  public static WizardStatus createErrorStatus(String message)
  {
    return new WizardStatus(message, ERROR, null);
  }

  public static WizardStatus createErrorStatus(String message, Throwable ex)
  {
    return new WizardStatus(message, ERROR, ex);
  }

  public static WizardStatus createOkStatus()
  {
    // The OK status always has a null message.
    return new WizardStatus(null, OK, null);
  }

  public static WizardStatus createInformationStatus(String message)
  {
    return new WizardStatus(message, INFORMATION, null);
  }

  public static WizardStatus createWarningStatus(String message)
  {
    return new WizardStatus(message, WARNING, null);
  }

  /**
   * ex must be non-null. Its own message, which may be null, becomes the status message.
   */
  public static WizardStatus createFatalStatus(Throwable ex)
  {
    return new WizardStatus(ex.getMessage(), FATAL, ex);
  }

  public Throwable getFatalError()
  {
    return fFatalError;
  }

  public boolean isFatal()
  {
    if (fSeverity == FATAL)
    {
      return true;
    }

    return false;
  }
}
