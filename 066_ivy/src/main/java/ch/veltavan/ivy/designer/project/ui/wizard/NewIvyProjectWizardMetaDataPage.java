/*
 * Wizard page with a single-line provider field and a multi-line description field. The page
 * registers itself as the Modify listener of both fields, so each edit copies both texts into the
 * shared wizard state. Showing the page focuses the provider field and copies the fields once
 * more. As a result, the state holds the current text even if the user typed nothing.
 */
package ch.veltavan.ivy.designer.project.ui.wizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class NewIvyProjectWizardMetaDataPage extends WizardPage implements Listener
{
  public static final String PAGE_ID = "ivy.wizard.newproject.metadata";
  
  private Text fProvider;
  private Text fDescription;
  private final NewIvyProjectWizardState fState;
  
  public NewIvyProjectWizardMetaDataPage(NewIvyProjectWizardState state)
  {
    super(PAGE_ID);
    setTitle("Deployment Information");
    setDescription("Specify additional meta information for later deployment.");
    fState = state;
  }
  
  @Override
  public void createControl(final Composite parent)
  {
    final Composite container = new Composite(parent, SWT.NULL);
    final GridLayout layout = new GridLayout();
    container.setLayout(layout);
    // Two columns, so each label sits left of its field.
    layout.numColumns = 2;
    
    final Label label2 = new Label(container, SWT.NULL);
    label2.setText("&Provider:");
    label2.setToolTipText("Enter the name of the responsible manufacturer company, e.g. 'Acme Corp.'");

    fProvider = new Text(container, SWT.BORDER | SWT.SINGLE);
    final GridData providerGd = new GridData(GridData.FILL_HORIZONTAL);
    fProvider.setLayoutData(providerGd);
    fProvider.addListener(SWT.Modify, this);
    
    final Label label3 = new Label(container, SWT.NULL);
    label3.setText("&Description:");
    label3.setToolTipText("Describe in a few words the purpose and responsibilities of the project.");
    // Top alignment keeps the label beside the first line of the multi-line field instead of
    // centred on its height.
    label3.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
    fDescription = new Text(container, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
    final GridData descriptionGd = new GridData();
    descriptionGd.grabExcessHorizontalSpace = true;
    descriptionGd.grabExcessVerticalSpace = true;
    descriptionGd.horizontalAlignment = GridData.FILL;
    descriptionGd.verticalAlignment = GridData.FILL;
    fDescription.setLayoutData(descriptionGd);
    fDescription.addListener(SWT.Modify, this);

    setControl(container);
  }

  @Override
  public void setVisible(boolean visible)
  {
    super.setVisible(visible);
    if (visible)
    {
      // The fields exist only after createControl, which has run by the time the page is shown.
      fProvider.forceFocus();
      handleInputChanged();
    }
  }

  @Override
  public void handleEvent(Event event)
  {
    handleInputChanged();
  }

  private void handleInputChanged()
  {
    setMessage(null);
    // Text.getText returns an empty string for an empty field, and the state defaults are empty
    // strings too, so these fields reach the resource creator as strings, not null.
    fState.provider = fProvider.getText();
    fState.description = fDescription.getText();
  }
  
}
