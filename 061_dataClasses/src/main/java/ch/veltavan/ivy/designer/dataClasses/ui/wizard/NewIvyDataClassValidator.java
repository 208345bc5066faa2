/*
 * Checks a project, namespace and name for a new data class against format rules and against the
 * packages and classes already in the project, and fills the errors and warnings of a
 * ValidationResult. The wizard page builds a DataClassCreateParameters from its fields on every
 * edit and passes it here; the caller then shows the result. The capitalization warning can sit
 * alongside the error from the final class lookup, because the warning is added first.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.wizard;

import ch.veltavan.checking.FormatCheckMessage;
import ch.veltavan.eclipse.util.JavaResourceHelper;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.designer.ui.wizard.WizardPageValidator;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;

/**
 * Validates the new data class wizard input. Each error check returns on its first problem; the page
 * shows at most one message, errors first. Project, namespace and name checks run in this order.
 */
public class NewIvyDataClassValidator extends WizardPageValidator<NewIvyDataClassValidator.DataClassCreateParameters>
{
  @Override
  public void validate(ValidationResult result, DataClassCreateParameters parameters)
  {
    // A missing project stops validation here, because the package and class lookups below need
    // it.
    if (parameters.project == null)
    {
      result.errors.add("The target project is not defined");
      return;
    }

   FormatCheckMessage check = CommonFormats.DATACLASS_NAMESPACE.getValidationMessage(parameters.namespace);
   if (check.isError() == true)
   {
     result.errors.add("Namespace: " + check.toString());
     return;
   }
    // Only a package whose name differs from the namespace in case blocks creation; an exact match
    // passes.
    JavaResourceHelper.Message message = JavaResourceHelper.testPackageName(parameters.project, parameters.namespace);
    if (JavaResourceHelper.Status.EXISTING_IGNORECASE.equals(message.getStatus()))
    {
      result.errors.add("Namespace already exists with different case: '" + message.getMessage() + "'");
      return;
    }

    // The full name is also looked up as a package, so any package found at namespace.name stops
    // validation before the name itself is checked.
    message = JavaResourceHelper.testPackageName(parameters.project,
            parameters.namespace + "." + parameters.name);
    if (message.equals(JavaResourceHelper.MESSAGE_NONEXISTING) == false)
    {
      result.errors.add("Namespace.Name already exists with different case: '" + message.getMessage() + "'");
      return;
    }
    else if (StringUtils.isBlank(parameters.name))
    {
      result.errors.add("Data Class name must be specified");
      return;
    }
   
    check = CommonFormats.DATACLASS_NAME.getValidationMessage(parameters.name);
    if (check.isError() == true)
    {
      result.errors.add("Data Class name: " + check.toString());
      return;
    }

    // "person" capitalizes to "Person" and differs, so it gets the warning. The class lookup below
    // still runs.
    if (Objects.equals(StringUtils.capitalize(parameters.name), parameters.name) == false)
    {
      result.warnings.add("Data Class name should start capitalized to match bean conventions.");
    }

    // Status EXISTING means an exact match; any other status that was found is reported as a clash
    // in case only.
    message = JavaResourceHelper.testClassName(parameters.project, parameters.namespace, parameters.name);
    if (JavaResourceHelper.MESSAGE_NONEXISTING.equals(message) == false)
    {
      if (JavaResourceHelper.Status.EXISTING.equals(message.getStatus()))
      {
        result.errors.add("Name already exists: '" + message.getMessage() + "'");
      }
      else
      {
        result.errors.add("Name already exists with different case: '" + message.getMessage() + "'");
      }
      return;
    }
  }

  /**
   * Holds the input for one validation run; the project may be null, and validate reports that as
   * its first error.
   */
  public static class DataClassCreateParameters
  {
    private final IProject project;
    private final String namespace;
    private final String name;
    
    public DataClassCreateParameters(IProject project, String namespace, String name)
    {
      this.project = project;
      this.namespace = namespace;
      this.name = name;
    }
  }
}
