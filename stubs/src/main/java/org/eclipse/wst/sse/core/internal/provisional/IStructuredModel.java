// Stand-in for the Eclipse structured source editing core (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.core.internal.provisional;

import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

/** The model of a structured document (e.g. the DOM of an XML file), shared by its readers and editors. */
public interface IStructuredModel
{
  /** where the model's file is (a workspace path or a file system location) */
  String getBaseLocation();

  IStructuredDocument getStructuredDocument();

  /** the node (or other region) of the model at the offset, or null */
  IndexedRegion getIndexedRegion(int offset);

  /** starts a group of changes that are undone as one, on behalf of the requester */
  void beginRecording(Object requester);

  /** ends the group of changes begun by {@link #beginRecording(Object)} */
  void endRecording(Object requester);

  /** gives back a model got for reading */
  void releaseFromRead();

  /** gives back a model got for editing */
  void releaseFromEdit();
}
