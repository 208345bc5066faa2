/*
 * Base for the controls shown in the inline editor: each subclass builds its widget in
 * createControl, using the composite as parent and for cell context.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree.inlineeditor;

import org.eclipse.swt.widgets.Control;

public abstract class CoInlineEditorItem
{

  private final CoInlineEditorComposite composite;

  public CoInlineEditorItem(CoInlineEditorComposite composite)
  {
    this.composite = composite;
  }
  
  public abstract Control getControl();
  
  public abstract void createControl();
  
  protected CoInlineEditorComposite getComposite()
  {
    return composite;
  }
  
}
