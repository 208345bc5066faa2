// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

/** Client half of a dialog; the first argument of the server is the owner window. */
public class UIDialog extends UIWindow
{
  /** the swing dialog of a client dialog */
  public static class BasicDialog extends JDialog
  {
    private static final long serialVersionUID = 1L;

    public BasicDialog(Window owner)
    {
      super(owner);
      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    }

    /** the dialog of the given client dialog, owned by the given window */
    public BasicDialog(UIDialog uiDialog, Window owner)
    {
      this(owner);
    }

    /** the dialog of the given client dialog without owner window */
    public BasicDialog(UIDialog uiDialog)
    {
      this((Window) null);
    }
  }

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new BasicDialog(getBasicParentWindow(arguments));
  }

  /** the owner window given by the server, or null */
  protected Window getBasicParentWindow(Object[] arguments)
  {
    if (arguments.length > 0 && arguments[0] instanceof UIWindow owner)
    {
      return owner.getBasicWindow();
    }
    return null;
  }

  public JDialog getBasicDialog()
  {
    return (JDialog) getBasicObject();
  }

  public void setModal(boolean modal)
  {
    getBasicDialog().setModal(modal);
  }

  public void setTitle(String title)
  {
    getBasicDialog().setTitle(title);
  }
}
