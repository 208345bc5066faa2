/*
 * Supplies JFace DefaultInformationControl popups with empty status-field text for a given shell.
 * The constructor creates one such control for its parent and disposes of it right away.
 */
package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.contentassist;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.swt.widgets.Shell;

public class IvyScriptInformationControlCreator implements IInformationControlCreator
{

  public IvyScriptInformationControlCreator(Shell parent)
  {
    createInformationControl(parent).dispose();
  }

  @Override
  public IInformationControl createInformationControl(Shell parent)
  {
    return new DefaultInformationControl(parent, "");
  }

}
