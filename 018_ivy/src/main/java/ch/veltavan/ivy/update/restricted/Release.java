/*
 * Pairs a Version with the URI it can be downloaded from; equals, hashCode and toString all use
 * both fields, so two releases are equal only when both match.
 */
package ch.veltavan.ivy.update.restricted;

import ch.veltavan.util.Version;

import java.net.URI;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class Release {
  private Version version;
  private URI downloadUri;

  public Release(Version version, URI downloadUri) {
    this.version = version;
    this.downloadUri = downloadUri;
  }

  public Version getVersion() {
    return this.version;
  }

  public String getDisplayVersion() {
    // Formats the version through Version.getVersionString with the arguments 2 and 1, whose
    // meaning is defined in Version.
    return version.getVersionString(2, 1);
  }

  public URI getDownloadUri() {
    return this.downloadUri;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Subclass instances also pass this instanceof check, so equality is not limited to the exact
    // Release class.
    if (obj instanceof Release) {
      Release other = (Release) obj;
      return new EqualsBuilder().append(this.version, other.version).append(this.downloadUri, other.downloadUri)
              .isEquals();
    }
    return false;
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder().append(this.version).append(this.downloadUri).toHashCode();
  }

  @Override
  public String toString() {
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("version", this.version)
            .append("downloadUri", this.downloadUri).build();
  }
}
