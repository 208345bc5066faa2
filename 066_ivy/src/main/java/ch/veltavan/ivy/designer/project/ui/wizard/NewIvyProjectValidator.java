/*
 * Validates the new-project wizard state and adds messages to the result's errors and warnings
 * lists. Three checks always run in order: project name, then the group/project id pair, then
 * default namespace, so one result can hold problems from each area. The name check stops at its
 * first error, passing from empty to format, to an existing workspace project (exact or different
 * case), to an existing file or folder in the workspace location. The id check requires both
 * parts, adds format errors and lower-case warnings, and rejects an id already used by a library
 * configuration.
 */
package ch.veltavan.ivy.designer.project.ui.wizard;

import ch.veltavan.checking.FormatCheckMessage;
import ch.veltavan.eclipse.util.JavaResourceHelper;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.designer.ui.wizard.WizardPageValidator;
import ch.veltavan.ivy.library.ID;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.ILibraryConfigurationManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.io.File;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.ResourcesPlugin;

class NewIvyProjectValidator extends WizardPageValidator<NewIvyProjectWizardState>
{
  @Override
  public void validate(ValidationResult result, NewIvyProjectWizardState state)
  {
    validateProject(result, state.projectName);
    // The ID is built even from empty parts; emptiness is reported by validateIdPart.
    validateId(result, new ID(state.groupId, state.projectId));
    validateNamespace(result, state.defaultNamespace);
  }

  @SuppressWarnings("nls")
  private void validateProject(ValidationResult result, String projectName)
  {
    if (StringUtils.isEmpty(projectName))
    {
      result.errors.add("Project name must be specified");
      return;
    }
    FormatCheckMessage formatResult = CommonFormats.PROJECT_NAME.getValidationMessage(projectName);
    if (formatResult.isError())
    {
      result.errors.add("Project name: " + formatResult.toString());
      return;
    }

    JavaResourceHelper.Message message = JavaResourceHelper.testProjectName(projectName);
    // Any message other than MESSAGE_NONEXISTING counts as a clash. EXISTING means an exact match,
    // and every other status is reported as a case-only clash.
    if (!message.equals(JavaResourceHelper.MESSAGE_NONEXISTING))
    {
      if (message.getStatus() == JavaResourceHelper.Status.EXISTING)
      {
        result.errors.add("Project already exists: '" + message.getMessage() + "'");
      }
      else
      {
        result.errors.add("Project already exists with different case: '" + message.getMessage() + "'");
      }
      return;
    }
    // This catches a folder on disk inside the workspace location that is not registered as a
    // project.
    File workspace = ResourcesPlugin.getWorkspace().getRoot().getRawLocation().toFile();
    File eventualFolder = new File(workspace, projectName);
    if (eventualFolder.exists())
    {
      result.errors.add("A file or folder with the same name already exists in the workspace. Please delete it in the file system or choose another name.");
      return;
    }
  }

  @SuppressWarnings("nls")
  private void validateId(ValidationResult result, ID id)
  {
    // An empty part adds an error and ends the id check, so an empty group id hides every project
    // id problem.
    if (validateIdPart(result, id.groupId(), "Group ID")) {return;}
    if (validateIdPart(result, id.id(), "Project ID")) {return;}
    // Filled with the name of the project whose library already uses the id.
    StringBuffer buf = new StringBuffer();
    if (isExistingLibraryId(id, buf))
    {
      result.errors.add("ID already defined by other project '" + buf + "'");
      return;
    }
  }

  private boolean validateIdPart(ValidationResult result, String theId, String idPartName)
  {
    if (StringUtils.isEmpty(theId))
    {
      result.errors.add(idPartName + " must be specified");
      return true;
    }
    // A format error does not end the check. For example, "MyId" gets a lower-case warning because
    // lowerCase gives "myid", any format error is added too, and validateId still runs the library
    // lookup.
    FormatCheckMessage formatResult = CommonFormats.PROJECT_ID.getValidationMessage(theId);
    if (formatResult.isError())
    {
      result.errors.add(idPartName + ": " + formatResult.toString());
    }
    if (!Objects.equals(theId, StringUtils.lowerCase(theId)))
    {
      result.warnings.add(idPartName +": should be lower case");
    }
    return false;
  }

  @SuppressWarnings("nls")
  private boolean isExistingLibraryId(ID libraryId, StringBuffer buf)
  {
    try
    {
      for (ILibraryConfiguration lib : ILibraryConfigurationManager.instance().getLibraryConfigurations())
      {
        // The whole ID, group and id together, is compared, and the first match wins.
        if (lib.getId().equals(libraryId))
        {
          buf.append(lib.project().name());
          return true;
        }
      }
      return false;
    }
    catch (ResourceDataModelException ex)
    {
      // The validate signature allows no checked exception, so the lookup failure is rethrown
      // unchecked.
      throw new RuntimeException(ex);
    }
  }

  @SuppressWarnings("nls")
  private void validateNamespace(ValidationResult result, String namespace)
  {
    if (StringUtils.isEmpty(namespace))
    {
      result.errors.add("Default namespace must be specified");
      return;
    }
    // The namespace is checked against the data class namespace format, not the project id format.
    FormatCheckMessage formatResult = CommonFormats.DATACLASS_NAMESPACE.getValidationMessage(namespace);
    if (formatResult.isError())
    {
      result.errors.add("Default namespace: " + formatResult.toString());
      return;
    }
  }
}
