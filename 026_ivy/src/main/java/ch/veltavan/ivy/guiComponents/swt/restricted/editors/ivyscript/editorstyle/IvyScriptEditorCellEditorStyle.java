/*
 * Lays out the script editor for use as a table cell editor: a one-line viewer with a vertical
 * scrollbar, a fixed preferred width and an area without a border. F2 switches to the shared
 * multi-line style.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editorstyle;

import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.OverviewRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Style-object describing the script editor used as a cell editor.
 * Single line with a vertical scrollbar.
 * 
 */
public class IvyScriptEditorCellEditorStyle extends AbstractIvyScriptEditorStyle
{
  IvyScriptEditorCellEditorStyle()
  {
    // The F2 target is read when this constructor runs. MULTILINE_STYLE is declared before
    // CELLEDITOR_STYLE in the interface, so it is already set when CELLEDITOR_STYLE is created.
    super(SWT.HORIZONTAL, IIvyScriptEditorStyle.MULTILINE_STYLE);
  }

  /**
   * Single line SourceViewer with a vertical scrollbar.
   */
  @Override
  public SourceViewer createSourceViewer(Composite parent, IVerticalRuler leftRuler,
          OverviewRuler overviewRuler)
  {
    // Shows the annotations overview, sizes the viewer to one line through SourceViewerFixedLines,
    // and lets SWT.MULTI text scroll vertically.
    SourceViewer sv = new SourceViewerFixedLines(parent, leftRuler, overviewRuler, true,
            SourceViewerFixedLines.Lines.ONE, SWT.MULTI | SWT.V_SCROLL);
    setupLayoutDataOnSourceViewer(sv);
    return sv;
  }

  @Override
  protected void setupLayoutDataOnSourceViewer(SourceViewer sourceViewer)
  {
    GridData d = new GridData(SWT.FILL, SWT.FILL, true, true);
    d.heightHint = this.editorHeight;
    // A fixed width of 250 pixels keeps the cell from growing or shrinking as the script text
    // changes.
    d.widthHint = 250;
    sourceViewer.getControl().setLayoutData(d);
  }

  @Override
  public Composite createEditorArea(Composite parent)
  {
    GridLayout layout = new GridLayout();
    layout.numColumns = 1;
    GridData gridData = new GridData();
    gridData.horizontalAlignment = GridData.FILL;
    gridData.verticalAlignment = GridData.FILL;
    gridData.grabExcessHorizontalSpace = true;
    gridData.grabExcessVerticalSpace = true;
    gridData.heightHint = editorHeight;
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.verticalSpacing = 0;
    layout.horizontalSpacing = 0;
    // Uses SWT.NONE rather than the base class's SWT.BORDER, since the cell supplies its own
    // frame.
    Composite borderProvider = new Composite(parent, SWT.NONE);
    borderProvider.setLayout(layout);
    borderProvider.setLayoutData(gridData);
    return borderProvider;
  }

}
