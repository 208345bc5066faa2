/*
 * Expands <% %> scriptlets in a text template by running them on a script engine, and also
 * validates, lists, replaces or blanks them out. Every method walks the template with a new
 * TextTagExpander macro parser, calling getNextToExpand until it returns false and reading the
 * text and scriptlet around the current tag. Expansion and validation each build one MacroContext
 * per template pass, so the scriptlets of a pass run in order against one shared context.
 */
package ch.veltavan.ivy.scripting.expander.impl;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.expander.IEmbeddedScriptExpander;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.validator.IvyScriptValResultBuilder;
import ch.veltavan.ivy.scripting.validator.IvyScriptValidationResult;
import ch.veltavan.log.Logger;
import ch.veltavan.validation.ValidationResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Embedded script expander.
 * the default implementation for {@link IEmbeddedScriptExpander}.
 */
public class EmbeddedScriptExpander implements IEmbeddedScriptExpander
{
  /**
   * Shared with InternalScriptExpander and InternalScriptValidator, which log through it.
   */
  static final Logger LOGGER = Logger.getPackageLogger(EmbeddedScriptExpander.class);

  /**
   * Runs single passes until the output equals the previous pass or maxIterations passes have run,
   * so text that a scriptlet produces and that itself holds scriptlets is expanded too. Example:
   * if <%=a%> yields "<%=b%>" and b yields "x", pass one gives "<%=b%>", pass two gives "x", pass
   * three gives "x" again, and the loop stops with counter 3.
   */
  @Override
  public String expandEmbeddedScripts(String template, IIvyScriptContext baseContext, IIvyScriptEngine engine,
          int maxIterations) throws IvyScriptException, IvyScriptParserException
  {
    if (template == null)
    {
      return "";
    }

    String result = template;
    String previous = null;

    int counter = 0;
    while (!result.equals(previous) && (counter < maxIterations))
    {
      previous = result;
      result = expandEmbeddedScripts(previous, baseContext, engine);
      counter++;
    }

    // If maxIterations is zero or less, no pass runs and the template is returned unexpanded. The
    // warning is logged only if the text was still changing (or no pass ran) and holds scriptlets.
    if (counter >= maxIterations && !result.equals(previous) && !getScriptlets(result).isEmpty())
    {
      LOGGER.warn("Embedded script expansion has been stopped after {0} iterations due to "
              + "possible recursion. Result may be incomplete: {1}", maxIterations, result);
    }

    return result;
  }

  /**
   * Expands every tag once. Text outside the tags is copied, an expression scriptlet is replaced
   * by its formatted value, and a plain scriptlet is replaced by nothing. Because one MacroContext
   * serves the whole loop, a plain scriptlet can set values that later ones read. A start tag
   * without a closing tag makes the parser throw InvalidFormatException.
   */
  @Override
  public String expandEmbeddedScripts(String template, IIvyScriptContext baseContext, IIvyScriptEngine engine)
          throws IvyScriptException, IvyScriptParserException
  {
    if (template == null)
    {
      return "";
    }

    StringBuilder expTxt = new StringBuilder();
    MacroContext ctxt = new MacroContext(template, baseContext, engine);

    InternalScriptExpander scriptExpander = new InternalScriptExpander(ctxt);
    var mParser = TextTagExpander.createMacroParserFor(template);
    while (mParser.getNextToExpand())
    {
    	expTxt.append(mParser.getTextBefore());
    	var expandedText = scriptExpander.expand(mParser.getScriptlet());
    	expTxt.append(expandedText);
    }
    // After the loop, the parser's last end tag is the final one, so this appends the tail after
    // it, or the whole template when no tag was found.
    expTxt.append(mParser.getTextAfter());

    return expTxt.toString();
  }

  @Override
  public ValidationResult validateMacro(String template, IIvyScriptContext baseContext, IIvyScriptEngine engine)
  {
    return validateMacroAndAnalyseDependencies(template, baseContext, engine);
  }

  @Override
  public IvyScriptValidationResult validateMacroAndAnalyseDependencies(String template, IIvyScriptContext baseContext,
          IIvyScriptEngine engine)
  {
    if (StringUtils.isBlank(template))
    {
      return IvyScriptValidationResult.SUCCESS_NO_DEPENDENCIES;
    }
    IvyScriptValResultBuilder builder = IvyScriptValidationResult.build();
    MacroContext ctxt = new MacroContext(template, baseContext, engine);

    InternalScriptValidator scriptValidator = new InternalScriptValidator(ctxt);
    var mParser = TextTagExpander.createMacroParserFor(template);
    while (mParser.getNextToExpand())
    {
      String rawScript = mParser.getScriptlet();
      boolean expressionFound = MacroUtil.isExpression(rawScript);

      IvyScriptValidationResult result = scriptValidator.validate(rawScript);
      // delta is the template index where the validated script text begins: the end of "<%", plus
      // one for a stripped '='. For "ab<%=x%>" it is 4 + 1 = 5, the index of x.
      int delta = mParser.getNextPrefixTagEndPosition() + (expressionFound ? 1 : 0);
      
      builder.from(result, delta);
    }
    return builder.toResult();
  }

  /**
   * Drops each tag together with its scriptlet and puts scriptReplacement in its place: "a<%=x%>b"
   * with "?" gives "a?b".
   */
  @Override
  public String replaceEmbeddedScriptsWith(String template, String scriptReplacement)
  {
    StringBuilder withoutScripts = new StringBuilder();
    var parser = TextTagExpander.createMacroParserFor(template);
    while (parser.getNextToExpand())
    {
      withoutScripts.append(parser.getTextBefore());
      withoutScripts.append(scriptReplacement);
    }
    withoutScripts.append(parser.getTextAfter());
    
    return withoutScripts.toString();
  }

  @Override
  public List<String> getScriptlets(String template)
  {
    var parser = TextTagExpander.createMacroParserFor(template);
    List<String> scriptlets = new ArrayList<>();
    while (parser.getNextToExpand())
    {
      scriptlets.add(parser.getScriptlet());
    }
    return scriptlets;
  }

  /**
   * Keeps the text and the tags but puts the list's entries in place of the scriptlets, in order;
   * a list shorter than the tag count makes get throw. Example: "a<%=x%>b" with ["=y"] gives
   * "a<%=y%>b".
   */
  @Override
  public String replaceScriptlets(String template, List<String> scriptlets)
  {
    StringBuilder replaced = new StringBuilder();
    var parser = TextTagExpander.createMacroParserFor(template);
    int pos = 0;
    while (parser.getNextToExpand())
    {
      replaced.append(parser.getTextBeforeWithTags());
      replaced.append(scriptlets.get(pos++));
    }
    replaced.append(parser.getTextAfterWithTags());
    return replaced.toString();
  }
}
