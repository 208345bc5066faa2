/*
 * Lays out the required-projects master/details block: a master section listing specifications,
 * and a details area whose pages come from this provider. Selection changes in the master's table
 * are fired again through the managed form, so the other form parts, the details part among them,
 * see the new selection.
 */
package ch.veltavan.ivy.designer.library.ui.editor.required;

import ch.veltavan.ivy.designer.ui.editor.IModifyable;

import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;

public class RequiredProjectsMasterDetailsBlock extends MasterDetailsBlock implements IDetailsPageProvider {

  private final IModifyable modifiable;
  private RequiredProjectsMasterPart masterPart;

  public RequiredProjectsMasterDetailsBlock(IModifyable _modifyable) {
    this.modifiable = _modifyable;
  }

  @Override
  protected void createMasterPart(final IManagedForm managedForm, Composite parent) {

    // Tints the sash with the forms toolbar background colour only when the parent is a SashForm.
    if (parent instanceof SashForm) {
      Color color = managedForm.getToolkit().getColors().getColor("org.eclipse.ui.forms.TB_BG");
      SashForm sash = (SashForm) parent;
      sash.setBackground(color);
    }

    masterPart = new RequiredProjectsMasterPart(modifiable, parent, managedForm.getToolkit());
    managedForm.addPart(masterPart);
    parent.pack();

    masterPart.addSelectionChangedListener(this::librarySelectionChanged);
  }

  @Override
  protected void createToolBarActions(IManagedForm managedForm) {}

  @Override
  protected void registerPages(DetailsPart part) {
    part.setPageProvider(this);
  }

  @Override
  public IDetailsPage getPage(Object key) {
    // Every call creates a new detail page; the key is not used.
    return new RequiredProjectDetailPart(modifiable);
  }

  @Override
  public Object getPageKey(Object object) {
    return null;
  }

  protected void librarySelectionChanged(SelectionChangedEvent event) {
    // fireSelectionChanged notifies every part of the managed form, with the master part as the
    // source.
    masterPart.getManagedForm().fireSelectionChanged(masterPart, event.getSelection());
  }
}
