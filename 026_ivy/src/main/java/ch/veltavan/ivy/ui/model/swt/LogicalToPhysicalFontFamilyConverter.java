/*
 * Maps model font families to installed physical family names for SWT, and back again. toPhysical
 * resolves a name through the local AWT graphics environment and records the pair in a static map.
 * toLogical looks a physical name up in that map and falls back to SANS_SERIF for any name it has
 * not recorded.
 */
package ch.veltavan.ivy.ui.model.swt;

import ch.veltavan.ivy.process.model.value.style.text.FontFamily;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.font.FontRenderContext;
import java.awt.geom.Area;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class LogicalToPhysicalFontFamilyConverter {

  /**
   * The map is shared by all instances, and putIfAbsent keeps the first family that resolved to a
   * given physical name. For example, if both Dialog and SansSerif resolve to the same installed
   * family, toLogical returns whichever of the two was converted first.
   */
  private static Map<String, FontFamily> physical2logical = new HashMap<>();

  String toPhysical(FontFamily family) {
    String physicalFontName = getPhysicalFamily(family.getName());
    if (physicalFontName == null) {
      return null;
    }
    physical2logical.putIfAbsent(physicalFontName, family);
    return physicalFontName;
  }

  /**
   * A physical family is returned as it is, an unknown one gives null. A logical family (Dialog,
   * SansSerif, ...) gives the physical family of its primary font: the first installed family
   * whose glyphs match the logical font's glyphs.
   */
  private static String getPhysicalFamily(String name) {
    List<String> installed = Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment()
            .getAvailableFontFamilyNames(Locale.getDefault()));
    List<String> logicalNames = List.of(Font.DIALOG, Font.DIALOG_INPUT, Font.SANS_SERIF, Font.SERIF, Font.MONOSPACED);
    if (!logicalNames.contains(name)) {
      // The match ignores case, but the installed spelling is returned.
      return installed.stream().filter(name::equalsIgnoreCase).findFirst().orElse(null);
    }
    FontRenderContext context = new FontRenderContext(null, false, false);
    String sample = "AaBbGgJjQqWw0123456789";
    Area logical = new Area(new Font(name, Font.PLAIN, 12).createGlyphVector(context, sample).getOutline());
    // The logical names themselves are skipped as candidates. When no glyph outline matches, the
    // logical name is returned, so this branch never yields null.
    return installed.stream()
            .filter(physical -> !logicalNames.contains(physical))
            .filter(physical -> logical.equals(new Area(new Font(physical, Font.PLAIN, 12)
                    .createGlyphVector(context, sample).getOutline())))
            .findFirst()
            .orElse(name);
  }

  FontFamily toLogical(String familyName) {
    FontFamily family = physical2logical.get(familyName);
    if (family!=null) {
      return family;
    }
    return FontFamily.SANS_SERIF;
  }

}
