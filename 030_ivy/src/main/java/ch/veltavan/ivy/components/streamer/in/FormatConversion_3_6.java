package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.more.Aspects;

/**
 * method modifiers are arranged in an order that you automatically inherit the
 * 'deprecations' from above, to see the [bogus] graph based to which version a
 * aspect should become removed
 */
public class FormatConversion_3_6 extends FormatConversion_3_7 implements Aspects
{
  /**
   * Adds no conversion of its own; every call goes up to FormatConversion_3_7.
   */
  public FormatConversion_3_6(AbstractFileInParser _parser)
  {
    super(_parser);
  }

}
