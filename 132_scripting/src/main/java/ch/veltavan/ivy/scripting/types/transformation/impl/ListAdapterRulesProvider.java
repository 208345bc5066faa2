/*
 * Supplies adapter rules between Java lists and the scripting List type, building a new rule for
 * each type pair instead of offering default rules. hasRule and getRule both use hasRuleJava2Ivy
 * and try it in both directions. A Java-to-scripting pair gets a rule that wraps the Java list.
 * The reversed pair gets a rule that copies the scripting list into a Java list of the target
 * class. For the reversed case only hasRule also constructs the target class once; getRule does
 * not repeat that check.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.IIvyAdapterRule;
import ch.veltavan.ivy.scripting.types.IIvyAdapterRuleProvider;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;
import ch.veltavan.log.Logger;

import java.util.List;

public class ListAdapterRulesProvider implements IIvyAdapterRuleProvider
{

  public static final ListAdapterRulesProvider SINGLETON = new ListAdapterRulesProvider();

  ListAdapterRulesProvider()
  {
  }

  @Override
  public boolean hasDefaultRule(MetaType<?> sourceType)
  {
    return false; // dynamic, no defaults
  }

  @Override
  public <S> IIvyAdapterRule<S, ?> getDefaultRule(MetaType<S> type)
  {
    return null; // dynamic, no defaults
  }

  @Override
  public boolean hasRule(MetaType<?> sourceType, MetaType<?> targetType)
  {
    if (hasRuleJava2Ivy(sourceType, targetType))
    {
      return true;
    }
    else if (hasRuleJava2Ivy(targetType, sourceType))
    {
      // the target java list type must be instantiable
      boolean rc = true;
      try
      {
        targetType.getJavaClass().getDeclaredConstructor().newInstance();
      }
      catch (Throwable ex)
      {
        rc = false;
      }
      return rc;
    }
    else
    {
      return false;
    }
  }

  /**
   * True only when the source class is non-null, the source is a java.util.List implementation or
   * a list meta type, and the target is a list meta type whose Java class is exactly the scripting
   * List.
   */
  private static boolean hasRuleJava2Ivy(MetaType<?> sourceType, MetaType<?> targetType)
  {
    Class<?> sourceClass = sourceType.getJavaClass();
    if ((sourceClass != null) && (List.class.isAssignableFrom(sourceClass) || (sourceType instanceof MetaType.MetaTypeList))
        && (targetType instanceof MetaType.MetaTypeList) && targetType.getJavaClass() == ch.veltavan.ivy.scripting.objects.List.class)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  @Override
  public <S, T> IIvyAdapterRule<S, T> getRule(MetaType<S> sourceType, MetaType<T> targetType)
  {
    if (hasRuleJava2Ivy(sourceType, targetType))
    {
      return new JavaList2IvyListAdapterRule<>(sourceType, targetType);
    }
    else if (hasRuleJava2Ivy(targetType, sourceType))
    {
      return new IvyList2JavaAdapterRule<>(sourceType, targetType);
    }
    else
    {
      return null;
    }
  }

  static class JavaList2IvyListAdapterRule<J, I> extends AbstractIvyAdapterRule<J, I>
  {
    private final MetaType<?> memberType;

    private JavaList2IvyListAdapterRule(MetaType<J> javaType, MetaType<I> ivyType)
    {
      super(javaType, ivyType);
      // The cast holds because hasRuleJava2Ivy only accepts a MetaTypeList as the scripting side;
      // the member type is read once and reused for every mapped list.
      memberType = ((MetaType.MetaTypeList) ivyType).getMemberType();
    }

    @Override
    protected I mapInternal(J javaList)
    {
      // A value that is not a java.util.List maps to null.
      if (javaList instanceof List)
      {
        return (I) ch.veltavan.ivy.scripting.objects.List.forJavaList((MetaType) memberType, (List) javaList);
      }
      return null;
    }
  }

  private static class IvyList2JavaAdapterRule<I, J> extends AbstractIvyAdapterRule<I, J>
  {
    private static final Logger LOGGER = Logger.getPackageLogger(IvyList2JavaAdapterRule.class);

    IvyList2JavaAdapterRule(MetaType<I> ivyType, MetaType<J> javaType)
    {
      super(ivyType, javaType);
    }

    @Override
    protected J mapInternal(I ivyList)
    {
      J rc = null;
      try
      {
        // The target Java class handed to asJavaList is the same class that hasRule already
        // instantiated once when it accepted this pair.
        rc = (J) ((ch.veltavan.ivy.scripting.objects.List) ivyList).asJavaList(getTargetType().getJavaClass());
      }
      catch (Exception ex)
      {
        // Failures are logged together with the rule and the class, and the rule then returns null
        // instead of throwing.
        LOGGER.error("Rule {0} can not instantiate list of type {1}", ex, new Object[] {this, getTargetType().getJavaClass()});
      }
      return rc;
    }
  }
}
