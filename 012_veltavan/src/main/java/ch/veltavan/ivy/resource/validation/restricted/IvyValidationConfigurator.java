/*
 * Turns off build and manual validation for a fixed list of third-party validator ids. It does
 * this both on the validators the validation manager currently holds and in the global
 * configuration. applyIvyValidationConfiguration runs these two steps in that order. A failure
 * while reading the global configuration is logged and does not undo the first step.
 */
package ch.veltavan.ivy.resource.validation.restricted;

import ch.veltavan.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.wst.validation.Validator;
import org.eclipse.wst.validation.internal.ConfigurationManager;
import org.eclipse.wst.validation.internal.GlobalConfiguration;
import org.eclipse.wst.validation.internal.ValManager;
import org.eclipse.wst.validation.internal.ValidatorMetaData;

/**
 * Deactivates some default WST validators for build and manual validation.
 */
@SuppressWarnings("restriction")
public class IvyValidationConfigurator
{
  private static final Logger LOGGER = Logger.getPackageLogger(IvyValidationConfigurator.class);

  /**
   * Matched by exact string against Validator.getId and ValidatorMetaData.getValidatorUniqueName.
   * Ids that are not installed simply find no match.
   */
  private static List<String> validatorsToDisable = Arrays.asList(
          "org.eclipse.jst.jsp.core.JSPContentValidator",
          "org.eclipse.jst.jsp.core.JSPBatchValidator",
          "org.eclipse.wst.xml.core.xml",
          "org.eclipse.jst.j2ee.internal.classpathdep.ClasspathDependencyValidator");

  public static void applyIvyValidationConfiguration()
  {
    // Only ExceptionInInitializerError from the framework classes is absorbed here, as a warning.
    // Any other exception reaches the caller.
    try
    {
      disableActiveValidators();
      disableInGlobalValidatorConfiguration();
    }
    catch (ExceptionInInitializerError ex)
    {
      LOGGER.warn("Failed to apply WST validator configuration for third party validators.", ex);
    }
  }

  private static void disableActiveValidators()
  {
    ValManager vm = ValManager.getDefault();
    for (Validator validator : vm.getValidators())
    {
      if (validatorsToDisable.contains(validator.getId()))
      {
        validator.setBuildValidation(false);
        validator.setManualValidation(false);
      }
    }
  }
  @SuppressWarnings("restriction")
  private static void disableInGlobalValidatorConfiguration()
  {
    try
    {
      // An InvocationTargetException ends the loop early, but validators already disabled stay
      // disabled.
      GlobalConfiguration globalConfiguration = ConfigurationManager.getManager().getGlobalConfiguration();
      for (ValidatorMetaData metaData : globalConfiguration.getValidators())
      {
        if (validatorsToDisable.contains(metaData.getValidatorUniqueName()))
        {
          globalConfiguration.disableSingleManualValidator(metaData);
          globalConfiguration.disableSingleBuildValidator(metaData);
        }
      }
    }
    catch (InvocationTargetException ex)
    {
      LOGGER.warn("Failed to disable validators in global configuration", ex);
    }
  }

}
