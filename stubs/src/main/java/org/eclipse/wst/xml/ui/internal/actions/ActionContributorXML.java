// Stand-in for the Eclipse XML tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.xml.ui.internal.actions;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.editors.text.TextEditorActionContributor;
import org.eclipse.wst.sse.ui.internal.ISourceViewerActionBarContributor;

/** The action bar contributor of the XML source editor: its text-editor actions. */
public class ActionContributorXML extends TextEditorActionContributor implements ISourceViewerActionBarContributor
{
  private boolean viewerSpecificContributionsEnabled = true;

  @Override
  public void setViewerSpecificContributionsEnabled(boolean enabled)
  {
    this.viewerSpecificContributionsEnabled = enabled;
    IActionBars bars = getActionBars();
    if (bars != null)
    {
      bars.updateActionBars();
    }
  }
}
