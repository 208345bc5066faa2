/*
 * Holds the layout parts shared by all script editor styles: the bordered editor area, the
 * two-column toolbar area, the fill layout data on the source viewer and a default composite left
 * ruler. Subclasses supply createSourceViewer and may override these parts. Each style carries a
 * toolbar style constant and a style to switch to on F2, which may be null, another style or the
 * style itself.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editorstyle;

import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.SharedTextColors;

import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Manages the layout aspects of the editor component.
 * 
 */
public abstract class AbstractIvyScriptEditorStyle implements IIvyScriptEditorStyle
{
  /**
   * Used as the height hint of the viewer and, in the cell editor style, of its area; the value -1
   * equals SWT.DEFAULT, so the preferred height comes from the content.
   */
  protected int editorHeight = -1;
  protected final int toolbarStyle;
  /**
   * Not final, because multi-line styles can only point to themselves after super() returns, by
   * calling setStyleOnF2(this).
   */
  protected IIvyScriptEditorStyle styleOnF2;

  /**
   * @param toolbarStyle
   *          style of the editor toolbar
   * @param styleOnF2
   *          Variant of this style to show when F2 is pressed
   */
  public AbstractIvyScriptEditorStyle(int toolbarStyle, IIvyScriptEditorStyle styleOnF2)
  {
    this.styleOnF2 = styleOnF2;
    this.toolbarStyle = toolbarStyle;
  }

  /**
   * Create a composite containing the editor.
   */
  @Override
  public Composite createEditorArea(Composite parent)
  {
    // One column with all margins and spacing set to zero, so the SWT.BORDER frame sits directly
    // around the editor without a gap.
    GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
    Composite borderProvider = new Composite(parent, SWT.BORDER);
    GridLayout layout = new GridLayout(1, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.verticalSpacing = 0;
    layout.horizontalSpacing = 0;
    borderProvider.setLayout(layout);
    borderProvider.setLayoutData(layoutData);
    return borderProvider;
  }

  /**
   * Create a composite containing the editor toolbar.
   */
  @Override
  public Composite createEditorToolbarArea(Composite parent)
  {
    GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
    Composite provider = new Composite(parent, SWT.NONE);
    // Two columns with no border and no spacing, so the editor and the toolbar lie side by side
    // and touch.
    GridLayout layout = new GridLayout(2, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.verticalSpacing = 0;
    layout.horizontalSpacing = 0;
    provider.setLayout(layout);
    provider.setLayoutData(layoutData);
    return provider;
  }

  @Override
  public int getToolbarstyle()
  {
    return toolbarStyle;
  }

  @Override
  public void setStyleOnF2(IIvyScriptEditorStyle style)
  {
    this.styleOnF2 = style;
  }

  @Override
  public IIvyScriptEditorStyle getStyleOnF2()
  {
    return this.styleOnF2;
  }

  /**
   * Fills and grabs the space in both directions; only the height hint is taken from editorHeight.
   */
  protected void setupLayoutDataOnSourceViewer(SourceViewer sourceViewer)
  {
    GridData d = new GridData(SWT.FILL, SWT.FILL, true, true);
    d.heightHint = this.editorHeight;
    sourceViewer.getControl().setLayoutData(d);
  }

  /**
   * Default implementation creating a CompositeRuler.
   */
  @Override
  public IVerticalRuler createLeftRuler(AnnotationModel model, SharedTextColors colors)
  {
    // The colors argument is not used here; the ruler only gets the annotation model.
    CompositeRuler leftRuler = new CompositeRuler();
    leftRuler.setModel(model);
    return leftRuler;
  }

}
