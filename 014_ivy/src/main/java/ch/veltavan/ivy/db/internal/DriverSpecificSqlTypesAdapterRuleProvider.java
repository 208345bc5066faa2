/*
 * Gives scripting adapter rules to driver-specific subclasses of java.sql.Date, Time and Timestamp
 * by reusing the repository's default rule for the matching standard SQL type. getRule and hasRule
 * answer only when the target is one of the three meta types cached here. The default-rule methods
 * depend only on the source class. install registers a new instance with the shared rule
 * repository.
 */
package ch.veltavan.ivy.db.internal;

import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.IIvyAdapterRule;
import ch.veltavan.ivy.scripting.types.IIvyAdapterRuleProvider;
import ch.veltavan.ivy.scripting.types.IvyAdapterRuleRepository;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

@SuppressWarnings({"unchecked", "rawtypes"})
public class DriverSpecificSqlTypesAdapterRuleProvider implements IIvyAdapterRuleProvider {

  // isTargetType compares against these instances by reference, so a target MetaType matches only
  // if it is one of these very objects.
  private final MetaType<Date> dateMetaType = (MetaType) MetaType.valueOf(Date.class);
  private final MetaType<Time> timeMetaType = (MetaType) MetaType.valueOf(Time.class);
  private final MetaType<Timestamp> timestampMetaType = (MetaType) MetaType.valueOf(Timestamp.class);

  @Override
  public <S> IIvyAdapterRule<S, ?> getDefaultRule(MetaType<S> sourceType) {
    // A meta type without a Java class never gets a rule.
    if (sourceType.getJavaClass() == null) {
      return null;
    }
    Class<S> javaClass = sourceType.getJavaClass();
    // Only java.util.Date subclasses go further. For example, a driver class that extends
    // Timestamp fails the Date and Time checks and gets the timestamp default rule. Any other
    // java.util.Date subclass falls through to null.
    if (java.util.Date.class.isAssignableFrom(javaClass)) {
      if (Date.class.isAssignableFrom(javaClass)) {
        return (IIvyAdapterRule<S, ?>) IvyAdapterRuleRepository.getInstance().getDefaultRule(dateMetaType);
      }
      if (Time.class.isAssignableFrom(javaClass)) {
        return (IIvyAdapterRule<S, ?>) IvyAdapterRuleRepository.getInstance().getDefaultRule(timeMetaType);
      }
      if (Timestamp.class.isAssignableFrom(javaClass)) {
        return (IIvyAdapterRule<S, ?>) IvyAdapterRuleRepository.getInstance().getDefaultRule(timestampMetaType);
      }
    }
    return null;
  }

  @Override
  public <S, T> IIvyAdapterRule<S, T> getRule(MetaType<S> sourceType,
          MetaType<T> targetType) {
    // The source's default rule is returned whichever of the three targets is asked for, so it may
    // produce a different one of these types than the requested target.
    if (isTargetType(targetType)) {
      return (IIvyAdapterRule<S, T>) getDefaultRule(sourceType);
    }
    return null;
  }

  @Override
  public boolean hasDefaultRule(MetaType<?> sourceType) {
    // True exactly when getDefaultRule finds a rule for the source type.
    if (getDefaultRule(sourceType) != null) {
      return true;
    }
    return false;
  }

  @Override
  public boolean hasRule(MetaType<?> sourceType, MetaType<?> targetType) {
    // Gives the same answer as hasDefaultRule, but only for one of the three cached targets; any
    // other target gives false.
    if (isTargetType(targetType)) {
      return hasDefaultRule(sourceType);
    }
    return false;
  }

  private boolean isTargetType(MetaType<?> targetType) {
    if (targetType == dateMetaType ||
            targetType == timeMetaType ||
            targetType == timestampMetaType) {
      return true;
    }
    return false;
  }

  // Builds a new provider on each call and adds it to the shared repository.
  public static void install() {
    IvyAdapterRuleRepository.getInstance().addRuleProvider(new DriverSpecificSqlTypesAdapterRuleProvider());
  }

}
