package ch.veltavan.swt.wizard;

import ch.veltavan.checking.FormatChecker;
import ch.veltavan.validation.SimpleValidator;
import ch.veltavan.validation.ValidationResult;

import java.util.function.Function;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Small wizards the editors use to ask for one value, e.g. the name of a new element.
 */
public final class CommonWizards
{
  private CommonWizards()
  {
  }

  /**
   * Asks for a value in a one page wizard; Finish is enabled while the validator accepts the value.
   *
   * @param windowTitle the title of the dialog window
   * @param title the title of the page
   * @param label the label of the input field
   * @param description the description of the page
   * @return the value entered, or <code>null</code> if the wizard was cancelled
   */
  public static String openInputDialog(Shell shell, String windowTitle, String title, String label,
          String description, SimpleValidator validator)
  {
    return openInputDialog(shell, windowTitle, title, label, description, value -> {
      ValidationResult result = validator.validateValue(value);
      return result.hasErrors() ? result.toMessagesString() : null;
    });
  }

  /**
   * Asks for a value in a one page wizard; Finish is enabled while the value has the format.
   *
   * @return the value entered, or <code>null</code> if the wizard was cancelled
   */
  public static String openInputDialog(Shell shell, String windowTitle, String title, String label,
          String description, FormatChecker format)
  {
    return openInputDialog(shell, windowTitle, title, label, description,
            value -> format.test(value) ? null : "The value is not a valid " + label);
  }

  /**
   * Opens the wizard that asks for the name of a new element.
   *
   * @return the name entered, or <code>null</code> if the wizard was cancelled
   */
  public static String openInputDialog(Shell shell, NewElementWizard wizard)
  {
    WizardDialog dialog = new WizardDialog(shell, wizard);
    if (dialog.open() != WizardDialog.OK)
    {
      return null;
    }
    return wizard.getElementName();
  }

  private static String openInputDialog(Shell shell, String windowTitle, String title, String label,
          String description, Function<String, String> errorOf)
  {
    InputPage page = new InputPage(title, label, description, errorOf);
    Wizard wizard = new Wizard()
    {
      @Override
      public boolean performFinish()
      {
        return page.isPageComplete();
      }
    };
    wizard.setWindowTitle(windowTitle);
    wizard.addPage(page);
    WizardDialog dialog = new WizardDialog(shell, wizard);
    if (dialog.open() != WizardDialog.OK)
    {
      return null;
    }
    return page.value;
  }

  private static final class InputPage extends WizardPage
  {
    private final String label;
    private final Function<String, String> errorOf;
    private String value = "";

    private InputPage(String title, String label, String description, Function<String, String> errorOf)
    {
      super("input");
      this.label = label;
      this.errorOf = errorOf;
      setTitle(title);
      setDescription(description);
      setPageComplete(false);
    }

    @Override
    public void createControl(Composite parent)
    {
      Composite composite = new Composite(parent, SWT.NONE);
      composite.setLayout(new GridLayout(2, false));
      new Label(composite, SWT.NONE).setText(label);
      Text text = new Text(composite, SWT.BORDER);
      text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
      text.addModifyListener(event -> {
        value = text.getText();
        String error = errorOf.apply(value);
        setErrorMessage(value.isEmpty() ? null : error);
        setPageComplete(!value.isEmpty() && error == null);
      });
      setControl(composite);
    }
  }
}
