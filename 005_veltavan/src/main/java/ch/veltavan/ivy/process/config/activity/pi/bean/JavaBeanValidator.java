/*
 * Checks the bean class chosen for an element against the interface its JavaBeanConfigurator
 * requires, and adds warnings and errors to the validation context's result instead of throwing.
 * Checks run in a fixed order and a missing or non-implementing class ends validation at once, so
 * each class gets at most one error.
 */
package ch.veltavan.ivy.process.config.activity.pi.bean;

import ch.veltavan.ivy.java.config.index.JavaAnnotation;
import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message;

public class JavaBeanValidator
{
  private final JavaBeanConfigurator configurator;
  private final ProcessValidationContext ctx;

  public JavaBeanValidator(JavaBeanConfigurator configurator, ProcessValidationContext ctx)
  {
    this.configurator = configurator;
    this.ctx = ctx;
  }

  public void validate()
  {
    validateClass(configurator.getElement().getJavaClass());
  }

  public void validateClass(JavaClass javaClass)
  {
    if (javaClass.isEmpty())
    {
      Message msg = Message.warn("javaClass")
        .text("There is no bean class defined. Expected a bean of type '"+configurator.interfaceType+"'.");
      ctx.result().add(msg);
      return;
    }
    var coreImpls = IvyCoreProgramBeans.ivyCoreTypes(configurator.interfaceType);
    // Bundled core beans are accepted by name alone, without an index lookup; of these only the
    // auto-start bean draws a deprecation warning.
    if (coreImpls.contains(javaClass.getClassName()))
    {
      if(IvyCoreProgramBeans.AUTO_START.equals(javaClass.getClassName()))
      {
        warnDeprecated(javaClass.getClassName());
      }
      return;
    }

    var type = configurator.loadType(javaClass.getClassName());
    if (type.isEmpty())
    {
      Message msg = Message.error("javaClass")
        .text("Cannot find class '"+javaClass.getClassName()+"'");
      ctx.result().add(msg);
      return;
    }
    JavaClassInfo javaType = type.get();

    // Throws if the required interface itself is missing from the index, rather than reporting a
    // message.
    JavaClassInfo interfaceType = configurator.interfaceType();
    if (!interfaceType.isAssignableFrom(javaType))
    {
      Message msg = Message.error("javaClass")
        .text("'"+javaType.name()+"' must implement the interface '"+interfaceType.name()+"' in oder to be used here.");
      ctx.result().add(msg);
      return;
    }

    // This check does not return, so a class lacking a public default constructor can still
    // receive the deprecation warning below.
    if (!javaType.hasDefaultConstructor())
    {
      Message msg = Message.error("javaClass")
        .text("'"+javaType.name()+"' must implement a public default constructor.");
      ctx.result().add(msg);
    }

    if (javaType.annotations().annotation(JavaAnnotation.DEPRECATED).isPresent())
    {
      warnDeprecated(javaType.name());
    }
  }

  private void warnDeprecated(String javaType)
  {
    Message msg = Message.warn("javaClass")
      .text("'"+javaType+"' is deprecated");
    ctx.result().add(msg);
  }

}
