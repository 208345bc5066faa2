/*
 * Lazily gets the structured model behind a source editor's document for editing, and releases it
 * on dispose. getModel asks the editor's document provider for the document, reuses a model the
 * model manager already has for edit, or else requests a new one, and caches the result. dispose
 * releases that edit reference and clears the cache, so a later getModel fetches again.
 */
package ch.veltavan.ivy.designer.webeditor.editors.se;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.services.IDisposable;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

public class SEController implements IDisposable
{
  private IStructuredModel sourceModel;
  private final SourceEditor sourceEditor;

  public SEController(SourceEditor sourceEditor)
  {
    this.sourceEditor = sourceEditor;
  }
  
  public IStructuredModel getModel()
  {
    // A null result is not cached, so each call retries until a model is found.
    if (sourceModel == null)
    {
      sourceModel = getSourceModel();
    }
    return sourceModel;
  }
  
  private IStructuredModel getSourceModel()
  {
    IModelManager modelManager = StructuredModelManager.getModelManager();
    if (modelManager == null)
    {
      return null;
    }
    
    IStructuredDocument document = getSourceEditorDocument();
    IStructuredModel model = modelManager.getExistingModelForEdit(document);
    if (model == null)
    {
      return modelManager.getModelForEdit(document);
    }
    return model;
  }
  
  private IStructuredDocument getSourceEditorDocument()
  {
    IDocumentProvider documentProvider = sourceEditor.getDocumentProvider();
    if (documentProvider == null)
    {
      return null;
    }
    
    IDocument document = documentProvider.getDocument(sourceEditor.getEditorInput());
    if (document instanceof IStructuredDocument)
    {
      return (IStructuredDocument) document;
    }
    
    return null;
  }

  @Override
  public void dispose()
  {
    if (sourceModel != null)
    {
      // Balances the edit reference taken by getExistingModelForEdit or getModelForEdit, which
      // must happen once per fetched model.
      sourceModel.releaseFromEdit();
      sourceModel = null;
    }
  }  
}
