/*
 * Form editor for the database configuration resource. Its single DatabaseFormPage gets the data
 * model from the IDatabaseConfigurationManager provider. The editor refreshes that page when the
 * model changes and drops it on dispose.
 */
package ch.veltavan.ivy.designer.database;

import ch.veltavan.ivy.database.IDatabaseConfigurationContainer;
import ch.veltavan.ivy.database.IDatabaseConfigurationManager;
import ch.veltavan.ivy.designer.ui.editor.AbstractResourceDataModelFormEditor;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

public class DatabaseEditor extends AbstractResourceDataModelFormEditor
{
  /**
   * The same id is given to DatabaseEditorAssociationOverride, which limits where this editor is
   * offered.
   */
  static final String EDITOR_ID = "ch.veltavan.ivy.designer.database.DatabaseEditor";
  private DatabaseFormPage page;

  @Override
  protected void addPages()
  {
    try
    {
      page = new DatabaseFormPage(this);
      addPage(page);
    }
    catch (PartInitException ex)
    {
      // If the page cannot be created, a dialog is shown and the editor has no page; doRefresh
      // guards against that.
      SwtCommonDialogs.openBugDialog(getSite().getShell(), "Could not initialize the Editor", ex);
    }
  }

  IDatabaseConfigurationContainer getExternalDatabaseConfigurations()
  {
    // The cast relies on the data model from this provider being a configuration container.
    return (IDatabaseConfigurationContainer) getDataModel();
  }

  @Override
  public void doRefresh(Object hint)
  {
    if (page != null)
    {
      page.refresh();
    }
  }

  @Override
  public Class<? extends IResourceDataModelProvider<?, ?>> getProvider()
  {
    return IDatabaseConfigurationManager.class;
  }

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException
  {
    super.init(site, input);
    // Called after super.init so the editor input is already set.
    setProjectNameAsEditorTitle();
  }

  @Override
  public void dispose()
  {
    // Cleared so that a refresh arriving after disposal does nothing.
    page = null;
    super.dispose();
  }

}
