package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editorstyle;

import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.SharedTextColors;

import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.OverviewRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.VerticalRuler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Style-object describing the multi-line script editor with scrollbars.
 * Pressing F2 keeps this style.
 * 
 */
public class IvyScriptEditorMultiLineStyle extends AbstractIvyScriptEditorStyle
{
  IvyScriptEditorMultiLineStyle()
  {
    // The F2 target is set after super because "this" cannot be passed to the super constructor
    // call. F2 keeps this same style.
    super(SWT.VERTICAL, null);
    setStyleOnF2(this);
  }

  /**
   * Multi-line SourceViewer with scrollbars shown only when needed.
   */
  @Override
  public SourceViewer createSourceViewer(Composite parent, IVerticalRuler leftRuler,
          OverviewRuler overviewRuler)
  {
    SourceViewer sourceViewer = new SourceViewer(parent, leftRuler, overviewRuler, true, SWT.MULTI
            | SWT.H_SCROLL | SWT.V_SCROLL);
    // Scrollbars appear only when the content overflows.
    sourceViewer.getTextWidget().setAlwaysShowScrollBars(false);
    setupLayoutDataOnSourceViewer(sourceViewer);
    return sourceViewer;

  }

  /**
   * Plain vertical ruler instead of a composite ruler.
   */
  @Override
  public IVerticalRuler createLeftRuler(AnnotationModel model, SharedTextColors colors)
  {
    // Uses a plain VerticalRuler bound to the model, in place of the base CompositeRuler.
    VerticalRuler leftRuler = new VerticalRuler(SWT.NONE);
    leftRuler.setModel(model);
    return leftRuler;
  }

}
