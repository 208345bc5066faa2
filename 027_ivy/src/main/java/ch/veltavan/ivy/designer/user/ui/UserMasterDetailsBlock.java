/*
 * Assembles the users master/details page. createMasterPart, called while MasterDetailsBlock
 * builds its content, gives the sash a toolbar background colour and creates the UserMasterBlock.
 * registerPages makes this object the details part's page provider, and getPage returns a new
 * UserDetailsBlock sharing the same IModifyable. refresh forwards to the master block, so it needs
 * createMasterPart to have run first.
 */
package ch.veltavan.ivy.designer.user.ui;

import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.user.IUser;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;

/**
 * Master/Details block for the users. It also acts as the page provider for the details part.
 */
public class UserMasterDetailsBlock extends MasterDetailsBlock implements IDetailsPageProvider {

  private UserMasterBlock masterBlock;

  private final IModifyable modifyable;

  public UserMasterDetailsBlock(IModifyable modifyable) {
    this.modifyable = modifyable;
  }

  @Override
  protected void createMasterPart(final IManagedForm managedForm, Composite parent) {
    // The colour is applied only when the parent is a SashForm; otherwise the default background
    // stays.
    if (parent instanceof SashForm) {
      SashForm sash = (SashForm) parent;
      Color color = managedForm.getToolkit().getColors().getColor("org.eclipse.ui.forms.TB_BG");
      sash.setBackground(color);
    }
    masterBlock = new UserMasterBlock(parent, modifyable, managedForm);
  }

  @Override
  protected void createToolBarActions(IManagedForm managedForm) {
  }

  @Override
  protected void registerPages(DetailsPart detailsPart) {
    detailsPart.setPageProvider(this);
  }

  /**
   * Ignores the key and builds a fresh UserDetailsBlock on each call, passing the editor's
   * modifyable along.
   */
  @Override
  public IDetailsPage getPage(Object key) {
    return new UserDetailsBlock(modifyable);
  }

  @Override
  public Object getPageKey(Object object) {
    return null;
  }

  void refresh(IUser changedUser) {
    masterBlock.refresh(changedUser);
  }
}
