/*
 * Checks that the types reached from a web service process start's input parameters can be used as
 * web service parameters. validate first lets the parameter info validate itself, then walks the
 * fields of each parameter's type. validateParamType recurses into list member types and into the
 * fields of data classes. It reports an error for IListClass types and for abstract types other
 * than java.util.List. Each data class it meets is added to the result as a dependency.
 */
package ch.veltavan.ivy.datawrapper.validation;

import ch.veltavan.ivy.datawrapper.IStartInParamInfo;
import ch.veltavan.ivy.java.JavaConfigurationNavigationUtil;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.IListClass;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.util.Variable;

import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;

public class WsProcessStartParameterValidator
{

  private final IIvyScriptClassRepository ivyScriptClassRepository;

  public WsProcessStartParameterValidator(IIvyScriptClassRepository ivyScriptClassRepository)
  {
    this.ivyScriptClassRepository = ivyScriptClassRepository;
  }

  public void validate(IvyValidationEvent event, IvyValidationResult result, IStartInParamInfo inputParameterInfo)
  {
    inputParameterInfo.validate(event, result);

    for (Variable parameter : inputParameterInfo.getInputParameters())
    {
      // Only the fields of the parameter's type are checked, not the parameter's own type.
      validateTypes(result, parameter.getType().getFields());
    }
  }

  public void validateTypes(IvyValidationResult result, List<IIvyField> parameterFields)
  {
    for (IIvyField field : parameterFields)
    {
      IIvyClass<?> fieldType = field.getType();
      // For a list-typed field, the member type is checked in place of the list, so the list type
      // itself is not tested at this level.
      IIvyClass<?> memberType = findMemberType(fieldType);
      if (memberType != null)
      {
        fieldType = memberType;
      }
      // A fresh visited set is made for each top-level field, so a type shared by two fields is
      // checked, and can be reported, once for each field.
      validateParamType(fieldType, field.getName(), null, result, new HashSet<IIvyClass<?>>());
    }
  }

  private void validateParamType(IIvyClass<?> type, String name, IIvyClass<?> parent, IvyValidationResult result,
          Set<IIvyClass<?>> validatedTypes)
  {
    // Stops recursion on cycles. For example, a data class with a field of its own type is visited
    // only once per walk.
    if (validatedTypes.contains(type))
    {
      return;
    }
    validatedTypes.add(type);
    boolean isDataClass = ivyScriptClassRepository.isCompositeObjectClass(type);

    if (isDataClass)
    {
      createValidationDependency(type, result);
    }

    Class<?> javaClass = type.getJavaClass();
    if (type instanceof IListClass<?>)
    {

      createError(result, name, parent, "List", "Use java.util.List instead.");

    } else if (Modifier.isAbstract(javaClass.getModifiers()) && javaClass != List.class)
    {
      if (Number.class.isAssignableFrom(javaClass))
      {
        createError(result, name, parent, "Number", "Use an implementation like Integer or Double instead.");
      } else
      {
        createError(result, name, parent, type.getJavaClass().getName(),
            "Use one of its concrete implementation with a default constructor instead.");
      }
    } else
    {
      // For a usable list type, the member type is checked with the same name and parent, so any
      // error names the list field itself.
      IIvyClass<?> memberType = findMemberType(type);
      if (memberType != null)
      {
        validateParamType(memberType, name, parent, result, validatedTypes);
      }

      if (isDataClass)
      {
        // Only data classes are descended into. Their fields are passed with the data class as
        // parent, so errors read "Attribute 'x' on Dataclass type 'T'".
        for (IIvyField field : type.getVisibleFields(VisibilityLevel.EXPERT, false))
        {
          validateParamType(field.getType(), field.getName(), type, result, validatedTypes);
        }
      }
    }
  }

  private void createValidationDependency(IIvyClass<?> type, IvyValidationResult result)
  {
    IResource classResource = JavaConfigurationNavigationUtil.getResourceOfClass(type.getJavaClass());
    if (classResource != null)
    {
      result.addDependency(classResource);
    }
  }

  /**
   * Returns the Ivy class of a list meta type's member type, or null when the class does not have
   * a list meta type.
   */
  private IIvyClass<?> findMemberType(IIvyClass<?> ivyClass)
  {
    IIvyClass<?> memberType = null;

    if (ivyClass.getMetaType() instanceof MetaType.MetaTypeList<?, ?>)
    {
      MetaType.MetaTypeList<?, ?> listMetaType = (MetaType.MetaTypeList<?, ?>) ivyClass.getMetaType();
      MetaType<?> memberMetaType = listMetaType.getMemberType();
      memberType = ivyScriptClassRepository.getIvyClassForType(memberMetaType.getJavaClass());
    }
    return memberType;
  }

  private void createError(IvyValidationResult result, String paramName, IIvyClass<?> parent, String invalidType,
          String hint)
  {
    String readableIdentifier = getReadableIdentifier(paramName, parent);
    result.addValidationError("{0} has type {1} which can not be used as Webservice parameter. {2}",
            new Object[] {readableIdentifier, invalidType, hint});
  }

  /**
   * For example, paramName "amount" with a null parent gives "Parameter 'amount'".
   */
  private String getReadableIdentifier(String paramName, IIvyClass<?> parent)
  {
    String parameterName = null;
    if (parent == null)
    {
      parameterName = "Parameter '" + paramName + "'";
    } else
    {
      parameterName = "Attribute '" + paramName + "' on Dataclass type '" + parent.getSimpleName() + "'";
    }
    return parameterName;
  }

}
