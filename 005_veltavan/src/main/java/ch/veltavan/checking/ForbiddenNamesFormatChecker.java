package ch.veltavan.checking;

import java.util.Collection;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Checks an input against a pattern and rejects it if it is, or (with a separator) if one of its
 * parts is, a forbidden name. E.g. with separator "." the input "a.class.b" has the parts "a",
 * "class" and "b".
 */
public class ForbiddenNamesFormatChecker extends FormatChecker {
  private final Pattern separator;
  private final Set<String> forbiddenNames;
  private final String reason;

  /**
   * @param separator splits the input into the parts that are compared with the forbidden names;
   *          null to compare the whole input
   */
  public ForbiddenNamesFormatChecker(String formatName, String regEx, String separator,
      Collection<String> forbiddenNames) {
    this(formatName, regEx, separator, forbiddenNames, "forbidden name", null);
  }

  protected ForbiddenNamesFormatChecker(String formatName, String regEx, String separator,
      Collection<String> forbiddenNames, String reason, FormatCheckMessage messagePrototype) {
    super(formatName, regEx, messagePrototype);
    this.separator = separator == null ? null : Pattern.compile(Pattern.quote(separator));
    this.forbiddenNames = Set.copyOf(forbiddenNames);
    this.reason = reason;
  }

  @Override
  protected boolean testInternal(String input) {
    return super.testInternal(input) && !isForbiddenNameMatch(input);
  }

  /**
   * @return true if the input or one of its parts is a forbidden name
   */
  public boolean isForbiddenNameMatch(String input) {
    if (input == null) {
      return false;
    }
    if (separator == null) {
      return forbiddenNames.contains(input);
    }
    for (String part : separator.split(input, -1)) {
      if (forbiddenNames.contains(part)) {
        return true;
      }
    }
    return false;
  }

  /**
   * @return why a forbidden name is not allowed, e.g. "reserved Java keyword"
   */
  public String getReason() {
    return reason;
  }
}
