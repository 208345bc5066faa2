package ch.veltavan.swt.wizard;

import ch.veltavan.validation.ValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.jface.wizard.WizardPage;

/**
 * A wizard page that asks for the name of a new element in a combo that proposes known names; the
 * user may also type another name. The name is validated by the validator of the settings.
 */
public class NewComboElementPage extends WizardPage
{
  private final PageSettings settings;
  private final String[] proposedNames;
  private String elementName;

  public NewComboElementPage(PageSettings settings, String[] proposedNames)
  {
    super(settings.title());
    this.settings = settings;
    this.proposedNames = proposedNames;
    this.elementName = settings.initialValue() == null ? "" : settings.initialValue();
    setTitle(settings.title());
    setDescription(settings.description());
    setPageComplete(false);
  }

  @Override
  public void createControl(Composite parent)
  {
    Composite container = new Composite(parent, SWT.NONE);
    container.setLayout(new GridLayout(4, false));
    createInputControl(container);
    setControl(container);
    setElementName(elementName);
  }

  /**
   * Creates the label and the combo of the name (four columns of the container's grid).
   */
  protected void createInputControl(Composite container)
  {
    Label label = new Label(container, SWT.NONE);
    label.setText(settings.label());
    Combo combo = new Combo(container, SWT.DROP_DOWN);
    combo.setItems(proposedNames);
    combo.setText(elementName);
    combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
    combo.addModifyListener(event -> setElementName(combo.getText()));
  }

  /**
   * Takes the name the user entered or chose and validates it.
   */
  protected void setElementName(String name)
  {
    elementName = name;
    ValidationResult result = settings.validator() == null ? ValidationResult.SUCCESS
            : settings.validator().validateValue(name);
    boolean valid = !result.hasErrors() && !name.isEmpty();
    setErrorMessage(name.isEmpty() || !result.hasErrors() ? null : result.toMessagesString());
    setPageComplete(valid);
  }

  public String getElementName()
  {
    return elementName;
  }
}
