/*
 * Action bound to the JDT open-editor command id. It asks each hyperlink detector in turn for
 * links at the current text selection and opens the first non-null link found. If no detector
 * yields one, the display beeps as feedback. Detectors are called with canShowMultipleHyperlinks
 * set to false, and only the first entry of each result is considered.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;

/**
 * Action that opens the first hyperlink found at the current selection.
 * see {@link IvyScriptHyperlinkDetector}
 */
public class OpenReferencedArtifact extends Action {

  private SourceViewer sourceViewer;
  private IHyperlinkDetector[] hyperlinkDetectors;

  public OpenReferencedArtifact(
      SourceViewer sourceViewer,
      IHyperlinkDetector[] hyperlinkDetectors) {
    this.sourceViewer = sourceViewer;
    this.hyperlinkDetectors = hyperlinkDetectors;
    setActionDefinitionId("org.eclipse.jdt.ui.edit.text.java.open.editor");
    setText("Open Referenced Artifact");
  }

  /**
   * The event itself is not used; only the viewer's current selection decides what opens.
   */
  public void runWithEvent(Event event) {
    IHyperlink hyperlink = getHyperlink();
    if (hyperlink != null) {
      hyperlink.open();
    }
    else {
      sourceViewer.getTextWidget().getShell().getDisplay().beep();
    }
  }

  private IHyperlink getHyperlink() {
    // Without any detectors, no link can be found, and the action just beeps.
    if (hyperlinkDetectors == null) {
      return null;
    }

    ISelection selection = sourceViewer.getSelection();
    if (!(selection instanceof ITextSelection)) {
      return null;
    }

    ITextSelection textSelection = (ITextSelection) selection;
    // Offset and length of the selection form the region. IvyScriptHyperlinkDetector uses only its
    // offset.
    Region region = new Region(textSelection.getOffset(), textSelection.getLength());

    // Detector order decides which link wins, and null entries are skipped.
    for (IHyperlinkDetector hyperlinkDetector : hyperlinkDetectors) {
      if (hyperlinkDetector != null) {
        IHyperlink[] hyperlinks = hyperlinkDetector.detectHyperlinks(sourceViewer, region, false);
        if (!ArrayUtils.isEmpty(hyperlinks)) {
          // A null first entry does not end the search; the next detector is asked instead.
          IHyperlink hyperlink = hyperlinks[0];
          if (hyperlink != null) {
            return hyperlink;
          }
        }
      }
    }
    return null;
  }

}
