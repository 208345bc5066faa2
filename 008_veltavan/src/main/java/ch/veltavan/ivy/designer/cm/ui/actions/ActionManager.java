/*
 * Holds the content objects that actions work on and the shell for their dialogs; a subclass fills
 * the target list from a selection and actions read it back through these accessors.
 */
package ch.veltavan.ivy.designer.cm.ui.actions;

import ch.veltavan.ivy.cm.ContentObject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public abstract class ActionManager
{
  private List<ContentObject> fTargetObjects = new ArrayList<ContentObject>();
  private final Shell fShell;
  
  public ActionManager(Shell shell)
  {
    fShell = shell;
  }

  /**
   * Falls back to the active workbench window's shell when none was given at construction.
   */
  public Shell getShell() {
    if (fShell != null)
    {
      return fShell;
    }
    return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
  }
  
  public ContentObject getTargetObject()
  {
    return fTargetObjects.isEmpty() ? null : fTargetObjects.get(0);
  }
  
  /**
   * Replaces only the first target and keeps the rest; an empty list gets it added.
   */
  public void setTargetObject(ContentObject targetObject)
  {
    if (fTargetObjects.isEmpty())
    {
      fTargetObjects.add(targetObject);
    }
    else
    {
      fTargetObjects.set(0, targetObject);
    }
  }
  
  public List<ContentObject> getTargetObjects()
  {
    return fTargetObjects;
  }

  public void setTargetObjects(List<ContentObject> targetObjects)
  {
    fTargetObjects = targetObjects;
  }
  
  public boolean isRoot(ContentObject co)
  {
    return co.isRoot();
  }
}
