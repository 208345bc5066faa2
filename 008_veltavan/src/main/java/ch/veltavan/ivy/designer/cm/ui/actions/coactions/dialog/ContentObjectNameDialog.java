/*
 * A dialog that asks for a content object name, validating each edit against the target content
 * object and enabling OK only for accepted input. Every modification runs
 * ContentObjectNameValidator, keeps the result for getValidationResult, and maps its type to the
 * OK button state and the message label. On close, getTextValue holds the entered text after OK
 * and null after any other button.
 */
package ch.veltavan.ivy.designer.cm.ui.actions.coactions.dialog;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.designer.cm.ui.validator.ContentObjectDescriptorValidationResult;
import ch.veltavan.ivy.designer.cm.ui.validator.ContentObjectNameValidator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ContentObjectNameDialog extends MessageDialog
{
  private String textValue = "";
  private Text textField;
  private final ContentObject contentObject;
  private ContentObjectDescriptorValidationResult validationResult;
  private Button okButton;

  public ContentObjectNameDialog(String dialogTitle, String initValue, ContentObject targetObject, Shell shell)
  {
    super(
            shell,
            dialogTitle,
            null,
            "When entering a relative or absolute CMS URI (e.g. folder/contentObject or /folder/contentObject) " +
                    "the required folder structure will be created.",
            MessageDialog.QUESTION,
            new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL},
            0
    );
    this.contentObject = targetObject;
    this.textValue = initValue;
  }

  @Override
  protected Control createCustomArea(Composite parent)
  {
    textField = new Text(parent, SWT.BORDER);
    textField.setText(textValue);
    // The initial value is fully selected so typing replaces it.
    textField.setSelection(0, textValue.length());
    textField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    textField.addModifyListener(event -> validateContentObjectName(textField.getText()));
    return textField;
  }

  private void validateContentObjectName(String coName)
  {
    ContentObjectNameValidator nameValidator = new ContentObjectNameValidator();
    validationResult = nameValidator
            .validateContentObjectName(contentObject, coName);
    updateUI(validationResult.type(), validationResult.message());
  }

  private void updateUI(int validationType, String validateMessage)
  {
    // Type 0 enables OK and restores the folder-creation hint; types 2 and 3 disable OK and show
    // the validator's message; any other type leaves the button and message as they were.
    switch (validationType)
    {
      case 0:
        String messageSuccess = "When entering a relative or absolute CMS URI (e.g. folder/contentObject or /folder/contentObject) " +
                "the required folder structure will be created.";
        updateUI(true, messageSuccess);
        break;
      case 2:
        updateUI(false, validateMessage);
        break;
      case 3:
        updateUI(false, validateMessage);
        break;
      default:
        break;
    }
  }

  private void updateUI(boolean enableOKButton, String validateMessage)
  {
    okButton.setEnabled(enableOKButton);
    messageLabel.setText(validateMessage);
  }

  @Override
  protected void buttonPressed(int buttonId)
  {
    if (buttonId == 0)
    {
      textValue = textField.getText();
    }
    else
    {
      // A null value tells callers the dialog was not confirmed.
      textValue = null;
    }
    super.buttonPressed(buttonId);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent)
  {
    okButton = createButton(parent, 0,"&" + IDialogConstants.OK_LABEL, true);
    // OK starts disabled, so the initial value must be edited at least once and pass validation
    // before it can be confirmed.
    okButton.setEnabled(false);
    createButton(parent, 1,"&" + IDialogConstants.CANCEL_LABEL, false);
  }

  public String getTextValue()
  {
    return textValue;
  }

  public ContentObjectDescriptorValidationResult getValidationResult()
  {
    return validationResult;
  }
}
