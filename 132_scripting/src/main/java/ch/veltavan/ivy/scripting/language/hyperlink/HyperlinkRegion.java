package ch.veltavan.ivy.scripting.language.hyperlink;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Offset and length of a hyperlink in a script.
 */
public class HyperlinkRegion {
  /**
   * Offset and length are stored as given, with no range check, so negative or out-of-range values
   * pass through unchanged.
   */
  private final int startOffset;
  private final int length;

  public HyperlinkRegion(int startOffset, int length) {
    this.startOffset = startOffset;
    this.length = length;
  }

  public int getOffset() {
    return startOffset;
  }

  public int getLength() {
    return length;
  }

  /**
   * Regions of the same class are equal when offset and length are equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    HyperlinkRegion regionToCompare = (HyperlinkRegion) obj;
    return startOffset == regionToCompare.startOffset && length == regionToCompare.length;
  }

  @Override
  public int hashCode() {
    return 31 * startOffset + length;
  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
  }
}
