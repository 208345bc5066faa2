/*
 * Master-details layout for the database editor. The master side is a DatabaseMasterPart, and this
 * block serves as its own details page provider. Every details page it builds shares the master
 * part's icon factory and connection tester. The master part therefore has to be created before
 * any page is requested.
 */
package ch.veltavan.ivy.designer.database;

import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.project.model.Project;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;

public class DatabaseMasterDetailsBlock extends MasterDetailsBlock implements IDetailsPageProvider
{
  private final IModifyable modifyable;
  private DatabaseMasterPart masterPart;
  private final Project project;

  public DatabaseMasterDetailsBlock(IModifyable editor, Project project)
  {
    this.modifyable = editor;
    this.project = project;
  }

  @Override
  protected void createMasterPart(final IManagedForm managedForm, final Composite parent)
  {
    // The sash gets the form toolbar background colour only when the parent is a SashForm.
    if (parent instanceof SashForm)
    {
      SashForm sash = (SashForm) parent;
      Color color = managedForm.getToolkit().getColors().getColor(IFormColors.TB_BG);
      sash.setBackground(color);
    }

    // Registered with the managed form so it takes part in the form's input and refresh cycle.
    this.masterPart = new DatabaseMasterPart(this.modifyable, this.project, parent, managedForm.getToolkit());
    managedForm.addPart(this.masterPart);
    parent.addHelpListener(e -> DesignerHelp.configDatabase());
  }

  @Override
  protected void registerPages(DetailsPart part)
  {
    part.setPageProvider(this);
  }

  @Override
  protected void createToolBarActions(IManagedForm managedForm)
  {}

  @Override
  public Object getPageKey(Object object)
  {
    // Gives the same null key for every selected object.
    return null;
  }

  @Override
  public IDetailsPage getPage(Object key)
  {
    // Builds a new details page on each call; sharing the master's connection tester keeps its
    // test states consistent with the master list.
    return new DatabaseConfigDetailsPage(this.modifyable, this.project, masterPart.getIconFactory(),
            masterPart.getConnectionTester());
  }
}
