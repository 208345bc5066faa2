/*
 * Three themed colors for a symbol, upper and lower gradient stops plus a border, with a text
 * form. encode writes "upper|lower|border" and fromString parses it back. The default style
 * encodes to an empty string and is returned again for an empty or null string. Upper and lower
 * may be absent, but the border never is.
 */
package ch.veltavan.ivy.process.model.diagram.symbol;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.internal.model.diagram.symbol.ThemedColor;
import ch.veltavan.ivy.process.model.diagram.value.Color;

import java.util.Objects;

public final class ColorStyle
{
  private static final String DEFAULT_STYLE_ENCODING = "";

  private final ThemedColor upperColor;
  private final ThemedColor lowerColor;
  private final ThemedColor borderColor;

  public ColorStyle(Color upperColor, Color lowerColor, Color borderColor)
  {
    this(ThemedColor.fromColor(upperColor), ThemedColor.fromColor(lowerColor), ThemedColor.fromColor(borderColor));
  }

  ColorStyle(ThemedColor upperColor, ThemedColor lowerColor, ThemedColor borderColor)
  {
    // Only the border is required; upperColor and lowerColor return null for a missing stop.
    API.checkParameterNotNull(borderColor, "borderColor");
    this.upperColor = upperColor;
    this.lowerColor = lowerColor;
    this.borderColor = borderColor;
  }

  public static ColorStyle fromString(String style)
  {
    if (style == null || style.equals(DEFAULT_STYLE_ENCODING))
    {
      return defaultStyle();
    }
    
    // split drops trailing empty tokens, so "x||" yields one token: upper x, no lower, and a black
    // border.
    String[] tokens = style.split("\\|");
    
    // A fourth color token is rejected with IllegalArgumentException.
    if (tokens.length > 3)
    {
      throw new IllegalArgumentException("Parameter style defines more than 3 colors");
    }
    
    var borderColor = ThemedColor.fromColor(Color.BLACK);
    ThemedColor upperColor = null, lowerColor = null;

    if (tokens.length >= 1)
    {
      upperColor = ThemedColor.decode(tokens[0]);
    }
    
    if (tokens.length >= 2)
    {
      lowerColor = ThemedColor.decode(tokens[1]);
    }
    
    if (tokens.length >= 3)
    {
      var c = ThemedColor.decode(tokens[2]);
      // A border token that decodes to null keeps the black default, so the style never ends up
      // without a border.
      if (c != null)
      {
        borderColor = c;
      }
    }

    return new ColorStyle(upperColor, lowerColor, borderColor);
  }

  public static ColorStyle white()
  {
    return DefaultColorStyles.white();
  }

  public static ColorStyle defaultStyle()
  {
    return DefaultColorStyles.defaultStyle();
  }

  public Color upperColor()
  {
    if (upperColor == null)
    {
      return null;
    }
    return upperColor.toColor();
  }

  public Color lowerColor()
  {
    if (lowerColor == null)
    {
      return null;
    }
    return lowerColor.toColor();
  }

  public Color borderColor()
  {
    return borderColor.toColor();
  }
  
  @Override
  public String toString()
  {
    return new StringBuilder("ColorStyle [style=")
            .append(encode())
            .append("]")
            .toString();
  }

  public String encode()
  {
    // Checked first so the default style writes the empty encoding and round-trips through
    // fromString.
    if (equals(defaultStyle()))
    {
      return DEFAULT_STYLE_ENCODING;
    }

    StringBuilder sb = new StringBuilder();

    if (upperColor != null)
    {
      sb.append(upperColor.encode());
    }
    // Separators are written even for absent colors so positions stay fixed: an upper stop with no
    // lower one encodes as "u||b".
    sb.append('|');

    if (lowerColor != null)
    {
      sb.append(lowerColor.encode());
    }
    sb.append('|');

    if (borderColor != null)
    {
      sb.append(borderColor.encode());
    }

    return sb.toString();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }

    if ((obj == null) || (getClass() != obj.getClass()))
    {
      return false;
    }

    ColorStyle style = (ColorStyle) obj;

    // Compares the themed colors themselves, not their resolved Color values; hashCode uses the
    // same three fields.
    return 
           Objects.equals(borderColor, style.borderColor) &&
           Objects.equals(upperColor, style.upperColor) &&
           Objects.equals(lowerColor, style.lowerColor);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(borderColor, upperColor, lowerColor);
  }

}
