package ch.veltavan.ivy.deployment.validation;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is the main model to provide a details about a certain validation issue.
 * <p>
 * An issue consists of the message to describe the problem and an optional information
 * about how the end user can try to solve it.
 *
 */
public record ValidationIssue(ValidationIssueSeverity severity, String message, String howToFix) {

  public static class Builder {

    private final ValidationIssueSeverity serverity;
    private String message = "";
    private String howToFix = "";
    /**
     * Arguments are indexed in the order arg() is called: the first becomes {0}.
     */
    private List<Object> args = new ArrayList<>();

    private Builder(ValidationIssueSeverity severity) {
      this.serverity = severity;
    }

    public Builder message(String message) {
      this.message = message;
      return this;
    }

    public Builder howToFix(String howToFix) {
      this.howToFix = howToFix;
      return this;
    }

    public Builder arg(Object arg) {
      args.add(arg);
      return this;
    }

    /**
     * Can be called repeatedly; each call formats the current message, hint and arguments anew.
     */
    public ValidationIssue toIssue() {
      Object[] arguments = args.toArray(i -> new Object[i]);
      // Both texts are formatted with the same argument list, so {0} means the same value in
      // message and howToFix. MessageFormat treats single quotes as escapes; a literal apostrophe
      // must be written as two.
      var msg = MessageFormat.format(message, arguments);
      var how = MessageFormat.format(howToFix, arguments);
      return new ValidationIssue(serverity, msg, how);
    }
  }

  public static Builder warning() {
    return new Builder(ValidationIssueSeverity.WARNING);
  }

  public static Builder error() {
    return new Builder(ValidationIssueSeverity.ERROR);
  }

  public static Builder exception() {
    return new Builder(ValidationIssueSeverity.EXCEPTION);
  }
}
