/*
 * Offers fixed completion suggestions for a value of a known script type. A static EnumMap holds,
 * per IvyScriptType, a list of example literals, constructors or operators, and get picks the list
 * for the type named in a script context. Every entry comes from the same factory, so all share
 * the Module kind, a markdown copy of their detail as documentation and one sort key.
 */
package ch.veltavan.ivy.scripting.lsp.completion;

import ch.veltavan.ivy.scripting.lsp.ScriptingService;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.MarkupContent;

public class TypeProposals {

  /**
   * Map.of fails at class initialization on a repeated key, so each type has at most one list. The
   * lists are immutable, but the CompletionItem objects in them are shared by every call to get.
   */
  private static final Map<IvyScriptType, List<CompletionItem>> TYPE_PROPOSALS =
          new EnumMap<>(Map.of(
                  IvyScriptType.STRING, List.of(createCompletionItem("\"text\"")),
                  IvyScriptType.TEXT, List.of(createCompletionItem("\"text\"")),
                  IvyScriptType.NUMBER, List.of(createCompletionItem("123.45")),
                  IvyScriptType.INTEGER, List.of(createCompletionItem("123")),
                  IvyScriptType.BOOLEAN, List.of(
                          createCompletionItem("true"),
                          createCompletionItem("false"),
                          createCompletionItem("==", "Equal to comparison"),
                          createCompletionItem("!=", "Not equal to comparison"),
                          createCompletionItem("<", "Less than comparison"),
                          createCompletionItem(">", "Greater than comparison"),
                          createCompletionItem("<=", "Less than or equal to comparison"),
                          createCompletionItem(">=", "Greater than or equal to comparison"),
                          createCompletionItem("&&", "Logical AND operation"),
                          createCompletionItem("||", "Logical OR operation"),
                          createCompletionItem("!", "Logical NOT operation")),
                  IvyScriptType.TIME, List.of(
                          createCompletionItem("'23:55'", "As time literal in format HH:mm:ss"),
                          createCompletionItem("new Time(23, 55, 0)", "As Time object")),
                  IvyScriptType.DURATION, List.of(
                          createCompletionItem("ivy.cal.getWorkDayIn(new DateTime(), 3).getDurationFromNow()", "In three work days considering the current business calendar"),
                          createCompletionItem("'P5DT4H20M55S'", "Duration of 5 days, 4 hours, 20 minutes, and 55 seconds in ISO 8601 format P[n]Y[n]M[n]DT[n]H[n]M[n]S*"),
                          createCompletionItem("'12h20m'", "Duration of 12 hours and 20 minutes"),
                          createCompletionItem("new Duration(0, 0, 3, 0, 0, 0)", "Create a new duration about three days")),
                  IvyScriptType.TIMESTAMP, List.of(
                          createCompletionItem("new DateTime(2022,10,1,10,15,0)", "New DateTime object"),
                          createCompletionItem("'2022-10-01 10:15'", "DateTime literal in ISO format yyyy-mm-dd hh:mm:ss"),
                          createCompletionItem("'01.10.2022 10:15'", "DateTime literal in european format dd.mm.yyyy hh:mm:ss")),
                  IvyScriptType.BPM_ERROR, List.of(
                          createCompletionItem("ch.veltavan.ivy.bpm.error.BpmError.create(\"my:error\").withMessage(\"my message\").build()", "BpmError with error code and message"))));

  /**
   * A context type that IvyScriptType.of cannot resolve, or a resolved type with no entry in the
   * map, both give an empty list. For example, a context type resolving to INTEGER yields the
   * single item labelled "123".
   */
  static List<CompletionItem> get(ScriptingService.ScriptContext context) {
    var type = IvyScriptType.of(context.type());
    if (type == null) {
      return List.of();
    }
    return Optional.ofNullable(TYPE_PROPOSALS.get(type)).orElse(List.of());
  }

  /**
   * The label is also used as detail and documentation, so the item "true" shows "true" in all
   * three places.
   */
  protected static CompletionItem createCompletionItem(String label) {
    return createCompletionItem(label, label);
  }

  /**
   * Detail is shown as plain detail and again as markdown documentation, so markdown characters in
   * it may render differently in the two places.
   */
  protected static CompletionItem createCompletionItem(String label, String detail) {
    var item = new CompletionItem(label);
    item.setKind(CompletionItemKind.Module);
    item.setDetail(detail);
    item.setDocumentation(new MarkupContent("markdown", detail));
    // Every proposal gets the same key "a", so this key does not order the proposals among
    // themselves.
    item.setSortText("a"); // sort early
    return item;
  }
}
