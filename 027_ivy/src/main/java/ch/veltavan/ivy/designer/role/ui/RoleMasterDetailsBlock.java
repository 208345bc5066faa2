/*
 * Combines the role tree, as master part, with a details part in a master-details form.
 * registerPages installs this object as the page provider: getPageKey gives null for any object,
 * and getPage builds a new RoleConfigDetailPage sharing the same modifyable. Both refresh methods
 * forward to the master section, which exists only after createMasterPart has run.
 */
package ch.veltavan.ivy.designer.role.ui;

import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.role.DisplayRole;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;

/**
 * Master details block for configuring 'roles.xml' files for the
 * role based authentication
 */ 
@SuppressWarnings("restriction")
public class RoleMasterDetailsBlock extends MasterDetailsBlock implements IDetailsPageProvider
{
  private final IModifyable modifyable;
  private RoleMasterBlock masterSection;
  
  public RoleMasterDetailsBlock(IModifyable _modifyable)
  {
    this.modifyable = _modifyable;
  }
    
  @Override
  protected void createMasterPart(final IManagedForm managedForm, Composite parent)
  {
    if (parent instanceof SashForm)
    {
      SashForm sash = (SashForm) parent;
      // The sash background takes the form toolkit's title bar color.
      Color color = managedForm.getToolkit().getColors().getColor(IFormColors.TB_BG);
      sash.setBackground(color);
    }
    // The master block is kept in a field so that the refresh methods can reach it.
    masterSection = new RoleMasterBlock(parent, modifyable, managedForm);
  }
   
  @Override
  protected void createToolBarActions(IManagedForm managedForm)
  {}
  
  @Override
  protected void registerPages(DetailsPart _detailsPart)
  {
    _detailsPart.setPageProvider(this);
  }
  
  @Override
  public IDetailsPage getPage(Object key)
  {
    return new RoleConfigDetailPage(modifyable);
  }

  @Override
  public Object getPageKey(Object object)
  {
    // Every selected object maps to the same null key.
    return null;
  }

  /**
   * Refresh the content
   */
  protected void refresh()
  {
    // Re-reads the form input and rebuilds the whole tree; this must not run before
    // createMasterPart, which sets masterSection.
    masterSection.refreshRoleTree();

  }

  protected void refresh(DisplayRole element)
  {
    // Refreshes only the given element and its subtree, with labels.
    masterSection.refreshRoleTreeElement(element);
  }  
}
