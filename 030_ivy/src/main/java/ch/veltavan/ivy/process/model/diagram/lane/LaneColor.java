/*
 * Holds an immutable lane color: a Color paired with a gradient flag. Both fields take part in
 * equality and hashing, so equal instances work as set or map keys. The gradient factory always
 * sets the flag.
 */
package ch.veltavan.ivy.process.model.diagram.lane;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.diagram.value.Color;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Describe a color of a lane
 */
public class LaneColor {

  /**
   * transparent without any color
   */
  public static final LaneColor DEFAULT = new LaneColor(new Color(0, 0, 0, 0), false);

  private final Color color;
  private final boolean hasGradient;

  /**
   * @param color the color of the lane
   * @return a color with gradient
   */
  public static LaneColor gradient(Color color) {
    return new LaneColor(color, true);
  }

  public LaneColor(Color color, boolean hasGradient) {
    // The null check runs before either field is assigned.
    API.checkParameterNotNull(color, "color");
    this.color = color;
    this.hasGradient = hasGradient;
  }

  public Color getColor() {
    return color;
  }

  public boolean hasGradient() {
    return hasGradient;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // An exact class match, not instanceof, means a subclass instance never equals a plain
    // LaneColor, even with the same fields.
    if (getClass() != obj.getClass())
      return false;
    LaneColor other = (LaneColor) obj;
    return new EqualsBuilder()
            .append(color, other.color)
            .append(hasGradient, other.hasGradient)
            .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder()
            .append(color)
            .append(hasGradient)
            .toHashCode();
  }

  @Override
  public String toString() {
    StringBuilder text = new StringBuilder();
    // The prefix shows the gradient flag: a gradient color prints as "gradientColor:" followed by
    // the color's own text.
    if (hasGradient) {
      text.append("gradientColor:");
    } else {
      text.append("color:");
    }
    text.append(color);
    return text.toString();
  }
}
