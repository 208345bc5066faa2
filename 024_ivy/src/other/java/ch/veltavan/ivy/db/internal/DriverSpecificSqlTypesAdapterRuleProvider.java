/*
 * Maps JDBC driver-specific subclasses of java.sql.Date, Time and Timestamp onto the repository's
 * default rules for those three standard types. getDefaultRule tests the source class and
 * delegates to IvyAdapterRuleRepository with the matching stored meta type. getRule and hasRule
 * answer only when the target is one of the three stored meta types. install registers a new
 * instance with the repository.
 */
package ch.veltavan.ivy.db.internal;

import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.IIvyAdapterRule;
import ch.veltavan.ivy.scripting.types.IIvyAdapterRuleProvider;
import ch.veltavan.ivy.scripting.types.IvyAdapterRuleRepository;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/*
 * This Ivy adapter rule maps JDBC driver specific subtypes of
 * java.sql.Time/java.sql.Date/java.sql.Timestamp to the default rules Ivy
 * provides for these standard types.
 */
public class DriverSpecificSqlTypesAdapterRuleProvider implements IIvyAdapterRuleProvider {
  /**
   * getRule and hasRule match targets by reference, so only these exact instances count as
   * supported targets.
   */
  private MetaType<Date> dateMetaType = MetaType.valueOf(Date.class);
  private MetaType<Time> timeMetaType = MetaType.valueOf(Time.class);
  private MetaType<Timestamp> timestampMetaType = MetaType.valueOf(Timestamp.class);

  @SuppressWarnings("unchecked")
  @Override
  public <S> IIvyAdapterRule<S, ?> getDefaultRule(MetaType<S> sourceType) {
    assert sourceType != null : "Parameter sourceType must not be null";

    // A meta type without a Java class gets no rule, rather than reaching isAssignableFrom with
    // null.
    if (sourceType.getJavaClass() == null) {
      return null;
    }

    Class<S> javaClass = sourceType.getJavaClass();

    // The outer check skips unrelated classes. For example, a driver subclass of Timestamp passes
    // it and then the third inner test, which returns the standard Timestamp rule.
    if (java.util.Date.class.isAssignableFrom(javaClass)) {
      if (java.sql.Date.class.isAssignableFrom(javaClass)) {
        return (IIvyAdapterRule<S, ?>) IvyAdapterRuleRepository.getInstance().getDefaultRule(dateMetaType);
      }
      if (java.sql.Time.class.isAssignableFrom(javaClass)) {
        return (IIvyAdapterRule<S, ?>) IvyAdapterRuleRepository.getInstance().getDefaultRule(timeMetaType);
      }
      if (java.sql.Timestamp.class.isAssignableFrom(javaClass)) {
        return (IIvyAdapterRule<S, ?>) IvyAdapterRuleRepository.getInstance().getDefaultRule(timestampMetaType);
      }
    }

    return null;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <S, T> IIvyAdapterRule<S, T> getRule(MetaType<S> sourceType, MetaType<T> targetType) {
    // An equal but distinct MetaType instance falls to the else branch and gets null.
    if ((targetType == dateMetaType) || (targetType == timeMetaType) || (targetType == timestampMetaType)) {
      return (IIvyAdapterRule<S, T>) getDefaultRule(sourceType);
    } else {
      return null;
    }
  }

  @Override
  public boolean hasDefaultRule(MetaType<?> sourceType) {
    // Presence is decided by actually resolving the rule, so this always agrees with
    // getDefaultRule.
    IIvyAdapterRule<?, ?> rule = getDefaultRule(sourceType);

    if (rule != null) {
      return true;
    }

    return false;
  }

  @Override
  public boolean hasRule(MetaType<?> sourceType, MetaType<?> targetType) {
    if ((targetType == dateMetaType) || (targetType == timeMetaType) || (targetType == timestampMetaType)) {
      return hasDefaultRule(sourceType);
    } else {
      return false;
    }
  }
  
  public static void install() {
    IvyAdapterRuleRepository.getInstance().addRuleProvider(new DriverSpecificSqlTypesAdapterRuleProvider());
  }
}
