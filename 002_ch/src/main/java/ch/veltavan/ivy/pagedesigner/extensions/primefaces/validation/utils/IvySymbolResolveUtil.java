/*
 * Resolves dotted expressions to design-time symbols of the page open in the workbench. Both
 * public entries call resolve, which looks up the first segment as a variable and then walks the
 * remaining segments as properties or as methods. The resolver comes from the structured-document
 * context of the active editor, or, when none is active, of the first open editor with the web
 * editor ID. If the page, editor, source adapter, variable or any member is missing, the result is
 * null rather than an exception.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.utils;

import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContext;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContextFactory;
import org.eclipse.jst.jsf.context.symbol.IObjectSymbol;
import org.eclipse.jst.jsf.context.symbol.ISymbol;
import org.eclipse.jst.jsf.designtime.resolver.ISymbolContextResolver;
import org.eclipse.jst.jsf.designtime.resolver.StructuredDocumentSymbolResolverFactory;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.wst.sse.ui.internal.provisional.extensions.ISourceEditingTextTools;

@SuppressWarnings("restriction")
public final class IvySymbolResolveUtil {

  private IvySymbolResolveUtil() {
  }

  /**
   * Resolves a dotted expression into a symbol by drilling down its properties
   * in the context of the active editor document.
   *
   * @param expression dotted expression, e.g. "data.person.name"
   * @return the resolved symbol or null if it cannot be resolved
   */
  public static ISymbol resolveIvyDataClass(String expression) {
    return resolve(expression, false);
  }

  /**
   * Same lookup as resolveIvyDataClass, but segments after the first are found as methods, so each
   * intermediate symbol must be an IObjectSymbol.
   */
  public static ISymbol resolveIvyLogic(String expression) {
    return resolve(expression, true);
  }

  private static ISymbol resolve(String expression, boolean isMethodOrEvent) {
    if (expression == null) {
      return null;
    }
    // Limit -1 keeps trailing empty strings, so "data." gives [data, ""] and the empty segment is
    // looked up as a member name.
    String[] symbolNames = expression.split("\\.", -1);
    if (symbolNames.length < 1) {
      symbolNames = new String[]{expression};
    }
    ISymbolContextResolver contextResolver = getActiveContextResolver();
    if (contextResolver == null) {
      return null;
    }
    // The first segment is a top-level variable, e.g. data in data.person.name; person and then
    // name are each resolved from the symbol found one step before.
    Object variable = contextResolver.getVariable(symbolNames[0]);
    if (variable == null) {
      return null;
    }
    // drill down method or property symbols
    for (int i = 1; i < symbolNames.length; i++) {
      if (isMethodOrEvent) {
        variable = contextResolver.getMethod((IObjectSymbol) variable, symbolNames[i]);
      } else {
        variable = contextResolver.getProperty((ISymbol) variable, symbolNames[i]);
      }
      if (variable == null) {
        return null;
      }
    }
    return (ISymbol) variable;
  }

  private static ISymbolContextResolver getActiveContextResolver() {
    IStructuredDocumentContext context = getActiveContext();
    if (context == null) {
      return null;
    }
    return StructuredDocumentSymbolResolverFactory.getInstance().getSymbolContextResolver(context);
  }

  private static IStructuredDocumentContext getActiveContext() {
    IWorkbenchPage activePage = EclipseUiUtil.getActiveWorkbenchPage();
    if (activePage == null) {
      return null;
    }
    IEditorPart activeEditor = activePage.getActiveEditor();
    if (activeEditor == null) {
      // Fallback when no editor has focus: the first editor opened with the web editor ID is taken
      // without restoring it (false), so an editor that was never restored yields null.
      IEditorReference[] editorRefs = activePage.findEditors(null, "ch.veltavan.ivy.designer.webeditor", IWorkbenchPage.MATCH_ID);
      if (ArrayUtils.isEmpty(editorRefs)) {
        return null;
      }
      activeEditor = editorRefs[0].getEditor(false);
      if (activeEditor == null) {
        return null;
      }
    }

    // The text-tools adapter gives access to the source document; an editor without it cannot
    // supply a context.
    Object sourceEditor = activeEditor.getAdapter(ISourceEditingTextTools.class);
    if (sourceEditor == null) {
      return null;
    }
    IDocument activeDocument = ((ISourceEditingTextTools) sourceEditor).getDocument();
    // The context is taken at offset 0, the start of the document, not at any cursor position.
    return IStructuredDocumentContextFactory.INSTANCE.getContext(activeDocument, 0);
  }
}
