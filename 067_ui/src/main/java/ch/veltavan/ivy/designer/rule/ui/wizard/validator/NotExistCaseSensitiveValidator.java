/*
 * Flags a workspace resource that does not exist under its exact name but clashes with one whose
 * name differs only in case. The static getExistingResourceName, which UniqueValidator also uses,
 * turns the resource found into a readable name for the message.
 */
package ch.veltavan.ivy.designer.rule.ui.wizard.validator;

import ch.veltavan.ivy.designer.rule.ui.wizard.NewIvyRuleValidation.ValidationLevel;
import ch.veltavan.ivy.designer.rule.ui.wizard.validator.annotation.NotExistCaseSensitive;
import ch.veltavan.ivy.designer.ui.wizard.WizardPageValidator.ValidationResult;

import org.eclipse.core.internal.resources.Resource;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class NotExistCaseSensitiveValidator extends AbstractValidator
{

  private final NotExistCaseSensitive fAnnotation;

  public NotExistCaseSensitiveValidator(String alias,
          NotExistCaseSensitive annotation)
  {
    super(alias);
    fAnnotation = annotation;
  }

  @Override
  public ValidationResult valilate(Object value)
  {
    // Values that are not workspace Resource instances always pass.
    if (value instanceof Resource)
    {
      Resource file = (Resource) value;
      // An exact-name match is left to other validators, so only the case-variant clash is checked
      // here.
      if (!file.exists())
      {
        try
        {
          // Any CoreException thrown by this check is reported as a clash with a differently cased
          // name; the annotation's value is passed through as the check's first argument.
          file.checkDoesNotExist(fAnnotation.value(), true);
        }
        catch (CoreException e)
        {
          // The message quotes the name of the resource that really exists, not the name that was
          // entered.
          return getValidationResult(ALIAS_PLACEHOLDER+" already exists with different case: '" + getExistingResourceName(file) + "'.");
        }
      }
    }
    return null;
  }

  @Override
  protected ValidationLevel getValidationLevel()
  {
    return fAnnotation.level();
  }

  public static String getExistingResourceName(Resource input)
  {
    // The lookup starts from the full path of the input and returns the resource that actually
    // exists at it.
    IResource existingResource = input.findExistingResourceVariant(input.getFullPath());
    if (existingResource instanceof IFolder)
    {
      // A folder is shown in dotted form without its first project segment, so "src/com/acme"
      // becomes "com.acme".
      IPath resourcePath = existingResource.getProjectRelativePath();
      return resourcePath.removeFirstSegments(1).toString().replace('/', '.');
    }
    else
    {
      // A file is shown by its last segment without the extension, so "src/com/acme/MyRule.xml"
      // becomes "MyRule".
      IPath resourcePath = existingResource.getProjectRelativePath();
      return resourcePath.removeFileExtension().lastSegment();
    }
  }
}
