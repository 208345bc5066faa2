package ch.veltavan.ivy.library;

import ch.veltavan.ivy.library.impl.QualifiedVersion;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * Equality, hashing and ordering all go through the wrapped QualifiedVersion.
 */
public record Version(QualifiedVersion pomVersion) implements Comparable<Version>
{
  public static final String DEFAULT = "1.0.0-SNAPSHOT";

  /**
   * Represents a new major version snapshot, e.g. 12.0.0-SNAPSHOT
   *
   * @param number
   */
  public static Version majorSnapshotOf(int number)
  {
    return new Version(number, true);
  }

  /**
   * Represents a new major version release, e.g. 12.0.0
   *
   * @param number
   */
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
    // e.g. 12 gives "12.0.0-SNAPSHOT", or "12.0.0" when snapshot is false.
    this(number + ".0.0" + (snapshot ? "-SNAPSHOT" : ""));
  }

  public Version(String pomVersion)
  {
    // A null or blank version falls back to DEFAULT, "1.0.0-SNAPSHOT".
    this(StringUtils.isBlank(pomVersion) ? new QualifiedVersion(DEFAULT) : new QualifiedVersion(pomVersion));
  }

  public QualifiedVersion toRuntimeVersion()
  {
    return pomVersion;
  }

  /**
   * Checks whether the raw version contains the given value
   */
  public boolean contains(String value)
  {
    return getRaw().contains(value);
  }

  /**
   * Expands all occurrences of a property or environment variable with a literal value
   *
   * @param property the property or environment variable to expand
   * @param value the value to use as replacement
   * @return a new version object
   */
  public Version expand(String property, String value)
  {
    // A null value leaves the version untouched instead of removing the property.
    if (value == null)
    {
      return this;
    }

    // Case-sensitive; every occurrence is replaced. For example, "${v}.1" with property "${v}" and
    // value "2" gives "2.1".
    String expanded = Strings.CS.replace(getRaw(), property, value);
    return new Version(expanded);
  }

  @Override
  public String toString()
  {
    return Version.class.getSimpleName() + " (" + pomVersion.toString() + ")";
  }

  /**
   * Gets the version of the library
   */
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
    // Only the part before the first '-' is checked. "9.10.0-SNAPSHOT" passes, but a lone "9"
    // fails because at least two characters are required.
    String majorMinorInc = StringUtils.substringBefore(getRaw(), "-");
    return Pattern.matches("\\d[\\.\\d]+", majorMinorInc);
  }

}
