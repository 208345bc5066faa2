/*
 * Renames template references that end in ".ivd" to ".ivc" in format 3.15, then defers to
 * FormatConversion_3_16. A quoted template is unquoted with literal2String for the check and
 * quoted again with string2Literal afterwards, so it keeps its literal form.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.util.StringUtil;

/**
 * Format conversion for Ivy files in format version 3.15.
 */
public class FormatConversion_3_15  extends FormatConversion_3_16 {

  private static final String OLD_CONTENT_PAGE_EXTENSION = ".ivd"; //$NON-NLS-1$
  
  /**
   * Constructor.
   */
  FormatConversion_3_15 (AbstractFileInParser fileParser) {
    super (fileParser);
  }

  /**@see FormatConversion_3_16#textCommandReplacement(ZField,String,String)
   */
  SpecsCommand textCommandReplacement (ZField field,
                                       String aspect, String text) {
    boolean wasStringLiteral = false;
    if (Aspects.TEMPLATE.equals(aspect)) {
      // The text is reassigned here, so every later use, including the final super call, gets the
      // trimmed form.
      text = text.trim();
      if (text.startsWith("\"") && text.endsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
        text = StringUtil.literal2String(text);
        wasStringLiteral = true;
      }
      if (text.endsWith(OLD_CONTENT_PAGE_EXTENSION)) {
        // For example, "\"pages/Form.ivd\"" is unquoted to "pages/Form.ivd", renamed to
        // "pages/Form.ivc", and quoted again below.
        String newText = text.substring(0, text.length() - OLD_CONTENT_PAGE_EXTENSION.length()) + ".ivc"; //$NON-NLS-1$
        if (wasStringLiteral) {
          newText = StringUtil.string2Literal(newText);
        }
        // The renamed text still goes through the newer conversions, and a null answer writes it
        // under the same aspect.
        SpecsCommand superCommand = super.textCommandReplacement(field, aspect, newText);
        if (superCommand != null) {
          return superCommand;
        }
        return new ZFTextCommand(field, aspect, newText, getZFacade());
      }
    }
    return super.textCommandReplacement (field, aspect, text);
  }
  
}
