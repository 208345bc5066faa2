// Stand-in for the Eclipse graphical editing framework (GEF) (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.gef.ui.parts;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.part.EditorPart;

/**
 * An editor part whose content is shown by a graphical viewer, with an edit domain. Subclasses
 * create the viewer in createGraphicalViewer. It keeps no command stack, so it is never dirty by
 * itself; saving is left to the subclasses.
 */
public abstract class GraphicalEditor extends EditorPart
{
  private DefaultEditDomain editDomain;
  private GraphicalViewer graphicalViewer;

  @Override
  public void init(IEditorSite site, IEditorInput input)
  {
    setSite(site);
    setInput(input);
  }

  @Override
  public void createPartControl(Composite parent)
  {
    createGraphicalViewer(parent);
  }

  /** creates the viewer's control in the parent */
  protected abstract void createGraphicalViewer(Composite parent);

  protected GraphicalViewer getGraphicalViewer()
  {
    return graphicalViewer;
  }

  protected void setGraphicalViewer(GraphicalViewer viewer)
  {
    this.graphicalViewer = viewer;
  }

  protected DefaultEditDomain getEditDomain()
  {
    return editDomain;
  }

  protected void setEditDomain(DefaultEditDomain editDomain)
  {
    this.editDomain = editDomain;
  }

  @Override
  public void setFocus()
  {
    Control control = graphicalViewer == null ? null : graphicalViewer.getControl();
    if (control != null && !control.isDisposed())
    {
      control.setFocus();
    }
  }

  @Override
  public boolean isDirty()
  {
    return false;
  }

  @Override
  public void doSave(IProgressMonitor monitor)
  {
  }

  @Override
  public void doSaveAs()
  {
  }

  @Override
  public boolean isSaveAsAllowed()
  {
    return false;
  }
}
