/*
 * Wizard page where the user names the namespace, the new Data Class and the delegate attribute
 * for the combine refactoring, and every edit is written straight into the shared
 * DataClassCombineParameters. A single modify listener on the three text fields copies all three
 * texts into the parameters and then revalidates the whole model, so validation always sees a
 * consistent snapshot. A focus listener replaces the page description with help text for the field
 * that gained focus. The page starts incomplete, and each edit resets completion before the new
 * validation result is displayed.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.internal.refactor.combine.ui;

import ch.veltavan.checking.FormatCheckMessage;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.designer.dataClasses.ui.restricted.refactor.DataClassCombineParameters;
import ch.veltavan.ivy.designer.dataClasses.ui.wizard.NewIvyDataClassValidator;
import ch.veltavan.ivy.designer.ui.wizard.WizardPageValidator;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

class DataClassCombineConfigPage extends UserInputWizardPage
{

  private final DataClassCombineParameters parameters;
  private DataClassCombineConfigComposite composite;
  private final UiModificationListener modificationListener;
  private final UiFieldFocusListener focusListener;

  DataClassCombineConfigPage(DataClassCombineParameters parameters)
  {
    super("Data Class combine refactoring configuration");
    this.parameters = parameters;
    this.modificationListener = new UiModificationListener();
    this.focusListener = new UiFieldFocusListener();
    setTitle("Configure the data class to create and the new delegate field");
  }

  @Override
  public void createControl(Composite parent)
  {
    composite = new DataClassCombineConfigComposite(parent, SWT.NONE);
    // The refactoring's own project is added first and selected, and the required projects are
    // only listed. The combo is then disabled, so it shows the target project without offering a
    // choice.
    composite.project.add(parameters.getProject().getName());
    composite.project.select(0);
    for (var requiredProject : parameters.getProject().getAllRequiredProjects())
    {
      composite.project.add(requiredProject.getName());
    }
    composite.project.setEnabled(false);

    // Only the namespace is prefilled from the parameters, and the page stays incomplete until an
    // edit triggers validation.
    composite.namespace.setText(parameters.getCombinedDataClassNamespace());
    composite.namespace.addModifyListener(modificationListener);
    composite.namespace.addFocusListener(focusListener);
    composite.dataClassName.addModifyListener(modificationListener);
    composite.dataClassName.addFocusListener(focusListener);
    composite.dataClassName.setFocus();
    composite.combineeName.addModifyListener(modificationListener);
    composite.combineeName.addFocusListener(focusListener);

    setControl(composite);
    setPageComplete(false);
  }

  private final class UiModificationListener implements ModifyListener
  {
    @Override
    public void modifyText(ModifyEvent event)
    {
      updateDataModelWithUiValues(event);
      verifyDataModel();
    }

    private void updateDataModelWithUiValues(ModifyEvent event)
    {
      // The attribute name follows the class name only while the two still match ignoring case and
      // the edit came from the class name field. For example, with class 'Address' and attribute
      // 'address', typing 'Addresses' sets the attribute to 'addresses'. Once the user types a
      // different attribute name, the suggestion stops.
      boolean useNewDataClassAsCombineeName = Strings.CI
              .equals(parameters.getCombinedDataClassName(), parameters.getCombinedDataClassFieldName())
              && event.widget.equals(composite.dataClassName);
      if (useNewDataClassAsCombineeName)
      {
        String nameSuggestion = StringUtils.uncapitalize(composite.dataClassName.getText());
        // Setting the text fires this listener again for the attribute field, which writes the
        // parameters and validates before this outer call does the same.
        composite.combineeName.setText(nameSuggestion);
      }

      parameters.setCombinedDataClassNamespace(composite.namespace.getText());
      parameters.setCombinedDataClassName(composite.dataClassName.getText());
      parameters.setCombinedDataClassFieldName(composite.combineeName.getText());
    }

    private void verifyDataModel()
    {
      // Completion and old messages are reset before every check, so a stale error or warning
      // never outlives a corrected value.
      setPageComplete(false);
      setMessage(null, IMessageProvider.ERROR);
      setMessage(null, IMessageProvider.WARNING);
      WizardPageValidator.ValidationResult result = new WizardPageValidator.ValidationResult();

      validateNewDataClass(result);
      validateCombinedAttribute(result);

      result.displayOnWizardPage(DataClassCombineConfigPage.this);
    }

    private void validateNewDataClass(WizardPageValidator.ValidationResult result)
    {
      NewIvyDataClassValidator.DataClassCreateParameters dataClassCreateParameters = new NewIvyDataClassValidator.DataClassCreateParameters(
              parameters.getProject().getProject(),
              parameters.getCombinedDataClassNamespace(),
              parameters.getCombinedDataClassName());
      new NewIvyDataClassValidator().validate(result, dataClassCreateParameters);
    }

    private void validateCombinedAttribute(WizardPageValidator.ValidationResult result)
    {
      // Attribute problems are reported only after the class name and namespace checks produced no
      // message.
      if (result.hasMessages())
      {
        return;
      }

      String combineeFieldName = parameters.getCombinedDataClassFieldName();
      FormatCheckMessage message = CommonFormats.JAVA_IDENTIFIER_NO_KEYWORD.getValidationMessage(combineeFieldName);
      if (message.isError())
      {
        result.errors.add("The combined Data Class atttribute name is invalid: " + message.toString());
        return;
      }
      // uncapitalize lowers just the first character, so 'Address' yields a warning while
      // 'address' or 'aDDRESS' pass.
      if (!Objects.equals(StringUtils.uncapitalize(combineeFieldName), combineeFieldName))
      {
        result.warnings.add("The combined Data Class attribute name should start lowercase to match bean conventions");
        return;
      }
    }
  }

  private final class UiFieldFocusListener implements FocusListener
  {
    @Override
    public void focusGained(FocusEvent e)
    {
      Widget widget = e.widget;
      showHelpDescriptionFor(widget);
    }

    @Override
    public void focusLost(FocusEvent e)
    {
    }

    private void showHelpDescriptionFor(Widget widget)
    {
      // Widgets are compared by identity with the composite's fields, and any other widget leaves
      // the current description unchanged.
      if (widget == composite.combineeName)
      {
        setDescription(
                "Enter the name of the delegate Data Class attribute which replaces the attributes '" + StringUtils.join(parameters.getNamesOfFieldsToExtract(), ",") + "'");
      }
      else if (widget == composite.dataClassName)
      {
        setDescription("Enter the name of the new Data Class which holds the extracted attributes '" + StringUtils.join(parameters.getNamesOfFieldsToExtract(), ",") + "' ");
      }
      else if (widget == composite.namespace)
      {
        setDescription("Enter the namespace where the new Data Class will be created");
      }
    }
  }

}
