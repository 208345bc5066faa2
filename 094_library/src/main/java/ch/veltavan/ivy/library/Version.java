package ch.veltavan.ivy.library;

import ch.veltavan.ivy.application.value.QualifiedVersion;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * Wraps the parsed Maven version. Ordering and equality of the qualified runtime version come from
 * compareTo, which delegates to it.
 */
public record Version(QualifiedVersion pomVersion) implements Comparable<Version>
{
  public static final String DEFAULT = "1.0.0-SNAPSHOT";

  public static Version majorSnapshotOf(int number)
  {
    return new Version(number, true);
  }

  public static Version majorReleaseOf(int number)
  {
    return new Version(number, false);
  }

  public Version(int number)
  {
    this(number, true);
  }

  public Version(int number, boolean snapshot)
  {
    // Builds a major-only version, e.g. 3 gives "3.0.0-SNAPSHOT", or "3.0.0" without snapshot.
    this(number + ".0.0" + (snapshot ? "-SNAPSHOT" : ""));
  }

  public Version(String pomVersion)
  {
    // Null, empty or whitespace-only input falls back to DEFAULT.
    this(StringUtils.isBlank(pomVersion) ? new QualifiedVersion(DEFAULT) : new QualifiedVersion(pomVersion));
  }

  /**
   * Converts the util version to the qualified runtime variant
   * 
   * @return qualified version
   */
  public QualifiedVersion toRuntimeVersion()
  {
    return pomVersion;
  }

  /**
   * Searches in the raw version if this version contains the given value
   * 
   * @param value to search for
   * @return true if the raw string contains this value
   */
  public boolean contains(String value)
  {
    return getRaw().contains(value);
  }

  public Version expand(String property, String value)
  {
    // A null value leaves the version unchanged. Otherwise every case-sensitive occurrence of
    // property is replaced and the result is parsed again.
    if (value == null)
    {
      return this;
    }
    var expanded = Strings.CS.replace(getRaw(), property, value);
    return new Version(expanded);
  }

  @Override
  public String toString()
  {
    return Version.class.getSimpleName()+" ("+pomVersion.toString()+")";
  }

  public String getRaw()
  {
    return pomVersion.getRawVersion();
  }

  @Override
  public int compareTo(Version o)
  {
    return pomVersion.compareTo(o.pomVersion);
  }

  public boolean isValid() 
  {
    // Only the part before the first hyphen is checked, e.g. "1.2.3-SNAPSHOT" tests "1.2.3". It
    // must start with a digit and have at least two characters of digits and dots, so "1" alone is
    // invalid.
    var majorMinorInc = StringUtils.substringBefore(getRaw(), "-");
    return Pattern.matches("\\d[\\.\\d]+", majorMinorInc);
  }

}
