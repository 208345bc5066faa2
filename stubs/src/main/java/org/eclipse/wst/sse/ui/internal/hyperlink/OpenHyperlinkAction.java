// Stand-in for the Eclipse web tools structured source editing (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.ui.internal.hyperlink;

import java.util.ResourceBundle;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

/** Opens the hyperlink at the caret of the viewer: the first that the detectors find. */
public class OpenHyperlinkAction extends TextEditorAction
{
  private final ITextViewer textViewer;
  private IHyperlinkDetector[] hyperlinkDetectors = new IHyperlinkDetector[0];

  public OpenHyperlinkAction(ResourceBundle bundle, String prefix, ITextEditor editor, ITextViewer viewer)
  {
    super(bundle, prefix, editor);
    this.textViewer = viewer;
  }

  public void setHyperlinkDetectors(IHyperlinkDetector[] detectors)
  {
    this.hyperlinkDetectors = detectors == null ? new IHyperlinkDetector[0] : detectors;
  }

  @Override
  public void run()
  {
    if (!(getTextEditor().getSelectionProvider().getSelection() instanceof ITextSelection selection))
    {
      return;
    }
    IRegion region = new Region(selection.getOffset(), selection.getLength());
    for (IHyperlinkDetector detector : hyperlinkDetectors)
    {
      IHyperlink[] links = detector.detectHyperlinks(textViewer, region, false);
      if (links != null && links.length > 0)
      {
        links[0].open();
        return;
      }
    }
  }
}
