package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editorstyle;

import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.OverviewRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Style specifying a fixed amount of lines (see LINES).
 * The control style is multiline with a vertical scrollbar and a border.
 * Pressing F2 changes to multi-line editor.
 * 
 */
public class IvyScriptEditorSmallMultiLineStyle extends AbstractIvyScriptEditorStyle
{
  /**
   * The fixed height in lines that is handed to SourceViewerFixedLines.
   */
  private static int LINES = 2;

  IvyScriptEditorSmallMultiLineStyle()
  {
    // Horizontal toolbar. F2 switches to the shared multi-line style.
    super(SWT.HORIZONTAL, IIvyScriptEditorStyle.MULTILINE_STYLE);
  }

  @Override
  public SourceViewer createSourceViewer(Composite parent, IVerticalRuler leftRuler,
          OverviewRuler overviewRuler)
  {
    // Unlike the other fixed-line styles, this viewer has its own border and keeps the annotations
    // overview.
    SourceViewer sv = new SourceViewerFixedLines(parent, leftRuler, overviewRuler, true, LINES,
            SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);

    sv.getTextWidget().setMargins(2, 2, 2, 0);

    setupLayoutDataOnSourceViewer(sv);
    return sv;
  }
}
