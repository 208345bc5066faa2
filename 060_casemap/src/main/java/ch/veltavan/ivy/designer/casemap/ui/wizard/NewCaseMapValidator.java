/*
 * Checks the new-case-map wizard input in a fixed order: project, namespace format, a non-blank
 * name, name format, and then that no case map file with that namespace and name already exists.
 * The checks stop at the first error, so at most one message is added to the result.
 */
package ch.veltavan.ivy.designer.casemap.ui.wizard;

import ch.veltavan.checking.FormatCheckMessage;
import ch.veltavan.ivy.casemap.configuration.CaseMapFilename;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.designer.ui.wizard.WizardPageValidator;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;

public class NewCaseMapValidator extends WizardPageValidator<NewCaseMapValidator.CreationParameters>
{
  /**
   * Input snapshot for validation; the project may be null, which is reported as the first error.
   */
  public static record CreationParameters(IProject project, String namespace, String name)
  {    
  }

  @Override
  public void validate(ValidationResult result, CreationParameters parameters)
  {
    if (parameters.project == null)
    {
      result.errors.add("The target project is not defined.");
      return;
    }
    
    FormatCheckMessage check = CommonFormats.PROCESS_NAMESPACE.getValidationMessage(parameters.namespace);
    if (check.isError())
    {
      result.errors.add("Namespace: " + check);
      return;
    }
    
    if (StringUtils.isBlank(parameters.name))
    {
      result.errors.add("Name must be specified.");
      return;
    }
    
    check = CommonFormats.PROCESS_NAME.getValidationMessage(parameters.name);
    if (check.isError())
    {
      result.errors.add("Name: " + check);
      return;
    }
    
    // The existence check runs only after both parts passed their format checks, so the path is
    // built from valid input.
    CaseMapFilename name = new CaseMapFilename(parameters.namespace, parameters.name);
    if (parameters.project.getFile(name.toPath()).exists())
    {
      result.errors.add("Case map '" + name + "' already exists.");
      return;
    }
  }
}
