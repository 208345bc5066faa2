package ch.veltavan.ivy.dialog.execution.jsf;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the instance id in a JSF view URL: the first group of the first match of the pattern.
 */
class JsfInstanceParser {

  private final Pattern pattern;

  JsfInstanceParser(Pattern pattern) {
    this.pattern = pattern;
  }

  /**
   * @return the instance id, or empty if the URL is null or does not match
   */
  Optional<String> extractInstanceId(String url) {
    if (url == null) {
      return Optional.empty();
    }
    Matcher matcher = pattern.matcher(url);
    if (!matcher.find()) {
      return Optional.empty();
    }
    return Optional.ofNullable(matcher.group(1));
  }
}
