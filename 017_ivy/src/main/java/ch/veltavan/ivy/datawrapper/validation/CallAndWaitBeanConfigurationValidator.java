/*
 * Validates a call-and-wait bean in two stages. The bean itself must implement the asynchronous
 * process extension type, and its nested IntermediateEvent class must implement the intermediate
 * event bean type. Both types are loaded by name through the project's class loader in create, and
 * because the constructor is private, instances are built only there.
 */
package ch.veltavan.ivy.datawrapper.validation;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

public class CallAndWaitBeanConfigurationValidator
  extends BeanConfigurationValidator
{
  
  public static BeanConfigurationValidator create(IIvyProject ivyProject)
  {
    
    try
    {
      Class<?> IUserAsynchronousProcessExtension = ivyProject.getProjectClassLoader().loadClass("ch.veltavan.ivy.process.extension.IUserAsynchronousProcessExtension");
      Class<?> IProcessIntermediateEventBean = ivyProject.getProjectClassLoader().loadClass("ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBean");
      return new CallAndWaitBeanConfigurationValidator(ivyProject, IUserAsynchronousProcessExtension, IProcessIntermediateEventBean);
    }
    catch (ClassNotFoundException ex) {
         // If either type is missing from the project class path, creation fails with an unchecked
         // exception instead of returning a validator.
         throw new RuntimeException("Failed to initialize class validator.", ex);
    }
  }
  
  private BeanConfigurationValidator waitValidator;
  
  private CallAndWaitBeanConfigurationValidator(IIvyProject ivyProject, Class<?> expectedClass, Class<?> expectedEventClass)
  {
    super(ivyProject, expectedClass);
    waitValidator = new BeanConfigurationValidator(ivyProject, expectedEventClass);
  }
  
  @Override
  public void validate(IvyValidationResult result, String beanClassName)
  {
    super.validate(result, beanClassName);
    // Checks every message in the result, including any added before this call; with no messages,
    // 'a.Bean' leads to checking 'a.Bean$IntermediateEvent'.
    if (result.getValidationMessages().isEmpty()) {
      waitValidator.validate(result, beanClassName.trim() + "$IntermediateEvent");
    }
  }
}
