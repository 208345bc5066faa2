/*
 * Immutable style of a styled-text region that pairs a Font with a foreground color. Both are
 * required, so neither is null once the style is built. DEFAULT combines the default font with
 * black. Two styles are equal when their fonts and colors are equal, which relies on the equals of
 * both parts.
 */
package ch.veltavan.ivy.process.model.value.style.text;

import ch.veltavan.api.API;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Immutable style of a region of a styled text: its font and its foreground color.
 */
public class Style
{
  /**
   * The {@link Font#DEFAULT default font} in {@link Color#BLACK black}.
   */
  public static final Style DEFAULT = new Style(Font.DEFAULT, Color.BLACK);

  private final Font font;
  private final Color foregroundColor;

  public Style(Font font, Color foregroundColor)
  {
    // A null font or color is rejected here, so the getters never return null.
    API.checkParameterNotNull(font, "font");
    API.checkParameterNotNull(foregroundColor, "foregroundColor");
    this.font = font;
    this.foregroundColor = foregroundColor;
  }

  public Font getFont()
  {
    return font;
  }

  public Color getForegroundColor()
  {
    return foregroundColor;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    // The exact class check means a subclass instance never equals a Style, which keeps equals
    // symmetric.
    if (obj == null || obj.getClass() != Style.class)
    {
      return false;
    }
    Style other = (Style) obj;
    return new EqualsBuilder()
        .append(font, other.font)
        .append(foregroundColor, other.foregroundColor)
        .isEquals();
  }

  @Override
  public int hashCode()
  {
    // Hashes the same two parts that equals compares, so equal styles get equal hashes.
    return new HashCodeBuilder()
        .append(font)
        .append(foregroundColor)
        .toHashCode();
  }

  @Override
  public String toString()
  {
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
        .append("font", font)
        .append("foregroundColor", foregroundColor)
        .toString();
  }
}
