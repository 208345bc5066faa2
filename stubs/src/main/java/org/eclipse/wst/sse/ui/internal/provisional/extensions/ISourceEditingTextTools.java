// Stand-in for the Eclipse web tools structured source editing (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.ui.internal.provisional.extensions;

import org.eclipse.jface.text.IDocument;

/** What a source editor tells of its text (through getAdapter). */
public interface ISourceEditingTextTools
{
  IDocument getDocument();
}
