// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

/** A dialog window, modal or not, owned by a window. */
public class ULCDialog extends ULCWindow
{
  private static final long serialVersionUID = 1L;

  private boolean modal;

  public ULCDialog()
  {
    this(null, null, false);
  }

  public ULCDialog(ULCWindow owner)
  {
    this(owner, null, false);
  }

  public ULCDialog(ULCWindow owner, String title)
  {
    this(owner, title, false);
  }

  public ULCDialog(ULCWindow owner, String title, boolean modal)
  {
    super(owner, title);
    this.modal = modal;
  }

  public boolean isModal()
  {
    return modal;
  }

  public void setModal(boolean modal)
  {
    boolean old = this.modal;
    this.modal = modal;
    setStateUI("modal", old, modal);
  }
}
