/*
 * Checks the input parameters of a Web Service Start for types that cannot be used as web service
 * parameters. It reuses the name and type checks of InputParamValidator and adds validateWsType
 * for each parameter whose type resolves. That check unwraps a list to its element type and then
 * walks the type tree, recursing into list members and the non-static fields of data classes. Each
 * error goes to the shared result with a readable label for either the parameter or the data class
 * attribute that holds the bad type.
 */
package ch.veltavan.ivy.process.config.event.ws;

import ch.veltavan.ivy.process.config.event.start.InputParamConfigurator;
import ch.veltavan.ivy.process.config.event.start.InputParamValidator;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IListClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;

import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WsProcessStartParameterValidator extends InputParamValidator
{

  public WsProcessStartParameterValidator(InputParamConfigurator configurator, ProcessValidationContext ctx)
  {
    super(configurator, ctx);
  }

  
  @Override
  protected void validateVariable(VariableDesc variable)
  {
    // If validateType returns null, the web service type checks are skipped for this variable.
    validateName(variable.getName());
    var ivyType = validateType(variable.getName(), variable.getType());
    if (ivyType != null)
    {
      validateWsType(variable.getName(), ivyType);
    }
  }
  
  public void validateWsType(String varName, IIvyClass<?> ivyType)
  {
    // For a list parameter the element type is checked instead, so a parameter typed as a list of
    // a data class checks that data class.
    IIvyClass<?> memberType = findMemberType(ivyType);
    if (memberType != null)
    {
      ivyType = memberType;
    }
    validateParamType(ivyType, varName, null, new HashSet<>());
  }
  
  private void validateParamType(IIvyClass<?> type, String name, IIvyClass<?> parent, Set<IIvyClass<?>> validatedTypes)
  {
    // Each type is visited only once per parameter, which ends recursion through data classes that
    // refer to each other. It also means a type used by two fields is reported only under the
    // first one.
    if (validatedTypes.contains(type))
    {
      return;
    }
    validatedTypes.add(type);
    boolean isDataClass = configurator.getIvyScriptClassRepository().isCompositeObjectClass(type);
    Class<?> javaClass = type.getJavaClass();
    // Any IListClass is rejected and the hint points to java.util.List instead.
    if (type instanceof IListClass)
    {
      createError(name, parent, "List", "Use java.util.List instead.");
    }
    else if (Modifier.isAbstract(javaClass.getModifiers()) && javaClass != List.class)
    {
      // Interfaces count as abstract here, and java.util.List is exempt. The "Number" message is
      // used when javaClass is Number or an abstract supertype of it.
      if (javaClass.isAssignableFrom(Number.class))
      {
        createError(name, parent, "Number", "Use an implementation like Integer or Double instead.");
      }
      else
      {
        createError(name, parent, type.getJavaClass().getName(), "Use one of its concrete implementation with a default constructor instead.");
      }
    }
    else
    {
      // Concrete types and java.util.List end up here. The list element keeps the current name and
      // parent, while data class fields pass their own name and the owning type as the parent.
      IIvyClass<?> memberType = findMemberType(type);
      if (memberType != null)
      {
        validateParamType(memberType, name, parent, validatedTypes);
      }
      if (isDataClass)
      {
        for (IIvyField field : type.getVisibleFields(IIvyClass.MemberMode.ONLY_NON_STATIC))
        {
          validateParamType(field.getType(), field.getName(), type, validatedTypes);
        }
      }
    }
  }

  /**
   * Returns null when the meta type is not a list. Otherwise it looks up the element's Java class
   * in the script class repository.
   */
  private IIvyClass<?> findMemberType(IIvyClass<?> ivyClass)
  {
    IIvyClass<?> memberType = null;
    if (ivyClass.getMetaType() instanceof MetaType.MetaTypeList)
    {
      MetaType.MetaTypeList<?, ?> listMetaType = (MetaType.MetaTypeList) ivyClass.getMetaType();
      var memberMetaType = listMetaType.getMemberType();
      memberType = configurator.getIvyScriptClassRepository().getIvyClassForType(memberMetaType.getJavaClass());
    }
    return memberType;
  }
  
  private void createError(String paramName, IIvyClass<?> parent, String invalidType, String hint)
  {
    var readableIdentifier = getReadableIdentifier(paramName, parent);
    // The error location is "params" plus the given name, which for a nested attribute is the
    // field name, not the top parameter.
    var msg = ProjectValidatorResult.Message.error(LOCATION.add("params", paramName))
      .text(readableIdentifier + " has type " + invalidType + " which can not be used as Webservice parameter. " + hint);
    ctx.result().add(msg);
  }
  
  /**
   * With no parent this gives "Parameter 'order'". With parent Customer and name address it gives
   * "Attribute 'address' on Dataclass type 'Customer'".
   */
  private String getReadableIdentifier(String paramName, IIvyClass<?> parent)
  {
    String parameterName = null;
    if (parent == null)
    {
      parameterName = "Parameter '" + paramName + "'";
    }
    else
    {
      parameterName = "Attribute '" + paramName + "' on Dataclass type '" + parent.getSimpleName() + "'";
    }
    return parameterName;
  }
}
