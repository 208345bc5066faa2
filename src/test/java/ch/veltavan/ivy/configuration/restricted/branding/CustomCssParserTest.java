/*
 * Checks that setting a color with a null value on CSS that has no root block returns the CSS text
 * unchanged.
 */
package ch.veltavan.ivy.configuration.restricted.branding;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CustomCssParserTest
{
  @Test
  void resettingAColorWithoutRootBlockKeepsTheOtherRules()
  {
    var css = "body { margin: 0; }\n";
    assertEquals(css, CustomCssParser.setColorValue(css, new CssColor("--a-color", "red", "red", false), null));
  }
}
