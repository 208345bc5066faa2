/*
 * Form editor for a project's persistence configuration, whose data model comes from the provider
 * named by getProvider and is cast to IProcessDataPersistenceConfig. addPages creates one form
 * page. doRefresh forwards change hints to that page, and isDirty combines the superclass state
 * with the page's own. The page reference is held while the editor lives and is cleared in
 * dispose.
 */
package ch.veltavan.ivy.designer.persistence.ui;

import ch.veltavan.ivy.designer.ui.editor.AbstractResourceDataModelFormEditor;
import ch.veltavan.ivy.process.data.persistence.datamodel.IProcessDataPersistenceConfig;
import ch.veltavan.ivy.process.data.persistence.datamodel.IProcessDataPersistenceConfigManager;
import ch.veltavan.ivy.process.data.persistence.model.Persistence.PersistenceUnit;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

public class PersistenceConfigEditor extends AbstractResourceDataModelFormEditor
{
  public static final String EDITOR_ID = "ch.veltavan.process.data.persistence.ui.editors.XMLEditor";

  private GeneralPersistenceConfigFormPage persistenceConfigFormPage;

  @Override
  protected void addPages()
  {
    try
    {
      this.persistenceConfigFormPage = new GeneralPersistenceConfigFormPage(this);
      addPage(persistenceConfigFormPage);
    }
    catch (PartInitException ex)
    {
      // A failure to add the page is reported in a bug dialog instead of being thrown on.
      SwtCommonDialogs.openBugDialog(getSite().getShell(),
              "Could not initialize the user editor", ex);
    }
  }

  /**
   * The cast holds only because getProvider names the persistence config manager; the form page
   * uses this value as its managed form input.
   */
  IProcessDataPersistenceConfig getPersistenceConfig()
  {
    return (IProcessDataPersistenceConfig) getDataModel();
  }

  @Override
  public void doRefresh(Object hint)
  {
    if (persistenceConfigFormPage != null)
    {
      // A PersistenceUnit hint refreshes just that unit's row; any other hint, including null,
      // refreshes the whole table.
      if (hint instanceof PersistenceUnit persitenceUnit)
      {
        persistenceConfigFormPage.refresh(persitenceUnit);
      }
      else
      {
        persistenceConfigFormPage.refresh(null);
      }
    }
  }

  @Override
  public Class<? extends IResourceDataModelProvider<?, ?>> getProvider()
  {
    return IProcessDataPersistenceConfigManager.class;
  }

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException
  {
    super.init(site, input);
    // Runs after super.init so the editor input is already set.
    setProjectNameAsEditorTitle();
  }

  @Override
  public boolean isDirty()
  {
    if (super.isDirty())
    {
      return true;
    }
    if (persistenceConfigFormPage != null && persistenceConfigFormPage.isDirty())
    {
      return true;
    }
    return false;
  }

  @Override
  public void dispose()
  {
    // Clearing the page reference first makes any later doRefresh or isDirty call skip the page.
    this.persistenceConfigFormPage = null;
    super.dispose();
  }
}
