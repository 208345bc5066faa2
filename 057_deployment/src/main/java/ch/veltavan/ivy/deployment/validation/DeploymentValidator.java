/*
 * Extension point for validators that record findings on a validation context; all() lists every
 * registered one.
 */
package ch.veltavan.ivy.deployment.validation;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.List;

public interface DeploymentValidator
{
  void validate(ValidationContext ctx);

  static List<DeploymentValidator> all()
  {
    return IIvyExtensionPointManager.instance().getExtensions(DeploymentValidator.class);
  }
}
