package ch.veltavan.ivy.update.manager;

import ch.veltavan.util.Version;

import java.net.URI;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * A {@link Release} describes a particular release of this product. It contains the
 * version number and a url to the binary file of the release.
 */
public class Release
{
  private final Version version;
  private final URI downloadUri;

  /**
   * Neither argument is checked, so either field may be null.
   */
  public Release(Version version, URI downloadUri)
  {
    this.version = version;
    this.downloadUri = downloadUri;
  }

  /**
   * Returns the version of this release
   * 
   * @return version
   */
  public Version getVersion()
  {
    return version;
  }

  /**
   * Returns the version string as it should be displayed to the user
   * 
   * @return version string
   */
  public String getDisplayVersion()
  {
    return version.getVersionString(2, 1);
  }

  /**
   * Returns the download URL of the release file
   * 
   * @return URI of the release file
   */
  public URI getDownloadUri()
  {
    return downloadUri;
  }

  /**
   * Two releases are equal only when both version and download URI match, so the same version with
   * another URI counts as a different release.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // A null or foreign argument fails the pattern test and ends up returning false.
    if (obj instanceof Release other)
    {
      return new EqualsBuilder()
              .append(this.version, other.version)
              .append(this.downloadUri, other.downloadUri)
              .isEquals();
    }
    return false;
  }

  /**
   * Hashes the same two fields that equals compares, so equal releases always share a hash code.
   */
  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
            .append(this.version)
            .append(this.downloadUri)
            .toHashCode();
  }

  @Override
  public String toString()
  {
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .append("version", this.version)
            .append("downloadUri", this.downloadUri)
            .build();
  }
}
