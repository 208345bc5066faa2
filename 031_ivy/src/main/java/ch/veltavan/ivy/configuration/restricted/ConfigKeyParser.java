package ch.veltavan.ivy.configuration.restricted;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Parses a loose key format.
 * <p>
 * <b>INTERNAL</b> used by the {@link ConfigKey} to parse the internal format. It allows
 * loose preconditions to avoid too many errors. A config key is a custom config
 * key format format. No need to be sensitive to grammatical issues or exceptions.
 */
class ConfigKeyParser
{
    private final static Pattern DOT_SEPARATED =
            Pattern.compile("(\\.)");

    /**
     * Holds parse state, so an instance serves a single parse. parse() creates a new one each
     * call.
     */
    private ConfigKey conf = null;

    ConfigKey parseQuoted(String key)
    {
      // A null or blank key gives null, not an empty key.
      if (StringUtils.isBlank(key))
      {
        return null;
      }

      // A part that still starts with a quote after removeQuotes is an open quoted key. The scan
      // then keeps `last` and extends the part to the next dot. For example "a.'b.c'.d" gives a,
      // b.c, d.
      var matcher = DOT_SEPARATED.matcher(key);
      int last = 0;
      while (matcher.find())
      {
        var current = matcher.start();
        // Doubled dots produce no part: "a..b" gives a, b.
        if (current > last)
        {
          var subKey = key.substring(last, current);
          subKey = removeQuotes(subKey);
          if (subKey.startsWith("'"))
          {
            continue;
          }
          last = matcher.end();
          add(subKey);
        }
      }
      // last > 0 only after a part was taken. The text after the last consumed dot is the final
      // part.
      if (last > 0 && last < key.length())
      {
        var end = key.substring(last);
        add(removeQuotes(end));
      }
      // No dot was consumed, either because there is none or it is inside quotes. The whole key
      // becomes one part, so "'a.b'" gives "a.b".
      if (conf == null)
      {
        add(removeQuotes(key));
      }
      return conf;
    }

    private static String removeQuotes(String part)
    {
      return StringUtils.unwrap(part, '\'');
    }

    private void add(String part)
    {
      // Blank parts are skipped, so quotes around nothing or spaces add no sub key.
      if (StringUtils.isBlank(part))
      {
        return;
      }
      if (conf == null)
      {
        conf = ConfigKey.create(part);
      }
      else
      {
        conf = conf.append(part);
      }
    }
}
