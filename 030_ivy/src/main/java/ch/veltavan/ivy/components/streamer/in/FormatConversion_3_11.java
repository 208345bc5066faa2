/*
 * For aspects whose name ends in "Decl", strips leading lines that start with ':' and end in
 * ";\n". FormatConversion_3_12 or a plain text command then takes the shortened text, and all
 * other aspects pass through unchanged.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Format conversion for Ivy files in format version 3.11.
 */
public class FormatConversion_3_11 extends FormatConversion_3_12
                                   implements Aspects {
    
  /**
   * Constructor.
   */
  public FormatConversion_3_11 (
          AbstractFileInParser fileParser) {
    super (fileParser);
    // The matcher is compiled once with empty input and is reset with each text that is checked.
    unusedVariablesMatcher = Pattern.compile("(:.+;\n)+").matcher(""); //$NON-NLS-1$
  }
  
  //////////////////////////////////////////////////////////////////////////
  // FormatConversion_3_12
  
  private Matcher unusedVariablesMatcher;

  /**@see FormatConversion_3_12#textCommandReplacement(ZField,String,String)
   */
  SpecsCommand textCommandReplacement (ZField field,
                                       String aspect, String text) {
    // lookingAt needs a match at the very start of the text. For example, ":a;\n:b;\nString c;\n"
    // matches ":a;\n:b;\n", leaving "String c;\n".
    if (aspect.endsWith("Decl") && unusedVariablesMatcher.reset(text).lookingAt()) { //$NON-NLS-1$
      // replaceAll removes every match in the text, not just the leading one.
      String newText = unusedVariablesMatcher.replaceAll(""); //$NON-NLS-1$
      SpecsCommand command = super.textCommandReplacement(field, aspect, newText);
      if (command != null)
        return command;
      // A null from the parent means no newer rule applies, so the cleaned text is written under
      // the same aspect.
      return new ZFTextCommand(field, aspect, newText, getZFacade());
    }
    return super.textCommandReplacement (field, aspect, text);
  }
  
}
