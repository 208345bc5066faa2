/*
 * Answers LSP completion requests for a Document, working on the text and caret offset captured at
 * construction. supplyCompletions returns an already completed future holding a CompletionList
 * marked incomplete. In IvyScript, a '<' trigger character yields an empty list. In the macro
 * language, completion works on the scriptlet at the caret; outside any scriptlet it offers a
 * snippet that opens a macro expression, plus SQL operators. Otherwise the InscriptionAnalyzer's
 * candidates for the context's engine and variables become method, function, class and variable
 * items with help text, followed by type proposals and JDT type matches, ranked by sort text.
 */
package ch.veltavan.ivy.scripting.lsp.completion;

import ch.veltavan.eclipse.util.jdt.EclipseJavaElementUtil;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.scripting.editor.completors.InscriptionAnalyzer;
import ch.veltavan.ivy.scripting.expander.MacroScriptletExtractor;
import ch.veltavan.ivy.scripting.expander.TextWithPosition;
import ch.veltavan.ivy.scripting.function.IIvyFunction;
import ch.veltavan.ivy.scripting.help.IConfigurableHelpTextProvider;
import ch.veltavan.ivy.scripting.help.IHelpTextProvider;
import ch.veltavan.ivy.scripting.language.check.DeprecationChecker;
import ch.veltavan.ivy.scripting.lsp.Document;
import ch.veltavan.ivy.scripting.lsp.ScriptingService;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IInvokable;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyJavaMethod;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.types.classmembers.IJavaInvokable;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.log.Logger;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.Signature;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.CompletionItemTag;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.CompletionTriggerKind;
import org.eclipse.lsp4j.InsertTextFormat;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

/**
 * {@link org.eclipse.lsp4j.services.TextDocumentService#completion(CompletionParams)}
 */
public class ScriptingCompletion {
  private static final Logger LOGGER = Logger.getPackageLogger(ScriptingCompletion.class);
  /**
   * $0 is the snippet's final cursor stop, so after insertion the caret sits between the macro
   * delimiters.
   */
  private static final String INSERT_MACRO = "<%= $0 %>";
  /**
   * Clients order items by comparing sort texts as strings, so these letters rank the macro
   * snippet, then variables, then invokables and classes, then searched types; deprecated analyzer
   * results drop to the last letter.
   */
  static final String SORTING_FIRST = "a";
  static final String SORTING_SECOND = "b";
  static final String SORTING_THIRD = "c";
  static final String SORTING_FOURTH = "d";
  static final String SORTING_LAST = "z";

  private final TextWithPosition script;
  private final ScriptingService.ScriptContext scriptContext;
  /**
   * Items are appended on every call to createCompletionList, so an instance serves a single
   * request.
   */
  private final CompletionList completions = new CompletionList();
  private final CompletionParams params;

  public ScriptingCompletion(Document document, CompletionParams params) {
    this.params = params;
    this.script = from(document, params.getPosition());
    this.scriptContext = document == null ? null : ScriptingService.getScriptContext(document.getUri());
    // Marking the list incomplete tells the client to request again as typing continues instead of
    // filtering this list locally.
    this.completions.setIsIncomplete(true);
  }

  public CompletableFuture<Either<List<CompletionItem>, CompletionList>> supplyCompletions() {
    var completionList = createCompletionList();
    return CompletableFuture.completedFuture(Either.forRight(completionList));
  }

