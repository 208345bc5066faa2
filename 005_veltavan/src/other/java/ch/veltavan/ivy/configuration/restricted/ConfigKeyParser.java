package ch.veltavan.ivy.configuration.restricted;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Parses configuration keys into a separate parts within {@link ConfigKey}. <br>
 * Respects escaping special characters with <code>' '</code>.
 */
public class ConfigKeyParser {

  private static final Pattern DOT_SEPARATED = Pattern.compile("(\\.)");

  private ConfigKey conf = null;

  /**
   * Parse a string into separate parts using a {@link ConfigKey}.
   *
   * <hr>
   * <strong>Escaping with quotes</strong>
   * ':' or '.' will be escaped, if whole part is wrapped with quotes ("'").<br>
   * <br>
   * This could be necessary for entry keys like: 'Validation' in variables.yaml, the escaped key
   * has to be provided to parse like:
   * <p>
   *
   * <pre>"Variables.Validation.'java.whitelist.io'.1"</pre>
   * <p>
   *
   * Essentially this way ':' , '.' etc. special characters can be added to the path by escaping
   * them.
   *
   * <hr>
   *
   * @param key the key to parse
   * @return the parsed key
   */
  public ConfigKey parseQuoted(String key) {
    // Blank or null keys give null rather than an empty key.
    if (StringUtils.isBlank(key)) {
      return null;
    }
    Matcher matcher = DOT_SEPARATED.matcher(key);
    int last = 0;
    // A segment that opens with a quote but doesn't yet close with one keeps `last` in place. The
    // next dot then extends the same segment. For "'java.whitelist.io'" the candidates are "'java"
    // and "'java.whitelist", and only "'java.whitelist.io'" is added, as java.whitelist.io.
    while (matcher.find()) {
      int current = matcher.start();
      if (current > last) {
        String subKey = key.substring(last, current);
        subKey = removeQuotes(subKey);
        if (subKey.startsWith("'")) {
          continue;
        }
        add(subKey);
        last = matcher.end();
      }
    }
    // The tail is added only after at least one dot was consumed. A key without any split is
    // handled by the fallback below.
    if (last > 0 && last < key.length()) {
      String end = key.substring(last);
      add(removeQuotes(end));
    }
    // Nothing was split, as in "Databases" or "'a.b'", so the whole key becomes the only part,
    // with its outer quotes removed.
    if (conf == null) {
      add(removeQuotes(key));
    }
    return conf;
  }

  private static String removeQuotes(String part) {
    return StringUtils.unwrap(part, '\'');
  }

  private void add(String part) {
    // Blank parts are dropped, so they never become empty key segments.
    if (StringUtils.isBlank(part)) {
      return;
    }
    if (conf == null) {
      conf = ConfigKey.create(part);
    } else {
      conf = conf.append(part);
    }
  }

}
