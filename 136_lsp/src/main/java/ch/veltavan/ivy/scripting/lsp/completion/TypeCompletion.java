/*
 * Turns Java types found by the project's JDT type search into completion items for the name
 * prefix at the caret. Each match becomes a Module-kind item labelled with its simple name, with
 * the fully qualified name as detail and markdown documentation, sorted after variables and
 * invokables. How the type reaches the script depends on the context type given at construction:
 * with none, selecting it adds an import statement at the top; with one, the fully qualified name
 * is inserted. Standard scripting types need neither.
 */
package ch.veltavan.ivy.scripting.lsp.completion;

import ch.veltavan.ivy.java.restricted.search.JdtTypeSearch;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.scripting.editor.completors.SearchHelper;
import ch.veltavan.ivy.scripting.expander.TextWithPosition;
import ch.veltavan.ivy.scripting.objects.util.StandardScriptingTypes;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.MarkupContent;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;

public class TypeCompletion {
  private final Project project;
  private final String scriptContextType;

  public TypeCompletion(Project project, String scriptContextType) {
    this.project = project;
    this.scriptContextType = scriptContextType;
  }

  public List<CompletionItem> search(TextWithPosition script) {
    // Empty script text skips the type search altogether.
    if (script.text().isEmpty()) {
      return List.of();
    }
    var lookup = SearchHelper.getPrefixToSearch(script);
    return searchTypes(lookup)
            .map(item -> toCompletionItem(item, script))
            .toList();
  }

  protected Stream<JdtTypeSearch.JavaType> searchTypes(String lookup) {
    // When no type search is available for the project, the stream is empty; subclasses can
    // override this to supply other matches.
    return JdtTypeSearch.of(project)
            .map(s -> s.search(lookup))
            .stream()
            .flatMap(Collection::stream);
  }

  private CompletionItem toCompletionItem(JdtTypeSearch.JavaType type, TextWithPosition script) {
    var completionItem = createCompletionItem(type.name(), type.fqName());

    if (scriptContextType == null) {
      // without a context type, the type is imported at the top of the script
      var importStatment = "import " + type.fqName() + ";";
      // No import is added if the exact statement text already appears in the script or the name
      // is a standard scripting type.
      if (!script.text().contains(importStatment) && !isStandardScriptingType(type.name())) {
        completionItem.setAdditionalTextEdits(Collections.singletonList(new TextEdit(new Range(new Position(0, 0), new Position(0, 0)), importStatment + "\n")));
      }
      return completionItem;
    }

    // With a context type no import is added, so non-standard types are inserted by their fully
    // qualified name.
    if (!isStandardScriptingType(type.name())) {
      completionItem.setInsertText(type.fqName());
    }
    return completionItem;
  }

  private static boolean isStandardScriptingType(String name) {
    var typeClass = StandardScriptingTypes.get(name);
    if (typeClass != null) {
      return true;
    }
    return false;
  }

  private static CompletionItem createCompletionItem(String label, String detail) {
    var item = new CompletionItem(label);
    item.setKind(CompletionItemKind.Module);
    item.setDetail(detail);
    item.setDocumentation(new MarkupContent("markdown", detail));
    item.setSortText(ScriptingCompletion.SORTING_FOURTH);
    return item;
  }
}
