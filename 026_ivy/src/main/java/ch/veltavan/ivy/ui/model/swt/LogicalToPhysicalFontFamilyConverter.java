package ch.veltavan.ivy.ui.model.swt;

import ch.veltavan.ivy.process.model.value.style.text.FontFamily;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.reflect.MethodUtils;

import sun.font.CompositeFont;
import sun.font.Font2D;
import sun.font.FontManagerFactory;

class LogicalToPhysicalFontFamilyConverter {

  /**
   * Shared by all instances and filled only by toPhysical, so toLogical recognizes only names
   * converted earlier in this JVM.
   */
  private static Map<String, FontFamily> physical2logical = new HashMap<>();

  String toPhysical(FontFamily family) {
    Font2D font2D = FontManagerFactory.getInstance().findFont2D(family.getName(), 0, 0);
    if (font2D == null) {
      return null;
    }
    font2D = getPhysicalFont(font2D);
    String physicalFontName = font2D.getFamilyName(Locale.getDefault());
    // putIfAbsent keeps the first logical family. If two families resolve to the same physical
    // font, toLogical returns the one converted first.
    physical2logical.putIfAbsent(physicalFontName, family);
    return physicalFontName;
  }

  private static Font2D getPhysicalFont(Font2D font2D) {
    if (font2D instanceof CompositeFont) {
      // Slot 0 holds the composite's primary physical font.
      return ((CompositeFont) font2D).getSlotFont(0);
    }
    if (font2D.getClass().getName().equals("sun.font.CFont")) { // mac composite fonts
      CompositeFont compositeFont = getMacCompositeFont(font2D);
      if (compositeFont != null) {
        return compositeFont.getSlotFont(0);
      }
    }
    return font2D;
  }

  private static CompositeFont getMacCompositeFont(Font2D font2D) {
    try {
      return (CompositeFont) MethodUtils.invokeMethod(font2D, "getCompositeFont2D");
    }
    catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
      // Any reflection failure makes the caller fall back to the Font2D itself.
      return null;
    }
  }

  FontFamily toLogical(String familyName) {
    FontFamily family = physical2logical.get(familyName);
    if (family!=null) {
      return family;
    }
    // Physical names never seen by toPhysical map to SANS_SERIF.
    return FontFamily.SANS_SERIF;
  }

}
