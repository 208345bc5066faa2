/*
 * Wraps a point size in a value object with three presets, 9, 12 and 16, which the private
 * constructor keeps as the only instances; toString gives e.g. "12 pts".
 */
package ch.veltavan.ivy.process.model.value.style.text;

import ch.veltavan.ivy.model.SimpleValueObject;

public class FontSize extends SimpleValueObject<Integer>
{
  public static final FontSize SMALL = new FontSize(9);
  public static final FontSize NORMAL = new FontSize(12);
  public static final FontSize LARGE = new FontSize(16);

  private FontSize(int points)
  {
    super(points);
  }

  public int inPoints()
  {
    return getValue();
  }
  
  @Override
  public String toString()
  {
    return inPoints()+" pts";
  }
}