  private CompletionList createCompletionList() {
    if (hasNoCompletions()) {
      return completions;
    }
    var s = script;
    if (scriptContext.language() == ScriptingService.Language.IVYMACRO) {
      // For macro text, the working script is replaced by the scriptlet at the caret, with its own
      // caret position.
      var scriptlet = new MacroScriptletExtractor(s).extractAtPosition();
      // The caret is outside any scriptlet: only the macro snippet and, for condition or statement
      // schema paths, the SQL operators are offered, with no script analysis.
      if (scriptlet.isEmpty()) {
        completions.getItems().add(createInsertMacroExpressionItem());
        completions.getItems().addAll(SqlOperators.get(scriptContext));
        return completions;
      }
      s = scriptlet.get();
    }

    var scriptEngine = ScriptingService.getScriptEngine(scriptContext);
    var project = ScriptingService.projectOf(scriptContext);

    var variables = ScriptingService.getVariables(scriptContext);
    var analyzer = new InscriptionAnalyzer(scriptEngine, variables);
    // The candidates may come back as a null array, which yields no analyzer items.
    var analyzedResults = analyzer.analyze(s);
    var helpTextProvider = createHelpTextProvider(scriptContext);
    var items = toCompletionItems(project, analyzedResults, helpTextProvider);
    completions.getItems().addAll(items);
    completions.getItems().addAll(TypeProposals.get(scriptContext));
    completions.getItems().addAll(new TypeCompletion(project, scriptContext.type()).search(script));
    return completions;
  }

  private boolean hasNoCompletions() {
    // script is null exactly when the document is, so this check must come first: it returns
    // before macroTriggerCharacterButIvyScript dereferences scriptContext.
    if (script == null || macroTriggerCharacterButIvyScript()) {
      return true;
    }
    return false;
  }

  private boolean macroTriggerCharacterButIvyScript() {
    // A '<' reported as the trigger character in IvyScript makes the request end with an empty
    // list.
    if (
    scriptContext.language() == ScriptingService.Language.IVYSCRIPT &&
            params.getContext() != null &&
            params.getContext().getTriggerKind() == CompletionTriggerKind.TriggerCharacter &&
            "<".equals(params.getContext().getTriggerCharacter())) {
      return true;
    }
    return false;
  }

  private CompletionItem createInsertMacroExpressionItem() {
    CompletionItem item = new CompletionItem("Insert Macro expression");
    item.setKind(CompletionItemKind.Snippet);
    item.setDetail("Inserts a macro expression<%=  %>");
    item.setSortText(SORTING_FIRST);
    item.setPreselect(true);
    String insertText = INSERT_MACRO;
    // A reported trigger character is stripped from the front of the snippet so it is not typed
    // twice: a '<' trigger gives '%= $0 %>'. A trigger character that is not a prefix leaves the
    // snippet unchanged.
    if (params.getContext() != null && StringUtils.isNotBlank(params.getContext().getTriggerCharacter())) {
      insertText = Strings.CS.removeStart(INSERT_MACRO, params.getContext().getTriggerCharacter());
    }
    item.setInsertText(insertText);
    item.setInsertTextFormat(InsertTextFormat.Snippet);
    return item;
  }

  private static List<CompletionItem> toCompletionItems(Project project, Object[] analyzedResults, IConfigurableHelpTextProvider helpTextProvider) {
    if (analyzedResults == null) {
      return List.of();
    }

    // Hidden functions are removed first; results of unsupported kinds map to null and are
    // dropped.
    return Stream.of(analyzedResults)
            .filter(ScriptingCompletion::hideItems)
            .map(res -> toCompletionItem(project, res, helpTextProvider))
            .filter(Objects::nonNull)
            .toList();
  }

  /**
   * Hide functions prefixed with two underscores.
   *
   * @param result result of autocompletion request.
   * @return true if the result should be included in suggested completions.
   */
  private static boolean hideItems(Object result) {
    // Only functions are checked; methods, classes and variables whose names start with two
    // underscores still pass.
    if (result instanceof IIvyFunction function) {
      return !Strings.CS.startsWith(function.getName(), "__");
    }
    return true;
  }

