/*
 * Answers a hover by taking the identifier around the cursor and analysing the script with the
 * project's script engine and the element's visible variables. It returns the help text of the
 * analysed artefact whose name matches that identifier, converted to markup. For macro documents,
 * the analysis runs on the scriptlet at the cursor when one is found. The future is completed
 * before it is returned, and EMPTY_HOVER comes back when there is no script or no identifier under
 * the cursor.
 */
package ch.veltavan.ivy.scripting.lsp.completion;

import ch.veltavan.ivy.scripting.editor.completors.InscriptionAnalyzer;
import ch.veltavan.ivy.scripting.expander.MacroScriptletExtractor;
import ch.veltavan.ivy.scripting.expander.TextWithPosition;
import ch.veltavan.ivy.scripting.help.IConfigurableHelpTextProvider;
import ch.veltavan.ivy.scripting.help.IHelpTextProvider;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.lsp.Document;
import ch.veltavan.ivy.scripting.lsp.ScriptingService;
import ch.veltavan.ivy.scripting.types.IClassMember;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.HoverParams;

public class HoverHint {

  public static final Hover EMPTY_HOVER = new Hover(HtmlToMarkupContentConverter.EMPTY_MARKDOWN);
  private final TextWithPosition script;
  private final ScriptingService.ScriptContext scriptContext;

  public HoverHint(Document document, HoverParams params) {
    this.script = ScriptingCompletion.from(document, params.getPosition());
    // A null document gives a null context.
    this.scriptContext = document == null ? null : ScriptingService.getScriptContext(document.getUri());
  }

  public CompletableFuture<Hover> supplyHint() {
    Hover hoverHint = createHoverHint();
    return CompletableFuture.completedFuture(hoverHint);
  }

  private Hover createHoverHint() {
    String hoverKey = script == null ? "" : hoverKey();
    if (StringUtils.isBlank(hoverKey)) {
      return EMPTY_HOVER;
    }
    TextWithPosition s = script;
    // If no scriptlet is found at the cursor, the whole macro text is analysed.
    if (scriptContext.language() == ScriptingService.Language.IVYMACRO) {
      Optional<TextWithPosition> scriptlet = new MacroScriptletExtractor(s).extractAtPosition();
      if (scriptlet.isPresent()) {
        s = scriptlet.get();
      }
    }
    IIvyScriptEngine scriptEngine = ScriptingService.getScriptEngine(scriptContext);
    List<IVariable> variables = ScriptingService.getVariables(scriptContext);
    InscriptionAnalyzer analyzer = new InscriptionAnalyzer(scriptEngine, variables);
    var analyzedResults = analyzer.analyze(s);
    // The artefact is null when nothing matches, and it is passed to the converter unchanged.
    var artefact = hoverHintArtefact(analyzedResults, hoverKey);
    IConfigurableHelpTextProvider helpTextProvider = ScriptingCompletion.createHelpTextProvider(scriptContext);
    return new Hover(HtmlToMarkupContentConverter.createMarkupContent(artefact, helpTextProvider));
  }

  /**
   * Extracts the identifier surrounding the current cursor position.
   */
  private String hoverKey() {
    // No key when the cursor is at the very start or at or past the end, so a cursor right after
    // the last character gives no hover.
    if (script.isBlank() || script.position() == 0 || script.position() >= script.text().length()) {
      return "";
    }
    // Walks left from the character before the cursor while it is an identifier character other
    // than '.' or '('. The walk also stops at index 0.
    int from = script.position() - 1;
    char c = script.charAt(from);
    while (!Character.isWhitespace(c) && from > 0 && Character.isJavaIdentifierPart(c) && c != '.'
        && c != '(') {
      from--;
      c = script.charAt(from);
    }
    // If the walk stopped on a separator, step forward onto the first identifier character.
    // Example: in 'a + foo' with the cursor at 5, between 'f' and 'o', the walk stops on the space
    // at 3, so from becomes 4.
    if (Character.isWhitespace(c) || !Character.isJavaIdentifierPart(c)) {
      from++;
    }

    // Walks right from the character at the cursor until a non-identifier character, '.', ')' or
    // the end of text. The result is exclusive, so in the example 'to' ends at 7 and the range 4
    // to 7 covers 'foo'.
    int to = script.position();
    c = script.charAt(to);
    while (!Character.isWhitespace(c) && to < script.text().length()
        && Character.isJavaIdentifierPart(c) && c != '.' && c != ')') {
      to++;
      if (to < script.text().length()) {
        c = script.charAt(to);
      }
    }
    return script.subTextFromTo(from, to).text();
  }

  /**
   * Returns the first artefact whose name equals the key and that can supply help text. Class
   * members are compared by getName(), anything else by toString(). A null array gives null.
   */
  private IHelpTextProvider hoverHintArtefact(Object[] artefacts, String toolTipKey) {
    if (artefacts == null) {
      return null;
    }
    for (Object artefact : artefacts) {
      String name = artefact.toString();
      if (artefact instanceof IClassMember) {
        name = ((IClassMember) artefact).getName();
      }
      if (name.equals(toolTipKey) && artefact instanceof IHelpTextProvider) {
        return (IHelpTextProvider) artefact;
      }
    }
    return null;
  }

}
