/*
 * Gives a one-line script editor that has no annotations overview and no scrollbars, with the left
 * ruler and the layout data of the base class. F2 switches to the shared multi-line style.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editorstyle;

import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.OverviewRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Style specifying a single line without scrollbars and annotations overview.
 * Pressing F2 changes to multi-line editor.
 * 
 */
public class IvyScriptEditorSmallSingleMultiLineStyle extends AbstractIvyScriptEditorStyle
{
  IvyScriptEditorSmallSingleMultiLineStyle()
  {
    super(SWT.HORIZONTAL, IIvyScriptEditorStyle.MULTILINE_STYLE);
  }
  
  @Override
  public SourceViewer createSourceViewer(Composite parent, IVerticalRuler leftRuler,
                  OverviewRuler overviewRuler)
  {
    // false hides the annotations overview, and only SWT.MULTI is passed, so no scrollbar flags
    // are set.
    SourceViewer sv = new SourceViewerFixedLines(parent, leftRuler, overviewRuler, false,
                    SourceViewerFixedLines.Lines.ONE, SWT.MULTI);
    
    setupLayoutDataOnSourceViewer(sv);
    return sv;
  }
}
