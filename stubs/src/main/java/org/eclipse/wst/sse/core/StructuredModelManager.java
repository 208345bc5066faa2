// Stand-in for the Eclipse web tools structured source editing (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

/**
 * The one model manager. It knows the models that the editors register with {@link #register}
 * (the stand-in parses no files itself): by their file and by their document.
 */
public final class StructuredModelManager
{
  private static final Registry MANAGER = new Registry();

  private StructuredModelManager()
  {
  }

  public static IModelManager getModelManager()
  {
    return MANAGER;
  }

  /** makes a model known to the manager, under its file (may be null) and its document */
  public static void register(IFile file, IStructuredModel model)
  {
    MANAGER.register(file, model);
  }

  /** forgets a model */
  public static void unregister(IStructuredModel model)
  {
    MANAGER.unregister(model);
  }

  private static final class Registry implements IModelManager
  {
    private final Map<IFile, IStructuredModel> byFile = new ConcurrentHashMap<>();
    private final Map<IDocument, IStructuredModel> byDocument = new ConcurrentHashMap<>();

    void register(IFile file, IStructuredModel model)
    {
      if (file != null)
      {
        byFile.put(file, model);
      }
      if (model.getStructuredDocument() != null)
      {
        byDocument.put(model.getStructuredDocument(), model);
      }
    }

    void unregister(IStructuredModel model)
    {
      byFile.values().remove(model);
      byDocument.values().remove(model);
    }

    @Override
    public IStructuredModel getModelForRead(IFile file)
    {
      return file == null ? null : byFile.get(file);
    }

    @Override
    public IStructuredModel getModelForEdit(IFile file)
    {
      return getModelForRead(file);
    }

    @Override
    public IStructuredModel getModelForEdit(IStructuredDocument document)
    {
      return getExistingModelForEdit(document);
    }

    @Override
    public IStructuredModel getExistingModelForRead(IDocument document)
    {
      return document == null ? null : byDocument.get(document);
    }

    @Override
    public IStructuredModel getExistingModelForEdit(IDocument document)
    {
      return getExistingModelForRead(document);
    }
  }
}
