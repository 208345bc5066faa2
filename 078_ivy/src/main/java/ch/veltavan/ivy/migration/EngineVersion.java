package ch.veltavan.ivy.migration;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Version of an engine, read from the first <code>major[.minor[.patch]]</code> number group of a
 * text, e.g. <code>9.2</code>, <code>9.2.1</code> or a plug-in jar name such as
 * <code>ch.veltavan.util_9.2.1.202101011200.jar</code>. Missing parts count as 0.
 */
public final class EngineVersion implements Comparable<EngineVersion>
{
  private static final Pattern VERSION = Pattern.compile("(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?");

  public final int major;
  public final int minor;
  public final int patch;

  /**
   * @param version text that holds the version
   * @throws IllegalArgumentException if the text holds no version number
   */
  public EngineVersion(String version)
  {
    if (version == null)
    {
      throw new IllegalArgumentException("No version given");
    }
    Matcher matcher = VERSION.matcher(version);
    if (!matcher.find())
    {
      throw new IllegalArgumentException("No version found in '" + version + "'");
    }
    this.major = Integer.parseInt(matcher.group(1));
    this.minor = toInt(matcher.group(2));
    this.patch = toInt(matcher.group(3));
  }

  private static int toInt(String number)
  {
    return number == null ? 0 : Integer.parseInt(number);
  }

  /**
   * Orders by major, then minor, then patch.
   */
  @Override
  public int compareTo(EngineVersion other)
  {
    if (major != other.major)
    {
      return Integer.compare(major, other.major);
    }
    if (minor != other.minor)
    {
      return Integer.compare(minor, other.minor);
    }
    return Integer.compare(patch, other.patch);
  }

  @Override
  public String toString()
  {
    return major + "." + minor + "." + patch;
  }
}
