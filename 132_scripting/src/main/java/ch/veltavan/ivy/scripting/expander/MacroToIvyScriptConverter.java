/*
 * Turns a macro template into one script expression. Each piece of literal text becomes a quoted
 * string literal, and each expression scriptlet's code is appended, all joined with " + ".
 * Scriptlets that are not expressions add nothing.
 */
package ch.veltavan.ivy.scripting.expander;

import ch.veltavan.ivy.scripting.expander.impl.MacroUtil;
import ch.veltavan.ivy.scripting.expander.impl.TextTagExpander;

import org.apache.commons.lang3.StringUtils;

public class MacroToIvyScriptConverter
{
  /**
   * Convert a macro into a script.
   * 
   * @param macro to convert
   * @return ivy script
   */
  public static String convert(String macro)
  {
    var script = new IvyScriptBuilder();
    var expander = TextTagExpander.createMacroParserFor(macro);
    while (expander.getNextToExpand())
    {
      var text = expander.getTextBefore();
      script.concatString(text);
      String code = expander.getScriptlet();
      if(MacroUtil.isExpression(code))
      {
        script.concatScript(code.substring(1));
      }
    }

    // Text after the last scriptlet is added after the loop, so a macro with no scriptlets becomes
    // one quoted literal.
    var text = expander.getTextAfter();
    script.concatString(text);
    
    return script.toScript();
  }
  
  private static class IvyScriptBuilder
  {
    private final StringBuilder script;

    private IvyScriptBuilder()
    {
      this.script = new StringBuilder();
    }

    private IvyScriptBuilder concatString(String text)
    {
      if (!StringUtils.isEmpty(text))
      {
        // Empty pieces are skipped, so the separator only falls between two non-empty parts, and
        // an empty macro gives an empty script.
        if (!isEmpty())
        {
          append(" + ");
        }
        quoteText(text);
      }
      return this;
    }

    private IvyScriptBuilder concatScript(String code)
    {
      if (!StringUtils.isEmpty(code))
      {
        if (!isEmpty())
        {
          append(" + ");
        }
        append(StringUtils.trimToEmpty(code));
      }
      return this;
    }

    private IvyScriptBuilder quoteText(String text)
    {
      script.append("\"");
      // Backslashes and quotes are escaped in a single pass, so the text a"b becomes "a\"b" and
      // the added backslashes are not escaped again.
      script.append(StringUtils.replaceEach(text, new String[] {"\\", "\""}, new String[] {"\\\\", "\\\""}));
      script.append("\"");
      return this;
    }

    private IvyScriptBuilder append(String text)
    {
      script.append(text);
      return this;
    }

    private boolean isEmpty()
    {
      return StringUtils.isEmpty(script);
    }

    private String toScript()
    {
      return script.toString();
    }
  }
}