  private static CompletionItem toCompletionItem(Project project, Object result, IConfigurableHelpTextProvider helpTextProvider) {
    // The method case is tested before the function case, so a result implementing both is treated
    // as a method. Functions are never tagged deprecated.
    if (result instanceof IIvyMethod method) {
      var isDeprecated = DeprecationChecker.isDeprecated(method);
      return invokableToCompletionItem(project, method, helpTextProvider, isDeprecated, CompletionItemKind.Method);
    }

    if (result instanceof IIvyFunction function) {
      var isDeprecated = false;
      return invokableToCompletionItem(function, helpTextProvider, isDeprecated, CompletionItemKind.Function);
    }

    if (result instanceof IIvyClass<?> clazz) {
      return classToCompletionItem(clazz, helpTextProvider);
    }

    if (result instanceof IVariable variable) {
      return variableToCompletionItem(variable, helpTextProvider);
    }

    // Any other result type gives null, which toCompletionItems filters out.
    return null;
  }

  private static CompletionItem invokableToCompletionItem(Project project, IIvyMethod method, IConfigurableHelpTextProvider helpTextProvider, boolean isDeprecated, CompletionItemKind kind) {
    if (method instanceof IIvyJavaMethod ivyJavaMethod && EngineMode.isEmbeddedInDesigner()) {
      // This factory is only available in the designer.
      var item = jdtMethodToCompletionItem(project, method, helpTextProvider, isDeprecated, kind, ivyJavaMethod);
      // Null comes back when the Java project or the JDT method cannot be resolved or JDT throws;
      // the generic item is built instead.
      if (item != null) {
        return item;
      }
    }
    // Default implementation if we don't have access to any JAR sources.
    // This will most likely be the case at runtime.
    return invokableToCompletionItem(method, helpTextProvider, isDeprecated, kind);
  }

  private static CompletionItem jdtMethodToCompletionItem(Project project, IIvyMethod method, IConfigurableHelpTextProvider helpTextProvider, boolean isDeprecated, CompletionItemKind kind, IIvyJavaMethod ivyJavaMethod) {
    try {
      // Resolves the Eclipse Java project behind the project's process model version.
      var javaProject = JavaCore.create(IProcessModelVersionInternal.of(IProcessModelVersion.of(project)).getEclipseProject());
      if (javaProject == null) {
        return null;
      }

      var javaMethod = ivyJavaMethod.getJavaMethod();
      var jdtMethod = EclipseJavaElementUtil.getJdtMethod(javaProject, javaMethod);
      if (jdtMethod == null) {
        return null;
      }

      // The label has source parameter names, unqualified types and no return type, e.g.
      // substring(int beginIndex, int endIndex); the return type goes into the detail instead.
      var label = Signature.toString(jdtMethod.getSignature(), jdtMethod.getElementName(), jdtMethod.getParameterNames(), false, false);
      var detail = method.getReturnType().getSimpleName();
      var item = createCompletionItem(label, detail, method, helpTextProvider, isDeprecated, kind, SORTING_THIRD);
      setInsertText(item, method.getName(), jdtMethod.getParameterNames());
      return item;
    }
    catch (CoreException ex) {
      LOGGER.error("Could not build completion item for method using JDT", ex, method);
    }
    return null;
  }

  private static CompletionItem invokableToCompletionItem(IInvokable invokable, IConfigurableHelpTextProvider helpTextProvider, boolean isDeprecated, CompletionItemKind kind) {
    // The label is the name plus the invokable's own argument description; the snippet
    // placeholders come from toParamNames.
    var label = invokable.getName() + invokable.getSimpleArgumentDescription();
    var detail = invokable.getReturnType().getSimpleName();
    var item = createCompletionItem(label, detail, invokable, helpTextProvider, isDeprecated, kind, SORTING_THIRD);
    var paramNames = toParamNames(invokable);
    setInsertText(item, invokable.getName(), paramNames);
    return item;
  }

  private static String[] toParamNames(IInvokable invokable) {
    // Java invokables supply their argument names; others fall back to simple type names, so a
    // call taking a String and an Integer gets placeholders String and Integer.
    if (invokable instanceof IJavaInvokable javaInvokable) {
      return javaInvokable.getJavaArgumentNames();
    }
    return invokable.getArgumentTypes().stream().map(IIvyClass::getSimpleName).toArray(String[]::new);
  }

