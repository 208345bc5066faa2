// Stand-in for the Eclipse web tools structured source editing (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.ui.internal;

import org.eclipse.ui.IEditorActionBarContributor;

/** The contributor of a source page, whose viewer-specific actions can be switched on and off. */
public interface ISourceViewerActionBarContributor extends IEditorActionBarContributor
{
  void setViewerSpecificContributionsEnabled(boolean enabled);
}
