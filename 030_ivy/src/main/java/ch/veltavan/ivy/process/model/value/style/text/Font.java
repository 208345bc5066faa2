/*
 * Immutable font value made of a family, a size and a set of styles, all three required. The style
 * set is copied when the font is built and again when getStyles returns it. Neither the caller's
 * set nor a returned set can change a font after construction. Equality, hashing and the text form
 * all use the three parts.
 */
package ch.veltavan.ivy.process.model.value.style.text;

import ch.veltavan.api.API;

import java.util.EnumSet;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Immutable font of a styled text: family, size and styles.
 */
public class Font
{
  /**
   * Sans serif, normal size, no styles.
   */
  public static final Font DEFAULT = new Font(FontFamily.SANS_SERIF, FontSize.NORMAL, EnumSet.noneOf(FontStyle.class));

  private final FontFamily family;
  private final FontSize size;
  private final EnumSet<FontStyle> styles;

  public Font(FontFamily family, FontSize size, EnumSet<FontStyle> styles)
  {
    API.checkParameterNotNull(family, "family");
    API.checkParameterNotNull(size, "size");
    API.checkParameterNotNull(styles, "styles");
    this.family = family;
    this.size = size;
    // The EnumSet overload of copyOf also copies an empty set, which is what DEFAULT passes.
    this.styles = EnumSet.copyOf(styles);
  }

  public FontFamily getFamily()
  {
    return family;
  }

  public FontSize getSize()
  {
    return size;
  }

  /**
   * @return a copy of the styles; changing it does not change this font
   */
  public EnumSet<FontStyle> getStyles()
  {
    return EnumSet.copyOf(styles);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    // Only the exact Font class can be equal, so a subclass instance never equals a Font.
    if (obj == null || obj.getClass() != Font.class)
    {
      return false;
    }
    Font other = (Font) obj;
    return new EqualsBuilder()
        .append(family, other.family)
        .append(size, other.size)
        .append(styles, other.styles)
        .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
        .append(family)
        .append(size)
        .append(styles)
        .toHashCode();
  }

  @Override
  public String toString()
  {
    // Short prefix style prints the simple class name, then family, size and styles as name=value
    // pairs in brackets.
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
        .append("family", family)
        .append("size", size)
        .append("styles", styles)
        .toString();
  }
}
