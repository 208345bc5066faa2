package ch.veltavan.checking;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>For checking of common formats through a regular pattern or customized regular pattern or non-regular
 * pattern.
 */
public class FormatChecker {
  private final String formatName;
  private final Pattern format;
  private String stringRep;
  private final FormatCheckMessage messagePrototype;

  /**
   * No pattern: subclasses must override testInternal, otherwise test() always returns false
   * because the NullPointerException is caught.
   */
  protected FormatChecker(String formatName) {
    this(formatName, (Pattern) null);
  }

  public FormatChecker(String formatName, String regEx) {
    this(formatName, Pattern.compile(regEx), null);
  }

  public FormatChecker(String formatName, String regEx, FormatCheckMessage messagePrototype) {
    this(formatName, Pattern.compile(regEx), messagePrototype);
  }

  public FormatChecker(String formatName, Pattern format) {
    this(formatName, format, null);
  }

  public FormatChecker(String formatName, Pattern format, FormatCheckMessage messagePrototype) {
    this.formatName = formatName;
    this.format = format;
    this.messagePrototype = messagePrototype;
    // For example "Checks <Email> with RegEx <.+@.+>", or "<custom check>" without a pattern.
    this.stringRep = "Checks <" + formatName + "> with ";
    this.stringRep += (format == null ? "<custom check>" : "RegEx <" + format.pattern() + ">");
  }

  /**
   * Checks a string with a pattern for validity.<br>
   *
   * @return the input
   * @throws InvalidFormatException if the expression does not match the pattern
   * @throws NullPointerException if the format is null
   */
  public static final String check(String input, Pattern format, String formatName)
      throws InvalidFormatException, NullPointerException {
    if (test(input, format)) {
      return input;
    }
    throw new InvalidFormatException(input, formatName);
  }

  /**
   * Checks a string with the given format checker for validity.<br>
   *
   * @return the input
   * @throws InvalidFormatException if the expression does not match the pattern
   */
  public final String check(String input) throws InvalidFormatException {
    if (test(input)) {
      return input;
    }
    throw new InvalidFormatException(input, formatName);
  }

  /**
   * Tests is a expression matches a pattern.
   */
  public final boolean test(String input) {
    // Any exception, including one for null input, counts as a failed test rather than
    // propagating.
    try {
      return testInternal(input);
    } catch (Exception ex) {
      return false;
    }
  }

  /**
   * Tests is a expression matches a pattern.
   *
   * @return <code>true</code> if the input matches the pattern
   * @throws NullPointerException if the format is null
   */
  public static final boolean test(String input, Pattern format)
      throws NullPointerException {
    if (format == null) {
      throw new NullPointerException("Format is null");
    }
    if (input == null) {
      return false;
    }
    return format.matcher(input).matches();
  }

  /**
   * Tests is a expression matches a pattern.
   */
  protected boolean testInternal(String input) {
    // matches() requires the whole input to match, not just a part.
    return format.matcher(input).matches();
  }

  /**
   * Finds the error position of a input that is checked by the format checker.<br>
   * If input is valid then the returned position will be -1.<br>
   *
   * @param input
   * @return error position or -1 for valid input values
   */
  public final int findErrorPosition(String input) {
    return findErrorPositionInternal(input);
  }

  /**
   * Finds the error position of a input that is checked by the format checker.<br>
   * If input is valid then the returned position will be -1.
   *
   * @param input
   * @return error position or -1 for valid input values
   */
  protected int findErrorPositionInternal(String input) {
    // input is valid and has no invalid chars.
    if (test(input)) {
      return -1;
    }
    // identify error position
    for (int pos = input.length() - 1; pos >= 0; pos--) {
      String prefix = input.substring(0, pos);
      if (test(prefix)) {
        return pos;
      }
    }
    return 0;
  }

  /**
   * @param input the input to validate
   * @return the message
   */
  public final FormatCheckMessage getValidationMessage(String input) {
    return getValidationMessageInternal(input);
  }

  /**
   * Creates and generates the message for the check result.<br>
   * By default, when we have a messagePrototype set an instance of that message will be cloned and returned.<br>
   * Otherwise the default FormatCheckMessage will be created.<br>
   *
   * @param input the input to validate
   * @return the message
   */
  protected FormatCheckMessage getValidationMessageInternal(String input) {
    // The prototype is cloned so each call gets its own message while keeping the prototype's
    // subclass and its generateMessage.
    if (messagePrototype == null) {
      FormatCheckMessage msg = new FormatCheckMessage();
      msg.setChecker(this);
      msg.setInput(input);
      return msg;
    }
    FormatCheckMessage msg = (FormatCheckMessage) messagePrototype.clone();
    msg.setChecker(this);
    msg.setInput(input);
    return msg;
  }

  /**
   * Checks the format for validity.<br>
   * If the format is not valid an {@link IllegalArgumentException} will be thrown.<br>
   *
   * @param input
   *
   * @throws IllegalArgumentException if input does not match the format
   */
  public final void checkAndThrow(String input) {
    // Throws IllegalArgumentException, unlike check(), which throws InvalidFormatException. For a
    // custom checker the pattern prints as null.
    if (!test(input)) {
      throw new IllegalArgumentException(
          this.formatName + " '" + input + "' must match pattern " + this.format);
    }
  }

  public final String getFormatName() {
    return this.formatName;
  }

  public final String getPattern() {
    // Null for custom checkers built without a pattern.
    return this.format == null ? null : this.format.pattern();
  }

  public final Matcher getMatcher(String input)
  {
    return this.format == null ? null : this.format.matcher(input);
  }

  @Override
  public String toString()
  {
    return this.stringRep;
  }

}
