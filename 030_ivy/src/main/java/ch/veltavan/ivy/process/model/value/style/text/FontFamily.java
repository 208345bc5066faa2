/*
 * Wraps a font family name as a value object; the private constructor leaves the three constants,
 * Monospaced, Serif and SansSerif, as the only instances.
 */
package ch.veltavan.ivy.process.model.value.style.text;

import ch.veltavan.ivy.model.SimpleValueObject;

public class FontFamily extends SimpleValueObject<String>
{
  public static final FontFamily MONOSPACED = new FontFamily("Monospaced");
  public static final FontFamily SERIF = new FontFamily("Serif");
  public static final FontFamily SANS_SERIF = new FontFamily("SansSerif");

  private FontFamily(String name)
  {
    super(name);
  }
  
  public String getName()
  {
    return getValue();
  }
}
