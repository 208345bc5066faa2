/*
 * Checks, for both ThemedColor classes, that a color built from the theme's current foreground
 * color does not equal the FOREGROUND theme constant, though both show the same color.
 */
package ch.veltavan.ivy.process.internal.model.diagram.symbol;

import static org.junit.jupiter.api.Assertions.assertFalse;

import ch.veltavan.ivy.process.model.diagram.symbol.ColorTheme;

import org.junit.jupiter.api.Test;

class ThemedColorTest
{
  @Test
  void fixedColorDoesNotEqualThemeConstantOfSameColor()
  {
    var fixed = ThemedColor.fromColor(ColorTheme.current().foregroundColor());
    assertFalse(fixed.equals(ThemedColor.FOREGROUND));

    // The same check for the ThemedColor of the model package.
    var twin = ch.veltavan.ivy.process.model.diagram.symbol.ThemedColor.fromColor(ColorTheme.current().foregroundColor());
    assertFalse(twin.equals(ch.veltavan.ivy.process.model.diagram.symbol.ThemedColor.FOREGROUND));
  }
}
