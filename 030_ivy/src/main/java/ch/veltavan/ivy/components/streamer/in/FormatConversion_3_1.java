/*
 * Rewrites text aspects of format 3.1 files before handing them to FormatConversion_3_2. The
 * constructor fills a set of start element classes. "outType" text becomes a "type" command on
 * those classes and is dropped elsewhere, while "specificType" text is always dropped. Action text
 * on classes that have both action-code and action-table fields is split into declarations and
 * assignments, giving a macro of two commands. Any other input goes to the parent.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.SpecsMacroCommand;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;

import java.util.HashSet;

/**
 * Format conversion for Ivy files in format version 3.1.
 */
public class FormatConversion_3_1 extends FormatConversion_3_2 {

  /**
   * Constructor.
   */
  FormatConversion_3_1(AbstractFileInParser fileParser) {
    super(fileParser);
    // Instance field initializers run right after super(...) returns, so startElementClasses
    // already holds an empty set here.
    startElementClasses.add(ClassFinderAssistant.getInstance().startRequestZClass);
    startElementClasses.add(ClassFinderAssistant.getInstance().startEventZClass);
    startElementClasses.add(ClassFinderAssistant.getInstance().startSubZClass);
    startElementClasses.add(ClassFinderAssistant.getInstance().startWSZClass);
  }

  // /////////////////////////////////////////////////////////////////////////
  // FormatConversion_3_1

  private HashSet<ZClass> startElementClasses = new HashSet<>();

  /**
   * Each branch that returns a command keeps the text from reaching the parent, while a null from
   * the parent is passed through unchanged.
   */
  SpecsCommand textCommandReplacement(ZField field, String aspect, String text) {
    if ("specificType".equals(aspect))
      return SpecsNopCommand.SINGLETON;

    if ("outType".equals(aspect)) {
      if (startElementClasses.contains(field.getZClass())) {
        // The text is kept as it is and is only moved to the "type" aspect.
        return new ZFTextCommand(field, "type", text, getZFacade());
      }
      else {
        return SpecsNopCommand.SINGLETON;
      }
    } // if

    // Sql table:
    if (Aspects.ACTION.equals(aspect)
            && (field.getZClass().fieldWithAspect(Aspects.ACTION_CODE) != null)
            && (field.getZClass().fieldWithAspect(Aspects.ACTION_TABLE) != null)
            && (text.trim().length() > 0)) {
      StringBuilder sb = new StringBuilder();
      // Statements end in ";" followed by \n or \r\n, and trailing empty pieces are dropped. For
      // example, "String a = x;\nb = y;\n" gives ["String a = x", "b = y"].
      String[] lines = text.split(";\r?\n");
      for (int i = 0; i < lines.length; i++) {
        String line = lines[i];
        int equalsIndex = line.indexOf('=');
        // Only a line with '=' whose left side contains a space, meaning a type followed by a
        // name, is split, and any other line stays as it is.
        if (equalsIndex >= 0) {
          String path = line.substring(0, equalsIndex).trim();
          int sepIndex = path.indexOf(' ');
          if (sepIndex >= 0) {
            sb.append(path);
            sb.append(";\n");
            // For "String a = x", path is "String a", so "String a;\n" is appended to the
            // declarations and the line becomes "a = x".
            lines[i] = path.substring(sepIndex).trim() + ' '
                    + line.substring(equalsIndex);
          }
        }
      }
      // When no line declared a type, sb is empty and the original text goes to super.
      if (sb.length() > 0) {
        // change Action to ActionDecl:
        ZFTextCommand declCommand = new ZFTextCommand(field, Aspects.ACTION_DECL, sb
                .toString(), getZFacade());
        // The builder is replaced so that the assignments are collected separately from the
        // declarations.
        sb = new StringBuilder();
        for (String line : lines) {
          sb.append(line);
          sb.append(";\n");
        }
        ZFTextCommand actionTableCommand = new ZFTextCommand(field, Aspects.ACTION_TABLE, sb
                .toString(), getZFacade());
        // For the example above, the declaration gets "String a;\n" and the action table gets "a =
        // x;\nb = y;\n".
        return new SpecsMacroCommand(declCommand, actionTableCommand);
      } // else: no specifications; ignore
    } // if: aspect=ACTION

    return super.textCommandReplacement(field, aspect, text);
  }

}
