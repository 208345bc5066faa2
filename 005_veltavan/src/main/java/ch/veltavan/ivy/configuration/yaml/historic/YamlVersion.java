/*
 * Holds a version string plus an optional qualifier. Every comparison and formatting method builds
 * a JsonVersion from both fields and delegates to it, so ordering and the major/minor and
 * patch/rev splits all follow JsonVersion's rules. Nothing is cached, and each call builds a new
 * JsonVersion.
 */
package ch.veltavan.ivy.configuration.yaml.historic;

import ch.veltavan.ivy.json.history.JsonVersion;

import java.util.Optional;

/**
 * Yaml schema version used in the <code>$schema</code> URI of the yaml
 * <code># yaml-language-server: $schema=...</code> header comment.
 */
public record YamlVersion(String version, String qualifier)
  implements Comparable<YamlVersion>
{
  public static final YamlVersion FIRST = new YamlVersion("0.0.0");

  public YamlVersion(String version)
  {
    // Without a qualifier argument the qualifier is null, as it is for FIRST.
    this(version, null);
  }

  public JsonVersion json()
  {
    return new JsonVersion(this.version, this.qualifier);
  }

  @Override
  public int compareTo(YamlVersion other)
  {
    // Ordering ignores record equality and relies only on JsonVersion's comparison of version and
    // qualifier.
    return json().compareTo(other.json());
  }

  public boolean isOlderThan(YamlVersion other)
  {
    return json().isOlderThan(other.json());
  }

  public String majorMinor()
  {
    return json().majorMinor();
  }

  public String majorMinorQualifier()
  {
    return json().majorMinorQualifier();
  }

  public String patchRev()
  {
    return json().patchRev();
  }

  public Optional<String> patchRevOmitZero()
  {
    return json().patchRevOmitZero();
  }

  public String patchRevFile(String jsonFile)
  {
    return json().patchRevFile(jsonFile);
  }

}
