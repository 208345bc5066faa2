/*
 * Mutable holder for a label's text and its offset from the owning element's center, compared by
 * value on both fields.
 */
package ch.veltavan.ivy.process.model.diagram.value;

import ch.veltavan.api.API;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class LabelData {
  public String text;
  public PositionDelta positionRelativeToElementCenter;

  /**
   * Text is checked for null only here; the public field can be reassigned later without any
   * check.
   */
  public LabelData(String text, PositionDelta positionRelativeToElementCenter) {
    API.checkParameterNotNull(text, "text");
    this.text = text;
    setPositionRelativeToCenter(positionRelativeToElementCenter);
  }

  /**
   * Rejects null, so the offset stays non-null when it is set through this method or the
   * constructor.
   */
  public void setPositionRelativeToCenter(PositionDelta positionRelativeToElementCenter) {
    API.checkParameterNotNull(positionRelativeToElementCenter, "positionRelativeToElementCenter");
    this.positionRelativeToElementCenter = positionRelativeToElementCenter;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    LabelData other = (LabelData) obj;
    return new EqualsBuilder()
            .append(text, other.text)
            .append(positionRelativeToElementCenter, other.positionRelativeToElementCenter)
            .isEquals();
  }

  @Override
  public int hashCode() {
    // Built from the mutable public fields, so the hash changes whenever either field is
    // reassigned.
    return new HashCodeBuilder()
            .append(text)
            .append(positionRelativeToElementCenter)
            .toHashCode();
  }
}
