package ch.veltavan.ivy.configuration.restricted;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A key that can be used to lookup a single config value.
 * <p>
 * The string form is loose and allows to quote (sub-)keys.
 *
 * <ul>
 * <li>{@code ivy.variables }</li>
 * <li>{@code  ivy.variables.MY_VARIABLE }</li>
 * <li>{@code  ivy.variables.MY_VARIABLE.description }</li>
 * </ul>
 *
 * Keys containing dots need quotes:
 * <ul>
 * <li>{@code  ivy.variables.'my.dotted.key'.description }</li>
 * </ul>
 */
public class ConfigKey
{
  /**
   * When set, rawKey is returned verbatim by both quoted() and unquoted(). createRaw leaves quoted
   * and unquoted null.
   */
  private final String rawKey;
  private final String quoted;
  private final String unquoted;

  private ConfigKey(String rawKey, String quoted, String unquoted)
  {
    this.rawKey = rawKey;
    this.quoted = quoted;
    this.unquoted = unquoted;
  }

  /**
   * Appends a new subKey to the current key that is quoted and appended.
   */
  public ConfigKey append(String subKey)
  {
    // Only the new sub key is quoted: create("ivy").append("a.b") gives quoted "'ivy'.'a.b'" and
    // unquoted "ivy.a.b".
    var q = this.quoted + "." + quote(subKey);
    var u = this.unquoted + "." + subKey;
    // rawKey is carried over, so a key appended to a raw key still reports the raw key.
    return new ConfigKey(this.rawKey, q, u);
  }

  public ConfigKey append(ConfigKey subKey)
  {
    var q = this.quoted + "." + subKey.quoted;
    var u = this.unquoted + "." + subKey.unquoted;
    return new ConfigKey(this.rawKey, q, u);
  }

  public static ConfigKey create(String key)
  {
    return new ConfigKey(null, quote(key), key);
  }

  public static ConfigKey createRaw(String rawKey)
  {
    return new ConfigKey(rawKey, null, null);
  }

  public static ConfigKey parse(String key)
  {
    return new ConfigKeyParser().parseQuoted(key);
  }

  private static String quote(String key)
  {
    return '\'' + key + '\'';
  }

  public String quoted()
  {
    if (rawKey != null)
    {
      return rawKey;
    }
    return quoted;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (!obj.getClass().equals(getClass()))
    {
      return false;
    }
    var other = (ConfigKey)obj;
    // Equality uses only the unquoted form. create("a.b") equals create("a").append("b"), since
    // both are "a.b", even though their quoted forms differ.
    return new EqualsBuilder()
            .append(unquoted(), other.unquoted())
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    // Must stay in line with equals and hash only the unquoted form.
    return new HashCodeBuilder()
            .append(this.unquoted())
            .toHashCode();
  }

  @Override
  public String toString()
  {
    return quoted();
  }

  public String unquoted()
  {
    if (rawKey != null)
    {
      return rawKey;
    }
    return unquoted;
  }

}
