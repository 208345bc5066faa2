/*
 * Wraps a bean validation BeanDescriptor so that constraint attributes report an
 * already-interpolated message. Property lookups return an IvyPropertyDescriptor, whose constraint
 * descriptors are each wrapped as IvyConstraintDescriptor. That wrapper's getAttributes copies the
 * attribute map and replaces the "message" entry with the output of the default validator
 * factory's interpolator. All other calls go through the wrapper superclasses to the wrapped
 * descriptors.
 */
package ch.veltavan.ivy.macro.beanvalidation;

import ch.veltavan.ivy.beanvalidation.metadata.BeanDescriptorWrapper;
import ch.veltavan.ivy.beanvalidation.metadata.ContraintDescriptorWrapper;
import ch.veltavan.ivy.beanvalidation.metadata.PropertyDescriptorWrapper;

import javax.validation.MessageInterpolator;
import javax.validation.Validation;
import javax.validation.metadata.BeanDescriptor;
import javax.validation.metadata.ConstraintDescriptor;
import javax.validation.metadata.PropertyDescriptor;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ExpandedMessageBeanDescriptor extends BeanDescriptorWrapper {

  private final BeanDescriptor original;

  public ExpandedMessageBeanDescriptor(BeanDescriptor original) {
    super(original);
    this.original = original;
  }

  @Override
  public PropertyDescriptor getConstraintsForProperty(String propertyName) {
    PropertyDescriptor property = original.getConstraintsForProperty(propertyName);
    // A null result, for a property without constraints, is passed through rather than wrapped.
    if (property == null) {
      return null;
    }
    return new IvyPropertyDescriptor(property);
  }

  private static class IvyPropertyDescriptor extends PropertyDescriptorWrapper {

    public IvyPropertyDescriptor(PropertyDescriptor original) {
      super(original);
    }

    @Override
    public Set<ConstraintDescriptor<?>> getConstraintDescriptors() {
      // Each call builds a new set of new wrappers around the wrapped property's constraint
      // descriptors.
      return super.getConstraintDescriptors().stream()
              .map(IvyConstraintDescriptor::new)
              .collect(Collectors.toSet());
    }
  }

  static class IvyConstraintDescriptor<T extends Annotation> extends ContraintDescriptorWrapper<T> {

    private static final String MESSAGE_ATTRIBUTE = "message";
    /**
     * Static and shared by all instances. It is built lazily on first interpolation from the
     * default validator factory.
     */
    private static MessageInterpolator interpolator;
    final ConstraintDescriptor<T> original;

    public IvyConstraintDescriptor(ConstraintDescriptor<T> original) {
      super(original);
      this.original = original;
    }

    @Override
    public Map<String, Object> getAttributes() {
      // Works on a copy, so the wrapped descriptor's attribute map is left unchanged.
      Map<String, Object> attrs = new HashMap<>(super.getAttributes());
      // If the message is absent or null, the key stays removed and the remaining attributes are
      // returned as they were.
      String message = (String)attrs.remove(MESSAGE_ATTRIBUTE);
      if (message != null) {
        message = interpolateMessage(message);
        attrs.put(MESSAGE_ATTRIBUTE, message);
      }
      return attrs;
    }

    private String interpolateMessage(String rawMessage) {
      // The context supplies only the wrapped constraint descriptor. The validated value and
      // unwrap both give null, so the interpolation sees no validated value.
      return getInterpolator().interpolate(rawMessage, new MessageInterpolator.Context() {
        @Override
        public ConstraintDescriptor<?> getConstraintDescriptor() {
          return original;
        }

        @Override
        public Object getValidatedValue() {
          return null;
        }

        @Override
        public <E> E unwrap(Class<E> type) {
          return null;
        }
      });
    }

    private MessageInterpolator getInterpolator() {
      if (interpolator == null) {
        interpolator = Validation.buildDefaultValidatorFactory().getMessageInterpolator();
      }
      return interpolator;
    }
  }
}
