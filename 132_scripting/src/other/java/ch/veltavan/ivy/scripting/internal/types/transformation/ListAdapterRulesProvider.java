package ch.veltavan.ivy.scripting.internal.types.transformation;

import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.IIvyAdapterRule;
import ch.veltavan.ivy.scripting.types.IIvyAdapterRuleProvider;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;
import ch.veltavan.log.Logger;

import java.util.List;

/**
 * Contains the rule(s) to convert between ivy {@link ch.veltavan.ivy.scripting.objects.List}s (which are also
 * java {@link java.util.List}s) and their generic versions.
 */
public class ListAdapterRulesProvider implements IIvyAdapterRuleProvider
{
  /**
   * There is only one instance of this class. 
   */
  public static final ListAdapterRulesProvider SINGLETON = new ListAdapterRulesProvider();

  /**
   * Package-private constructor; use {@link #SINGLETON}.
   */
  ListAdapterRulesProvider()
  {}
  
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean hasDefaultRule (MetaType<?> sourceType)
  {
    return false;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public <S> IIvyAdapterRule<S, ?> getDefaultRule (MetaType<S> type)
  {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean hasRule (MetaType<?> sourceType, MetaType<?> targetType)
  {
    // The java-to-ivy direction needs no extra check because its target is always the ivy List
    // class itself.
    if (hasRuleJava2Ivy(sourceType, targetType))
    {
      return true;
    }
    // In the reverse direction the target is a java list class, so the rule only exists if that
    // class can be created with its no-arg constructor.
    if (hasRuleJava2Ivy(targetType, sourceType))
    {
      try
      {
        /*
         * We only return true if we can actually instantiate the list. 
         * In the case of Collection we fail here with an exception.
         */
        targetType.getJavaClass().getDeclaredConstructor().newInstance();
        return true;
      }
      catch (Throwable ex)
      {
        return false;
      }
    }
    return false;
  }

  /**
   * Matches when the source is any java.util.List class or a MetaTypeList, and the target is a
   * MetaTypeList whose java class is exactly the ivy List. A source without a java class never
   * matches.
   */
  private static boolean hasRuleJava2Ivy(MetaType<?> sourceType, MetaType<?> targetType)
  {
    Class<?> sourceClass = sourceType.getJavaClass();
    if (sourceClass != null)
    {
      if (List.class.isAssignableFrom(sourceClass) || sourceType instanceof MetaType.MetaTypeList)
      {
        if (targetType instanceof MetaType.MetaTypeList
          && targetType.getJavaClass() == ch.veltavan.ivy.scripting.objects.List.class)
        {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public <S, T> IIvyAdapterRule<S, T> getRule (MetaType<S> sourceType, MetaType<T> targetType)
  {
    // Java-to-ivy is tested first, so a pair that fits both directions (ivy List to ivy List) gets
    // the java-to-ivy rule, the same as in hasRule.
    if (hasRuleJava2Ivy(sourceType, targetType))
    {
      return new JavaList2IvyListAdapterRule<S, T>(sourceType, targetType);
    }
    if (hasRuleJava2Ivy(targetType, sourceType))
    {
      return new IvyList2JavaAdapterRule<S, T>(sourceType, targetType);
    }
    return null;
  }

  /**
   * Converts a java {@link List} to an ivy {@link ch.veltavan.ivy.scripting.objects.List}.
   *
   * @param <J> the java list class.
   * @param <I> the ivy list class.
   */
  static class JavaList2IvyListAdapterRule<J, I> extends AbstractIvyAdapterRule<J, I>
  {
    private MetaType<?> memberType;

    @SuppressWarnings("rawtypes")
    private JavaList2IvyListAdapterRule (MetaType<J> javaType, MetaType<I> ivyType)
    {
      super(javaType, ivyType);
      assert hasRuleJava2Ivy(javaType, ivyType);
      // The cast holds because hasRuleJava2Ivy only accepts a MetaTypeList target. The member type
      // is handed to every ivy list this rule builds.
      memberType = ((MetaType.MetaTypeList)ivyType).getMemberType();
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    protected I mapInternal (J javaList)
    {
      // Input that is not a java.util.List maps to null instead of throwing.
      if (javaList instanceof List)
      {
        return (I)ch.veltavan.ivy.scripting.objects.List.forJavaList(memberType, (List)javaList);
      }
      return null;
    }
  }

  /**
   * Converts an ivy {@link ch.veltavan.ivy.scripting.objects.List} to a (possibly generic) java list of a
   * specific implementation type.
   * @param <I> the ivy list class.
   * @param <J> the java list class.
   */
  private static class IvyList2JavaAdapterRule<I, J> extends AbstractIvyAdapterRule<I, J>
  {
    private static final Logger LOGGER = Logger.getPackageLogger(IvyList2JavaAdapterRule.class);

    IvyList2JavaAdapterRule (MetaType<I> ivyType, MetaType<J> javaType)
    {
      super(ivyType, javaType);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    protected J mapInternal (I ivyList)
    {
      try
      {
        return (J)((ch.veltavan.ivy.scripting.objects.List)ivyList).asJavaList(getTargetType().getJavaClass());
      }
      catch (Exception ex)
      {
        // With assertions on, a failed instantiation stops here. Without them it is logged and the
        // mapping yields null.
        assert false : "Rule should not exist if instantiation not possible";
        LOGGER.error("Rule {0} can not instantiate list of type {1}", ex,
          new Object[] {this, getTargetType().getJavaClass()});
        return null;
      }
    }
  }
}
