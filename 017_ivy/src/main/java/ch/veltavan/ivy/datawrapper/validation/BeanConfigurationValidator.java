/*
 * Checks that a configured bean class name refers to a class the project's class loader can load.
 * When interfaces are configured, it also checks that the class is assignable to one of them and
 * has a public no-argument constructor. validate trims the expression, loads the class without
 * initializing it, and runs the checks in order, stopping at the first failure, so each call adds
 * at most one message. The list of accepted interfaces is fixed at construction, and without a
 * preferred interface only existence is checked. validateValue applies the same logic to the
 * legacy result type.
 */
package ch.veltavan.ivy.datawrapper.validation;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResultLegacy;
import ch.veltavan.validation.IValidator;
import ch.veltavan.validation.ValidationError;
import ch.veltavan.validation.ValidationResult;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Validates the bean class by checking the following things:
 *
 * 1. Class must exist
 * 2. Class must implement an interface
 * 3. Class must provide a public default constructor
 */
public class BeanConfigurationValidator implements IValidator
{
  
  private IIvyProject ivyProject;
  private Class<?> perfectInterface;
  /**
   * Holds the preferred interface plus any alternatives; it stays null when no preferred interface
   * is given, which skips both the interface check and the constructor check.
   */
  private Class<?>[] fMustBeAssignableToOneOfThese;
  
  public BeanConfigurationValidator(IIvyProject ivyProject, Class<?> perfectInterface, Class<?>... alternativeInterfaces)
  {
    this.ivyProject = ivyProject;
    this.perfectInterface = perfectInterface;
    if (perfectInterface!=null) {
      // ArrayUtils.add returns a new array with the preferred interface appended last; for
      // example, alternatives [A, B] give [A, B, P], and a null alternatives array gives just [P].
      this.fMustBeAssignableToOneOfThese = ArrayUtils.add(alternativeInterfaces, perfectInterface);
    }
  }
  
  public BeanConfigurationValidator(IIvyProject ivyProject, Class<?> perfectInterface)
  {
    this.ivyProject = ivyProject;
    this.perfectInterface = perfectInterface;
    if (perfectInterface!=null) {
      this.fMustBeAssignableToOneOfThese = new Class<?>[]{perfectInterface};
    }
  }
  
  public BeanConfigurationValidator(IIvyProject ivyProject)
  {
    // Resolves to the two-argument constructor, so no interface list is built and only class
    // existence is checked.
    this(ivyProject, null);
  }
  
  public void validate(IvyValidationResult result, String expression)
  {
    String beanClassName = StringUtils.trim(expression);
    if (StringUtils.isEmpty(beanClassName)) {
      // A blank or null expression is reported only as a warning, not as an error.
      result.addValidationWarning("There is no bean class defined. Expected a bean of type ''{0}''.", 
          perfectInterface);
      return;
    }
    
    Class<?> beanClass = loadClass(beanClassName);
    if (beanClass == null) {
      result.addValidationError("Cannot find class ''{0}''", beanClassName);
      return;
    }
    if (fMustBeAssignableToOneOfThese != null && fMustBeAssignableToOneOfThese.length != 0)
    {
      if (!implementsOneOfThePossibleInterfaces(beanClass)) {
        // The message names only the preferred interface, even when an alternative interface would
        // have been accepted.
        result.addValidationError("''{0}'' must implement the interface ''{1}'' in oder to be used here.", 
            beanClass.getName(), perfectInterface.getName());
        return;
      }
      if (!hasPublicConstructor(beanClass)) {
        result.addValidationError("''{0}'' must implement a public default constructor.", beanClass.getName());
        return;
      }
      return;
    }
  }
  
  private Class<?> loadClass(String className)
  {
    try
    {
      // Passing false loads the class without running its static initializers; only
      // ClassNotFoundException is turned into null.
      return Class.forName(className, false, ivyProject.getProjectClassLoader());
    }
    catch (ClassNotFoundException ex) {}
    return null;
  }
  
  private boolean implementsOneOfThePossibleInterfaces(Class<?> beanClass)
  {
    for (Class<?> possibleInterface : fMustBeAssignableToOneOfThese) {
      // isAssignableFrom also accepts classes that implement the interface through a superclass or
      // a superinterface; the first match ends the loop.
      if (possibleInterface.isAssignableFrom(beanClass)) {
        return true;
      }
    }
    return false;
  }
  
  private static boolean hasPublicConstructor(Class<?> beanClass)
  {
    try
    {
      // getConstructor() with no arguments finds only a public constructor that takes no
      // parameters.
      beanClass.getConstructor();
      return true;
    }
    catch (NoSuchMethodException ex) {}
    return false;
  }

  @Deprecated
  public ValidationResult validateValue(String expression)
  {
    IvyValidationResultLegacy result = IvyValidationResultLegacy.create(ivyProject.getProject());
    validate(result, expression);
    return result.getLegacyResult();
  }
}
