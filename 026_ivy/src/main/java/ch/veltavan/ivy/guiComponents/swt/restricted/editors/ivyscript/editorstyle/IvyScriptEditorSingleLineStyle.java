package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editorstyle;

import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.OverviewRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Style specifying a single line without scrollbars.
 * Pressing F2 changes to multi-line editor.
 * 
 */
public class IvyScriptEditorSingleLineStyle extends AbstractIvyScriptEditorStyle
{
  IvyScriptEditorSingleLineStyle()
  {
    // Each instance gets its own wrapping F2 style, rather than the shared MULTILINE_STYLE.
    super(SWT.HORIZONTAL, new IvyScriptEditorF2SingleLineStyle());
  }

  @Override
  public SourceViewer createSourceViewer(Composite parent, IVerticalRuler leftRuler,
          OverviewRuler overviewRuler)
  {
    // no annotations overview, 1 line fixed size
    SourceViewer sv = new SourceViewerFixedLines(parent, leftRuler, overviewRuler, false,
            SourceViewerFixedLines.Lines.ONE, SWT.MULTI);
    // Left, top and right margins of 2 pixels and no bottom margin keep the one line fitted to the
    // fixed height.
    sv.getTextWidget().setMargins(2, 2, 2, 0);

    setupLayoutDataOnSourceViewer(sv);
    return sv;
  }

  /**
   * Variant of above, which only is allowing multiline.
   */
  private static class IvyScriptEditorF2SingleLineStyle extends AbstractIvyScriptEditorStyle
  {
    private IvyScriptEditorF2SingleLineStyle()
    {
      // Passing null and then setting itself keeps this style when F2 is pressed again.
      super(SWT.VERTICAL, null);
      setStyleOnF2(this);
    }

    /**
     * Wrapping SourceViewer with a vertical scrollbar.
     */
    @Override
    public SourceViewer createSourceViewer(Composite parent, IVerticalRuler leftRuler,
            OverviewRuler overviewRuler)
    {
      // modules separated into left ruler, source viewer core and overview
      // ruler

      SourceViewer sourceViewer = new SourceViewer(parent, leftRuler, overviewRuler, true, SWT.WRAP
              | SWT.V_SCROLL);
      // SWT.WRAP with only a vertical scrollbar means long lines wrap instead of scrolling
      // sideways.
      setupLayoutDataOnSourceViewer(sourceViewer);
      return sourceViewer;

    }
  }
}
