/*
 * Turns the data class page into an entity class page: the name section is replaced by an entity
 * name field and a table name field, and getDataClassName returns the entity name so that the
 * inherited validator checks it. Its verify checks the table name first and moves on to the data
 * class checks only when that passes.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.wizard;

import ch.veltavan.checking.FormatCheckMessage;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.designer.ui.wizard.IvyWizardHelper;
import ch.veltavan.ivy.designer.util.DesignerHelp;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class NewIvyEntityClassWizardPage extends NewIvyDataClassWizardPage
{
  private Text entityClassNameText;
  private Text entityDatabaseTableNameText;

  public NewIvyEntityClassWizardPage(ISelection selection)
  {
    super("wizardPage entityclass",
          "Entity Class",
          "This wizard creates a new Enity Class.",
          "wizard_new_ecgreen.png",
          selection);
  }
  
  @Override
  protected void createClassNameSection(Composite container)
  {
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    IvyWizardHelper.createLabel(container, "&Entity Class Name:");
    entityClassNameText = IvyWizardHelper.createTextField(container, SWT.SINGLE | SWT.BORDER, gd, null);
    entityClassNameText.setFocus();
    entityClassNameText.addModifyListener(e -> verify());

    IvyWizardHelper.createLabel(container, "Entity &DB Table Name:");
    entityDatabaseTableNameText = IvyWizardHelper.createTextField(container, SWT.SINGLE | SWT.BORDER, new GridData(GridData.FILL_HORIZONTAL), null);
    entityDatabaseTableNameText.addModifyListener(e -> verify());
    
    // This is registered on the container; the inherited createControl also registers the data
    // class help on the parent.
    container.addHelpListener(e -> DesignerHelp.newEntityClassWizard());     
  }
  
  @Override
  public String getDataClassName()
  {
      return getEntityClassName();
  }

  public String getEntityClassName()
  {
    return entityClassNameText.getText();
  }

  public String getEntityDatabaseTableName()
  {
    return entityDatabaseTableNameText.getText();
  }

  @Override
  protected void verify()
  {
    String tableName = getEntityDatabaseTableName();
    if (!StringUtils.isEmpty(tableName))
    {
      // The table name is checked with the data class name format rules; an empty table name skips
      // this check.
      FormatCheckMessage result = CommonFormats.DATACLASS_NAME.getValidationMessage(tableName);
      if (result.isError())
      {
        setMessage("Table Name: " + result.toString(), WizardPage.ERROR);
        setPageComplete(false);
        // Returning before super.verify means the data class checks do not run, and the page stays
        // incomplete until the table name passes.
        return;
      }
    }
    super.verify();
  }
}
