/*
 * Immutable Maven coordinate tuple, with an optional resolved file, used to describe market
 * artifacts.
 */
package ch.veltavan.ivy.designer.project.ui.internal.market.maven;

import java.io.File;

/**
 * A maven artifact descriptor tuple
 */
public class Artifact
{
  public final String groupId;
  public final String artifactId;
  public final String version;
  public final String type;

  public final File file;

  public static final Artifact EMPTY = new Artifact("", "", "", "");

  public Artifact(String groupId, String artifactId, String version, String type)
  {
    this(groupId, artifactId, version, type, null);
  }

  public Artifact(String groupId, String artifactId, String version, String type, File file)
  {
    this.groupId = groupId;
    this.artifactId = artifactId;
    this.version = version;
    this.type = type;
    this.file = file;
  }

  /**
   * Exact, case-sensitive match; a null type gives false.
   */
  public boolean isIar()
  {
    return "iar".equals(type);
  }

  public boolean isPom()
  {
    return "pom".equals(type);
  }

  /**
   * Returns a new artifact instead of changing this one. The copy carries no file, since the
   * resolved file belongs to the old version.
   */
  public Artifact setVersion(String newVersion)
  {
    return new Artifact(groupId, artifactId, newVersion, type);
  }

  @Override
  public String toString()
  {
    var separator = ":";
    // Joins group, artifact, version and type with colons after an "Artifact=" prefix; the file is
    // left out.
    return "Artifact="+ groupId + separator + artifactId + separator + version + separator + type;
  }

}
