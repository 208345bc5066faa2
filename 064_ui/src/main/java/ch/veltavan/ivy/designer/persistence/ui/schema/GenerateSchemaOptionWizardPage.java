/*
 * First page of the schema-generation wizard: it shows the data source name from the shared
 * GenerationConfig as disabled text and offers each GenerationType by name in a read-only combo. A
 * combo change is written straight into the config by modifyText, and the wizard's generation step
 * later reads the type from there. Validation on this page always reports OK.
 */
package ch.veltavan.ivy.designer.persistence.ui.schema;

import ch.veltavan.ivy.designer.persistence.ui.schema.GenerateSchemaWizard.GenerationConfig;
import ch.veltavan.ivy.designer.persistence.ui.schema.GenerateSchemaWizard.GenerationType;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.swt.wizard.IvyWizardPage;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class GenerateSchemaOptionWizardPage extends IvyWizardPage implements ModifyListener
{
  private final GenerationConfig generationConfig;
  private Combo generationTypeCombo;

  public GenerateSchemaOptionWizardPage(String title, String description, GenerationConfig generationConfig)
  {
    super("generate schema option page", title,
        description, OK_STATUS);
    this.generationConfig = generationConfig;
  }

  public void createControl(Composite parent) {
    Composite container = new Composite(parent, SWT.NULL);
    GridLayout layout = new GridLayout();
    container.setLayout(layout);
    // The column count is set after setLayout, which still takes effect because GridLayout reads
    // it when it lays out; each row holds one label and one control.
    layout.numColumns = 2;
    layout.verticalSpacing = 9;

    createDataSourceControl(container);
    createGenerationTypeControl(container);

    setControl(container);
    setPageComplete(false);
    parent.addHelpListener(e -> DesignerHelp.persistenceGenerateSchema());
  }

  private void createDataSourceControl(Composite parent)
  {
    Label label = new Label(parent, SWT.NULL);
    label.setText("&Data source:");
    
    Text dataSource = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
    // The data source is only displayed and cannot be changed on this page.
    dataSource.setEnabled(false);
    dataSource.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    dataSource.setText(generationConfig.getDataSourceName());
  }

  private void createGenerationTypeControl(Composite parent)
  {
    Label label = new Label(parent, SWT.NULL);
    label.setText("&Type:");
    
    generationTypeCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
    // The page itself is the listener, so every change of the selection goes through modifyText.
    generationTypeCombo.addModifyListener(this);
    generationTypeCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    for (GenerationType type : GenerationType.values())
    {
      // Items follow enum declaration order, so index 0 is UPDATE.
      generationTypeCombo.add(type.getName());
    }
    // The first type is shown as the default; the config only receives a type through modifyText.
    generationTypeCombo.select(0);
  }

  /**
   * @see IvyWizardPage#validateInternal()
   */
  @Override
  protected Status validateInternal()
  {
    return OK_STATUS;
  }

  private GenerationType getGenerationType()
  {
    // The shown text is mapped back to the constant whose name matches; blank or unmatched text
    // yields null, which is then stored in the config as the type.
    String typeName = generationTypeCombo.getText();
    if (StringUtils.isNotBlank(typeName))
    {
      for (GenerationType type : GenerationType.values())
      {
        if (typeName.equals(type.getName()))
        {
          return type;
        }
      }
      return null;
    }
    return null;
  }

  @Override
  public void modifyText(ModifyEvent e)
  {
    // Only combo events update the config.
    if (e.getSource() == generationTypeCombo)
    {
      generationConfig.setGenerationType(getGenerationType());
    }
  }
}
