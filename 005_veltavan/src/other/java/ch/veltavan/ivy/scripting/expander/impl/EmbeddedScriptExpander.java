/*
 * Expands, validates and rewrites templates that contain embedded scriptlets. Each operation
 * creates a TextTagExpander for the template, and while getNextToExpand finds a scriptlet it
 * handles the text before it and the scriptlet itself, then appends the trailing text. Expansion
 * and validation run all scriptlets of one call through a single MacroContext, in template order.
 * The bounded overload feeds each output back in until it stops changing or the pass limit is
 * reached, so scriptlets that expansion itself produces get expanded too.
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
 * Used to expand (i.e., convert) embedded scripts into strings.
 * See {@link IEmbeddedScriptExpander#expandEmbeddedScripts(String,
 * IIvyScriptContext, IIvyScriptEngine)} for more information.
 *
 */
public class EmbeddedScriptExpander implements IEmbeddedScriptExpander
{
  /**
   * InternalScriptExpander and InternalScriptValidator log through this logger as well.
   */
  static final Logger LOGGER = Logger.getPackageLogger(EmbeddedScriptExpander.class);

  @Override
  public String expandEmbeddedScripts(String template, IIvyScriptContext baseContext, IIvyScriptEngine engine, int maxIterations) throws IvyScriptException, IvyScriptParserException
  {
    if (template == null) return "";
    
    String result = template;
    
    String previous = null;
    int counter = 0;
    // For example, if pass 1 emits a new scriptlet and pass 2 expands it, pass 3 returns identical
    // text and the loop ends with counter 3. With maxIterations 2, the loop stops while the text
    // is still changing.
    while (!result.equals(previous) && counter < maxIterations)
    {
      previous = result;
      result = expandEmbeddedScripts(previous, baseContext, engine);
      counter = counter + 1;
    }
    
    // With maxIterations of zero or less, no pass runs, the template comes back unchanged, and
    // this warning is logged if it holds scriptlets.
    if (counter >= maxIterations && !result.equals(previous) && !getScriptlets(result).isEmpty())
    {
      LOGGER.warn("Embedded script expansion has been stopped after {0} iterations due to possible recursion. Result may be incomplete: {1}",
          maxIterations, result);
    }
    
    return result;
  }
  
  @Override
  public String expandEmbeddedScripts(String template, IIvyScriptContext baseContext, IIvyScriptEngine engine)
      throws IvyScriptException, IvyScriptParserException
  {
    if (template == null)
      return "";

    // Each single pass builds its own context, so nothing carries over between the passes of the
    // bounded overload.
    StringBuilder expTxt = new StringBuilder();
    MacroContext ctxt = new MacroContext(template, baseContext, engine);
    InternalScriptExpander scriptExpander = new InternalScriptExpander(ctxt);
    
    TextTagExpander mParser = TextTagExpander.createMacroParserFor(template);
    while (mParser.getNextToExpand())
    {
      expTxt.append(mParser.getTextBefore());
      // A scriptlet that is not an expression still runs but contributes an empty string.
      String expandedText = scriptExpander.expand(mParser.getScriptlet());
      expTxt.append(expandedText);
    }
    
    expTxt.append(mParser.getTextAfter());
    return expTxt.toString();
  }

  @Override
  public ValidationResult validateMacro(String template, IIvyScriptContext baseContext,
      IIvyScriptEngine engine)
  {
    return validateMacroAndAnalyseDependencies(template, baseContext, engine);
  }

  @Override
  public IvyScriptValidationResult validateMacroAndAnalyseDependencies(String template,
      IIvyScriptContext baseContext,
      IIvyScriptEngine engine)
  {
    // A blank template succeeds with no dependencies without being parsed.
    if (StringUtils.isBlank(template))
      return IvyScriptValidationResult.SUCCESS_NO_DEPENDENCIES;

    IvyScriptValResultBuilder builder = IvyScriptValidationResult.build();
    MacroContext ctxt = new MacroContext(template, baseContext, engine);
    InternalScriptValidator scriptValidator = new InternalScriptValidator(ctxt);
    
    TextTagExpander mParser = TextTagExpander.createMacroParserFor(template);
    while (mParser.getNextToExpand())
    {
      String rawScript = mParser.getScriptlet();
      boolean expressionFound = MacroUtil.isExpression(rawScript);
      IvyScriptValidationResult result = scriptValidator.validate(rawScript);

      // find start position of validation problem -> move to begin script + symbol-start chars in script validation
      int delta = mParser.getNextPrefixTagEndPosition() + (expressionFound ? 1 : 0);
      // The delta shifts each problem position from scriptlet coordinates into template
      // coordinates. For example, a prefix tag ending at 10 gives a delta of 10, or 11 for an
      // expression, because the validator drops the leading marker character.
      builder
        .from(result, delta);
    }
    return builder.toResult();
  }

  @Override
  public String replaceEmbeddedScriptsWith(String template, String scriptReplacement) {
    // Each scriptlet is replaced by the same replacement text. This uses the plain text accessors
    // rather than the WithTags variants used by replaceScriptlets.
    StringBuilder withoutScripts = new StringBuilder();
    TextTagExpander parser = TextTagExpander.createMacroParserFor(template);
    while (parser.getNextToExpand()) {
      withoutScripts.append(parser.getTextBefore());
      withoutScripts.append(scriptReplacement);
    }
    withoutScripts.append(parser.getTextAfter());
    return withoutScripts.toString();
  }

  @Override
  public List<String> getScriptlets(String template) {
    // Collects raw scriptlets in template order and returns an empty list when there are none. The
    // bounded overload uses it to decide whether to warn.
    TextTagExpander parser = TextTagExpander.createMacroParserFor(template);
    var scriptlets = new ArrayList<String>();
    while (parser.getNextToExpand()) {
      scriptlets.add(parser.getScriptlet());
    }
    return scriptlets;
  }

  @Override
  public String replaceScriptlets(String template, List<String> scriptlets) {
    StringBuilder replaced = new StringBuilder();
    TextTagExpander parser = TextTagExpander.createMacroParserFor(template);
    // Replacements are consumed by index in template order. The list needs at least as many
    // entries as the template has scriptlets, otherwise get throws, and any extra entries are
    // ignored.
    int pos = 0;
    while (parser.getNextToExpand()) {
      replaced.append(parser.getTextBeforeWithTags());
      replaced.append(scriptlets.get(pos++));
    }
    replaced.append(parser.getTextAfterWithTags());
    return replaced.toString();
  }
}
