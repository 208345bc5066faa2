// Stand-in for the Eclipse web tools structured source editing (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.core.internal.provisional;

import java.io.IOException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

/** Hands out the structured models of files and documents, shared and counted by their users. */
public interface IModelManager
{
  /** the model of the file, for reading; the caller releases it with releaseFromRead */
  IStructuredModel getModelForRead(IFile file) throws IOException, CoreException;

  /** the model of the file, for editing; the caller releases it with releaseFromEdit */
  IStructuredModel getModelForEdit(IFile file) throws IOException, CoreException;

  /** the model that stands for the document, for editing */
  IStructuredModel getModelForEdit(IStructuredDocument document);

  /** the model already open on the document, for reading, or null */
  IStructuredModel getExistingModelForRead(IDocument document);

  /** the model already open on the document, for editing, or null */
  IStructuredModel getExistingModelForEdit(IDocument document);
}
