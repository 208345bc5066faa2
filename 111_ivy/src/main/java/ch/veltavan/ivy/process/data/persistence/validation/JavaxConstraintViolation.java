/*
 * Adapts a Jakarta constraint violation to the javax interface by delegation: plain getters
 * forward to the wrapped violation, while the property path, its nodes and the constraint
 * descriptor are wrapped in nested adapters created anew on each call. Enum values such as element
 * kind, constraint target and value unwrapping are converted by constant name, so each Jakarta
 * constant needs a javax constant of the same name. Both unwrap methods try the wrapped Jakarta
 * object before delegating to its own unwrap.
 */
package ch.veltavan.ivy.process.data.persistence.validation;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintTarget;
import javax.validation.ConstraintValidator;
import javax.validation.ElementKind;
import javax.validation.Path;
import javax.validation.Payload;
import javax.validation.metadata.ConstraintDescriptor;
import javax.validation.metadata.ValidateUnwrappedValue;

/**
 * A constraint violation of the Jakarta Bean Validation API (which the persistence provider
 * reports) seen through the javax API (which the scripts and dialogs of the projects use). The
 * payload and validator classes of the constraint are Jakarta types and have no javax counterpart,
 * so the descriptor reports none.
 *
 * @param <T> type of the root bean
 */
public class JavaxConstraintViolation<T> implements javax.validation.ConstraintViolation<T>
{
  /**
   * Every getter reads through this wrapped violation; it is never replaced.
   */
  private final jakarta.validation.ConstraintViolation<T> violation;

  public JavaxConstraintViolation(jakarta.validation.ConstraintViolation<T> violation)
  {
    this.violation = violation;
  }

  @Override
  public String getMessage()
  {
    return violation.getMessage();
  }

  @Override
  public String getMessageTemplate()
  {
    return violation.getMessageTemplate();
  }

  @Override
  public T getRootBean()
  {
    return violation.getRootBean();
  }

  @Override
  public Class<T> getRootBeanClass()
  {
    return violation.getRootBeanClass();
  }

  @Override
  public Object getLeafBean()
  {
    return violation.getLeafBean();
  }

  @Override
  public Object[] getExecutableParameters()
  {
    return violation.getExecutableParameters();
  }

  @Override
  public Object getExecutableReturnValue()
  {
    return violation.getExecutableReturnValue();
  }

  @Override
  public Path getPropertyPath()
  {
    // A fresh adapter on each call, so two calls give distinct but equivalent paths.
    return new JavaxPath(violation.getPropertyPath());
  }

  @Override
  public Object getInvalidValue()
  {
    return violation.getInvalidValue();
  }

  @Override
  public ConstraintDescriptor<?> getConstraintDescriptor()
  {
    return new JavaxConstraintDescriptor<>(violation.getConstraintDescriptor());
  }

  @Override
  public <U> U unwrap(Class<U> type)
  {
    // Order matters: a Jakarta type, e.g. jakarta.validation.ConstraintViolation.class, yields the
    // wrapped violation; a javax type yields this adapter; anything else goes to the Jakarta
    // unwrap.
    if (type.isInstance(violation))
    {
      return type.cast(violation);
    }
    if (type.isInstance(this))
    {
      return type.cast(this);
    }
    return violation.unwrap(type);
  }

  @Override
  public String toString()
  {
    return violation.toString();
  }

  private static final class JavaxPath implements Path
  {
    private final jakarta.validation.Path path;

    private JavaxPath(jakarta.validation.Path path)
    {
      this.path = path;
    }

    @Override
    public Iterator<Node> iterator()
    {
      // Copies the nodes on each call, so removing through the returned iterator only changes the
      // copy.
      List<Node> nodes = new ArrayList<>();
      path.forEach(node -> nodes.add(new JavaxNode(node)));
      return nodes.iterator();
    }

    @Override
    public String toString()
    {
      return path.toString();
    }
  }

  private static final class JavaxNode implements Path.Node
  {
    private final jakarta.validation.Path.Node node;

    private JavaxNode(jakarta.validation.Path.Node node)
    {
      this.node = node;
    }

    @Override
    public String getName()
    {
      return node.getName();
    }

    @Override
    public boolean isInIterable()
    {
      return node.isInIterable();
    }

    @Override
    public Integer getIndex()
    {
      return node.getIndex();
    }

    @Override
    public Object getKey()
    {
      return node.getKey();
    }

    @Override
    public ElementKind getKind()
    {
      // Maps by constant name; valueOf throws IllegalArgumentException if javax has no constant of
      // that name.
      return ElementKind.valueOf(node.getKind().name());
    }

    @Override
    public <N extends Path.Node> N as(Class<N> nodeType)
    {
      // Casts this adapter, which implements only Path.Node, so only Path.Node or its supertypes
      // succeed; any other node type throws ClassCastException.
      return nodeType.cast(this);
    }

    @Override
    public String toString()
    {
      return node.toString();
    }
  }

  private static final class JavaxConstraintDescriptor<A extends Annotation> implements ConstraintDescriptor<A>
  {
    private final jakarta.validation.metadata.ConstraintDescriptor<A> descriptor;

    private JavaxConstraintDescriptor(jakarta.validation.metadata.ConstraintDescriptor<A> descriptor)
    {
      this.descriptor = descriptor;
    }

    @Override
    public A getAnnotation()
    {
      return descriptor.getAnnotation();
    }

    @Override
    public String getMessageTemplate()
    {
      return descriptor.getMessageTemplate();
    }

    @Override
    public Set<Class<?>> getGroups()
    {
      return descriptor.getGroups();
    }

    @Override
    public Set<Class<? extends Payload>> getPayload()
    {
      return Set.of();
    }

    @Override
    public ConstraintTarget getValidationAppliesTo()
    {
      jakarta.validation.ConstraintTarget target = descriptor.getValidationAppliesTo();
      // A null target stays null instead of failing in valueOf.
      return target == null ? null : ConstraintTarget.valueOf(target.name());
    }

    @Override
    public List<Class<? extends ConstraintValidator<A, ?>>> getConstraintValidatorClasses()
    {
      return List.of();
    }

    @Override
    public Map<String, Object> getAttributes()
    {
      return descriptor.getAttributes();
    }

    @Override
    public Set<ConstraintDescriptor<?>> getComposingConstraints()
    {
      // Wraps each composing descriptor in a new adapter, so nested constraints are converted
      // recursively; the resulting set is unmodifiable.
      return descriptor.getComposingConstraints().stream()
              .map(JavaxConstraintDescriptor::new)
              .collect(Collectors.toUnmodifiableSet());
    }

    @Override
    public boolean isReportAsSingleViolation()
    {
      return descriptor.isReportAsSingleViolation();
    }

    @Override
    public ValidateUnwrappedValue getValueUnwrapping()
    {
      // Converted by constant name, like the element kind.
      return ValidateUnwrappedValue.valueOf(descriptor.getValueUnwrapping().name());
    }

    @Override
    public <U> U unwrap(Class<U> type)
    {
      // Unlike the violation's unwrap, this does not check the adapter itself before delegating to
      // the Jakarta descriptor.
      if (type.isInstance(descriptor))
      {
        return type.cast(descriptor);
      }
      return descriptor.unwrap(type);
    }

    @Override
    public String toString()
    {
      return descriptor.toString();
    }
  }
}
