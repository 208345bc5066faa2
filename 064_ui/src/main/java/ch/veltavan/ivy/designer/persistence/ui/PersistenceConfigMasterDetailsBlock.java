/*
 * Splits the persistence configuration form into the unit table on the master side and a details
 * side, with this class acting as the details page provider. While building content, the forms
 * framework calls createMasterPart, registerPages and createToolBarActions. After that, refresh
 * calls are passed on to the master block.
 */
package ch.veltavan.ivy.designer.persistence.ui;

import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.process.data.persistence.model.Persistence.PersistenceUnit;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;

public class PersistenceConfigMasterDetailsBlock extends MasterDetailsBlock implements IDetailsPageProvider
{
  private PersistenceConfigMasterBlock masterBlock;

  private final IModifyable modifyable;

  public PersistenceConfigMasterDetailsBlock(IModifyable modifyable)
  {
    this.modifyable = modifyable;
  }

  @Override
  protected void createMasterPart(final IManagedForm managedForm, Composite parent)
  {
    // When the parent is a sash, its background is set to the forms toolkit color registered under
    // the title bar background key.
    if (parent instanceof SashForm sash)
    {
      Color color = managedForm.getToolkit().getColors().
      getColor("org.eclipse.ui.forms.TB_BG");
      sash.setBackground(color);
    }
    this.masterBlock = new PersistenceConfigMasterBlock(parent, modifyable, managedForm);
  }

  @Override
  protected void createToolBarActions(IManagedForm managedForm)
  {
  }

  @Override
  protected void registerPages(DetailsPart part)
  {
    part.setPageProvider(this);
  }

  /**
   * The key is ignored: each call builds a new PersistenceUnitDetailsBlock that shares this
   * block's modifyable.
   */
  @Override
  public IDetailsPage getPage(Object key)
  {
    return new PersistenceUnitDetailsBlock(modifyable);
  }

  @Override
  public Object getPageKey(Object object)
  {
    return null;
  }

  /**
   * Works only after createMasterPart has created the master block.
   */
  void refresh(PersistenceUnit changedUnit)
  {
    masterBlock.refresh(changedUnit);
  }
}