  private static void setInsertText(CompletionItem item, String name, String[] parameterNames) {
    var builder = new StringBuilder();
    builder.append(name);
    builder.append('(');
    // Builds one numbered tab stop per parameter. For name foo and parameters a, b: pos is 2 after
    // the first, and 2 <= 2 adds a comma; after the second pos is 3, so no comma follows, giving
    // foo(${1:a}, ${2:b})$0. No parameters give foo()$0.
    var pos = 1;
    for (var paramName : parameterNames) {
      builder.append("${");
      builder.append(pos++);
      builder.append(':');
      builder.append(paramName);
      builder.append('}');
      if (pos <= parameterNames.length) {
        builder.append(", ");
      }
    }
    // $0 places the final cursor after the closing parenthesis once all tab stops are filled.
    builder.append(")$0");
    item.setInsertText(builder.toString());
    item.setInsertTextFormat(InsertTextFormat.Snippet);
  }

  private static CompletionItem classToCompletionItem(IIvyClass<?> clazz, IConfigurableHelpTextProvider helpTextProvider) {
    var isDeprecated = DeprecationChecker.isDeprecated(clazz);
    return createCompletionItem(clazz.getName(), "", clazz, helpTextProvider, isDeprecated, CompletionItemKind.Class, SORTING_THIRD);
  }

  private static CompletionItem variableToCompletionItem(IVariable variable, IConfigurableHelpTextProvider helpTextProvider) {
    var isDeprecated = DeprecationChecker.isDeprecated(variable);
    // A variable without a type gets an empty detail.
    var detail = variable.getType() != null ? variable.getType().getName() : "";
    // Variables use the second sort value, placing them above methods, functions and classes.
    return createCompletionItem(variable.getName(), detail, variable, helpTextProvider, isDeprecated, CompletionItemKind.Variable, SORTING_SECOND);
  }

  /**
   * Creates a CompletionItem based on the provided parameters.
   *
   * @param label                  the CompletionItem label
   * @param detail                 the CompletionItem details
   * @param artefact               the artefact used as documentation provider
   * @param helpTextProvider       the provider for documentation
   * @param isDeprecated           whether this item is deprecated
   * @param kind                   the CompletionItemKind
   * @param sortingFirstAllowedValue the sorting order for non-deprecated items
   * @return a CompletionItem based on the input
   */
  private static CompletionItem createCompletionItem(String label,
          String detail,
          IHelpTextProvider artefact,
          IConfigurableHelpTextProvider helpTextProvider,
          boolean isDeprecated,
          CompletionItemKind kind,
          String sortingFirstAllowedValue) {
    // The documentation is the artefact's help text converted to markup with the project's help
    // text provider.
    var markupContent = HtmlToMarkupContentConverter.createMarkupContent(artefact, helpTextProvider);
    var item = new CompletionItem(label);
    item.setKind(kind);
    item.setDetail(detail);
    item.setDocumentation(markupContent);
    item.setSortText(sortingFirstAllowedValue);
    if (isDeprecated) {
      item.setTags(List.of(CompletionItemTag.Deprecated));
      // Deprecated items get the tag and sort below all others, whatever sort value was passed in.
      item.setSortText(SORTING_LAST);
    }
    return item;
  }

  /**
   * Shared with SignatureHint; the provider is looked up for the script context's project.
   */
  static IConfigurableHelpTextProvider createHelpTextProvider(ScriptingService.ScriptContext scriptContext) {
    Project project  = ScriptingService.projectOf(scriptContext);
    return IConfigurableHelpTextProvider.get(project);
  }

  static TextWithPosition from(Document document, Position caretPosition) {
    if (document == null) {
      // A missing document gives null, which both callers treat as having no script to work on.
      return null;
    }
    var position = document.getSubstring(new Range(new Position(0, 0), caretPosition)).length();
    return new TextWithPosition(document.getContents(), position);
  }
}
