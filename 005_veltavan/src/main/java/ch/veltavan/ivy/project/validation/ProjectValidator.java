package ch.veltavan.ivy.project.validation;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.List;

/**
 * Validates an Ivy Project.
 * 
 * @param <T> type of the target to validate
 */
public interface ProjectValidator<T>
{

  String id();

  ProjectValidatorResult validate(ProjectValidatorContext context);
  
  ProjectValidatorResult validate(ProjectValidatorContext context, T target);
  
  /**
   * @return all Ivy Project validators registered as extensions.
   */
  static List<ProjectValidator> all()
  {
    // Raw types, so the target type T goes unchecked; each call queries the extension point
    // manager again.
    return IIvyExtensionPointManager.instance().getExtensions(ProjectValidator.class);
  }
  
}
