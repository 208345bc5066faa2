/*
 * Immutable finding with a severity, a message and a hint on how to fix it; warning(), error() and
 * exception() each start a builder fixed to that severity.
 */
package ch.veltavan.ivy.deployment.validation;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public record ValidationIssue(ValidationIssueSeverity severity, String message, String howToFix)
{

  public static class Builder
  {
    private final ValidationIssueSeverity serverity;
    private String message = "";
    private String howToFix = "";
    private final List<Object> args = new ArrayList<>();

    private Builder(ValidationIssueSeverity severity)
    {
      this.serverity = severity;
    }

    public Builder message(String message)
    {
      this.message = message;
      return this;
    }

    public Builder howToFix(String howToFix)
    {
      this.howToFix = howToFix;
      return this;
    }

    public Builder arg(Object arg)
    {
      this.args.add(arg);
      return this;
    }

    public ValidationIssue toIssue()
    {
      // One argument list fills both the message and the how-to-fix pattern, so placeholder {0}
      // stands for the first arg() call in each.
      Object[] arguments = args.toArray(i -> new Object[i]);
      // MessageFormat treats a single quote as an escape, so a literal quote must be written
      // twice; for example the pattern "Found {0}" with arg 3 gives "Found 3".
      String msg = MessageFormat.format(message, arguments);
      String how = MessageFormat.format(howToFix, arguments);
      return new ValidationIssue(serverity, msg, how);
    }
  }

  public static Builder warning()
  {
    return new Builder(ValidationIssueSeverity.WARNING);
  }

  public static Builder error()
  {
    return new Builder(ValidationIssueSeverity.ERROR);
  }

  public static Builder exception()
  {
    return new Builder(ValidationIssueSeverity.EXCEPTION);
  }

}
