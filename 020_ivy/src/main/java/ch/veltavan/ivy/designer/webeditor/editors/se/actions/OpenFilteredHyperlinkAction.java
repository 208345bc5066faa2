/*
 * An open-hyperlink action that handles detectors the same way as the source editor's viewer. A
 * non-null detector array is reversed in place and wrapped by FilteredHyperlinkDetector before the
 * superclass receives it, and null passes through unchanged.
 */
package ch.veltavan.ivy.designer.webeditor.editors.se.actions;

import ch.veltavan.ivy.designer.webeditor.editors.se.hyperlinkdetector.FilteredHyperlinkDetector;

import java.util.ResourceBundle;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.wst.sse.ui.internal.hyperlink.OpenHyperlinkAction;

public class OpenFilteredHyperlinkAction extends OpenHyperlinkAction {

    public OpenFilteredHyperlinkAction(ResourceBundle bundle, String prefix, ITextEditor editor, ITextViewer sourceViewer) {
        super(bundle, prefix, editor, sourceViewer);
    }

    @Override
    public void setHyperlinkDetectors(IHyperlinkDetector[] hyperlinkDetectors) {
        if (hyperlinkDetectors != null)
        {
          // For example [A, B] reaches wrap as [B, A], and the caller's array stays reversed
          // afterwards.
          ArrayUtils.reverse(hyperlinkDetectors);
          super.setHyperlinkDetectors(FilteredHyperlinkDetector.wrap(hyperlinkDetectors));
        }
        else
        {
          super.setHyperlinkDetectors(hyperlinkDetectors);
        }
    }
}
