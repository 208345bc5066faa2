package ch.veltavan.ivy.dialog.jsf.config.validation.el.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType.ElMethod;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType.ElProperty;

import java.util.List;
import java.util.Optional;

/**
 * Looks up what 'target.name' or 'target.name(args)' refers to on the type of the target. A call
 * with arguments takes a method; without, a property comes first and a method (a method reference
 * such as an action) second.
 */
class PropertyOrMethodResolver
{
  record Result(ElType type, Optional<ElProperty> property, Optional<ElMethod> method, Optional<String> throwableMessage)
  {
    static final Result EMPTY = new Result(null, Optional.empty(), Optional.empty(), Optional.empty());

    boolean isEmpty()
    {
      return property.isEmpty() && method.isEmpty();
    }
  }

  static Result propertyOrMethod(ElNodeVisitor.Arg arg, String name)
  {
    ElType type = arg.target() == null ? null : arg.target().type();
    if (type == null)
    {
      return Result.EMPTY;
    }
    try
    {
      if (!arg.hasArgs())
      {
        var property = type.properties().stream().filter(p -> p.name().equals(name)).findFirst();
        if (property.isPresent())
        {
          return new Result(property.get().type(), property, Optional.empty(), Optional.empty());
        }
      }
      var method = method(type.methods(), name, arg.methodArgs().size());
      if (method.isPresent())
      {
        return new Result(method.get().returnType(), Optional.empty(), method, Optional.empty());
      }
      return Result.EMPTY;
    }
    catch (RuntimeException | LinkageError ex)
    {
      return new Result(null, Optional.empty(), Optional.empty(), Optional.ofNullable(ex.getMessage()));
    }
  }

  /**
   * A method of that name whose parameters fit the argument count wins; otherwise any method of
   * that name, so that a wrong argument count is reported by the arguments check.
   */
  private static Optional<ElMethod> method(List<ElMethod> methods, String name, int argCount)
  {
    var named = methods.stream().filter(m -> m.name().equals(name)).toList();
    return named.stream()
            .filter(m -> m.parameters().size() == argCount || (m.varArgs() && argCount >= m.parameters().size() - 1))
            .findFirst()
            .or(() -> named.stream().findFirst());
  }
}
