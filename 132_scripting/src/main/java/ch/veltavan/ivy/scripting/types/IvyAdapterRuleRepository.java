package ch.veltavan.ivy.scripting.types;

import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.transformation.impl.ArrayAdapterRulesProvider;
import ch.veltavan.ivy.scripting.types.transformation.impl.ByteArray_to_IvyBinary_AdapterRule;
import ch.veltavan.ivy.scripting.types.transformation.impl.ByteList_to_IvyBinary_AdapterRule;
import ch.veltavan.ivy.scripting.types.transformation.impl.ByteWrapperArray_to_IvyBinary_AdapterRule;
import ch.veltavan.ivy.scripting.types.transformation.impl.IvyBinary_to_ByteArray_AdapterRule;
import ch.veltavan.ivy.scripting.types.transformation.impl.IvyBinary_to_ByteList_AdapterRule;
import ch.veltavan.ivy.scripting.types.transformation.impl.IvyBinary_to_ByteWrapperArray_AdapterRule;
import ch.veltavan.ivy.scripting.types.transformation.impl.IvyDateTime_to_IvyDate_AdapterRule;
import ch.veltavan.ivy.scripting.types.transformation.impl.IvyDateTime_to_IvyTime_AdapterRule;
import ch.veltavan.ivy.scripting.types.transformation.impl.IvyDateTime_to_JavaDate_AdapterRule;
import ch.veltavan.ivy.scripting.types.transformation.impl.IvyDateTime_to_SqlTimestamp_AdapterRule;
import ch.veltavan.ivy.scripting.types.transformation.impl.IvyDate_to_JavaDate_AdapterRule;
import ch.veltavan.ivy.scripting.types.transformation.impl.IvyDate_to_SqlDate_AdapterRule;
import ch.veltavan.ivy.scripting.types.transformation.impl.IvyTime_to_JavaDate_AdapterRule;
import ch.veltavan.ivy.scripting.types.transformation.impl.IvyTime_to_SqlTime_AdapterRule;
import ch.veltavan.ivy.scripting.types.transformation.impl.JavaDate_to_IvyDateTime_AdapterRule;
import ch.veltavan.ivy.scripting.types.transformation.impl.JavaDate_to_IvyDate_AdapterRule;
import ch.veltavan.ivy.scripting.types.transformation.impl.JavaDate_to_IvyTime_AdapterRule;
import ch.veltavan.ivy.scripting.types.transformation.impl.ListAdapterRulesProvider;
import ch.veltavan.ivy.scripting.types.transformation.impl.SqlDate_to_IvyDate_AdapterRule;
import ch.veltavan.ivy.scripting.types.transformation.impl.SqlTime_to_IvyTime_AdapterRule;
import ch.veltavan.ivy.scripting.types.transformation.impl.SqlTimestamp_to_IvyDateTime_AdapterRule;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This singleton repository contains the rules which map external values to Ivy values and vice-versa.
 * 
 * Use {@link IvyAdapterRuleRepository#addRuleProvider(IIvyAdapterRuleProvider)} to 
 * add custom conversion to ivy.
 * 
 * For simple rule additions use {@link IIvyAdapterRule} and 
 * {@link IvyAdapterRuleRepository#addRule(IIvyAdapterRule, boolean)}.
 *
 */
public class IvyAdapterRuleRepository
{
  
  private static final Logger LOGGER = Logger.getClassLogger(IvyAdapterRuleRepository.class);

  /**
   * Created lazily by getInstance. destroyInstance resets it to null, and the next getInstance
   * then builds and populates a fresh repository.
   */
  private static volatile IvyAdapterRuleRepository sInstance;

  public static IvyAdapterRuleRepository getInstance()
  {
    // Read once, so a concurrent destroyInstance cannot make this return null.
    IvyAdapterRuleRepository instance = sInstance;
    if (instance == null)
    {
      synchronized (IvyAdapterRuleRepository.class)
      {
        if (sInstance == null)
        {
          // Filled with the built-in rules on first use; its full rule list is logged at debug level.
          sInstance = createInstance(true);
          LOGGER.debug("Created AdapterRulesRepository:\n" + sInstance);
        }
        instance = sInstance;
      }
    }
    return instance;
  }

  /**
   * populate=false yields a repository whose only provider is the internal rule collection, with
   * no rules in it.
   */
  static IvyAdapterRuleRepository createInstance(boolean populate)
  {
    IvyAdapterRuleRepository repo = new IvyAdapterRuleRepository();
    if (populate)
    {
      populate(repo);
    }
    return repo;
  }

  /**
   * Each source type may have only one default rule, so registering a second default for the same
   * source throws IllegalStateException. The two providers added at the end are consulted after
   * the internal rule collection.
   */
  static void populate(IvyAdapterRuleRepository aRepo)
  {
    // SqlTimestamp, SqlTime and SqlDate are mapped by default to IvyDateTime, IvyTime and IvyDate
    
    aRepo.addRule(SqlTimestamp_to_IvyDateTime_AdapterRule.SINGLETON, true);
    // The reverse direction is registered as a non-default rule. It is used only when the target
    // type is named explicitly, as in mapTo or mappingExists.
    aRepo.addRule(IvyDateTime_to_SqlTimestamp_AdapterRule.SINGLETON, false);
    
    aRepo.addRule(SqlTime_to_IvyTime_AdapterRule.SINGLETON, true);
    aRepo.addRule(IvyTime_to_SqlTime_AdapterRule.SINGLETON, false);
    
    aRepo.addRule(SqlDate_to_IvyDate_AdapterRule.SINGLETON, true);
    aRepo.addRule(IvyDate_to_SqlDate_AdapterRule.SINGLETON, false);
    
    // java.util.Date maps to IvyDateTime by default. Marking any of the Date or Time rules below
    // as default would throw, because this source already has a default.
    aRepo.addRule(JavaDate_to_IvyDateTime_AdapterRule.SINGLETON, true);
    aRepo.addRule(IvyDateTime_to_JavaDate_AdapterRule.SINGLETON, false);
    
    // no default rules for these types --> you must specify a type explicitly exactly where you want to use one of those.
    aRepo.addRule(JavaDate_to_IvyDate_AdapterRule.SINGLETON, false);
    aRepo.addRule(IvyDate_to_JavaDate_AdapterRule.SINGLETON, false);
    aRepo.addRule(JavaDate_to_IvyTime_AdapterRule.SINGLETON, false);
    aRepo.addRule(IvyTime_to_JavaDate_AdapterRule.SINGLETON, false);
    
    // allow explicitly to throw away date parts (and time part for IvyDate)
    aRepo.addRule(IvyDateTime_to_IvyDate_AdapterRule.SINGLETON, false);
    aRepo.addRule(IvyDateTime_to_IvyTime_AdapterRule.SINGLETON, false);
    
    // no default array<->binary rule. Must be specified explicitly.
    aRepo.addRule(ByteArray_to_IvyBinary_AdapterRule.SINGLETON, false);
    aRepo.addRule(IvyBinary_to_ByteArray_AdapterRule.SINGLETON, false);
    aRepo.addRule(ByteWrapperArray_to_IvyBinary_AdapterRule.SINGLETON, false);
    aRepo.addRule(IvyBinary_to_ByteWrapperArray_AdapterRule.SINGLETON, false);
    aRepo.addRule(ByteList_to_IvyBinary_AdapterRule.SINGLETON, false);
    aRepo.addRule(IvyBinary_to_ByteList_AdapterRule.SINGLETON, false);
    
    // array and list support
    aRepo.addRuleProvider(ArrayAdapterRulesProvider.SINGLETON);
    // Consulted after the array provider; the first provider that returns a rule wins.
    aRepo.addRuleProvider(ListAdapterRulesProvider.SINGLETON);
  }

  /**
   * list of rule providers.
   */
  private final ArrayList<IIvyAdapterRuleProvider> fRuleProviders = new ArrayList<IIvyAdapterRuleProvider>();

  /**
   * An internal rule-collection that provided adapters by the registerd {@link IIvyAdapterRule}s.
   */
  private RulesCollection rulesCollection = new RulesCollection();
  
  /**
   * Caches the classes for that no rule exists
   */
  private final Set<String> classesWithNoRule = ConcurrentHashMap.newKeySet();

  /**
   * Constructor is private. Make instances off this class by using
   * {@link IvyAdapterRuleRepository#getInstance()} or {@link IvyAdapterRuleRepository#createInstance(boolean)}.
   */
  private IvyAdapterRuleRepository()
  {
    super();
    // Replaces the instance from the field initialiser. The instance registered below is the one
    // that addRule and removeRule change.
    rulesCollection = new RulesCollection();
    // Registered first, so rules added through addRule take precedence over every provider added
    // later.
    addRuleProvider(rulesCollection);
  }

  /**
   * Adds the specified rule by usage of a the internal rule collection.
   * 
   * @param rule rule object
   * @param isDefaultRule default rule flag
   */
  public boolean addRule(IIvyAdapterRule<?, ?> rule, boolean isDefaultRule)
  {
    // the source class is no longer cached as having no rule once a rule is registered for it
    String className = rule.getSourceType().getJavaClass().getName();
    // This marker is keyed by Java class name, while getDefaultRule keys it by
    // sourceType.getName(). Both must give the same string, or a stale marker keeps hiding the new
    // rule. The marker is dropped even if the rule is then rejected as a duplicate.
    if (classesWithNoRule.contains(className))
    {
      classesWithNoRule.remove(className);
    }
    // Returns false if a rule for the same source and target pair exists already. Throws
    // IllegalStateException if a default is requested for a source that already has one.
    return rulesCollection.addRule(rule, isDefaultRule);
  }

  /**
   * Removes the specified rule from the rule collection.
   * 
   * @param rule rule object
   * @param isDefaultRule default rule flag
   */
  public void removeRule(IIvyAdapterRule<?, ?> rule, boolean isDefaultRule)
  {
    // The rule's source type must have at least one registered rule; otherwise the lookup in
    // RulesCollection yields null and this throws NullPointerException. The no-rule cache is not
    // touched.
    rulesCollection.removeRule(rule, isDefaultRule);
  }

  /**
   * Adds a custom rule provider factory. The provider will be called in the order as they have been added to this
   * repository whenever a mapping rule for a specific external source- and ivy-type had been requested. The mapping
   * rules will be looked up in each provider.
   * 
   * @param ruleFactory factory object
   */
  public void addRuleProvider(IIvyAdapterRuleProvider ruleFactory)
  {
    // Providers are appended, so they are consulted after the internal collection and after
    // earlier providers. Class names cached as having no default rule are dropped so that they
    // are rechecked against the new provider.
    fRuleProviders.add(ruleFactory);
    clearCaches();
  }
  
  /**
   * Returns the default rule for the source type or null. Java types without a default rule are cached.
   */
  public <S> IIvyAdapterRule<S, ?> getDefaultRule(MetaType<S> sourceType)
  {
    // Only Java meta types use the no-rule cache; other meta types are always looked up in the
    // providers.
    boolean isJavaMetaType = sourceType instanceof MetaType.MetaTypeJava;
    if (isJavaMetaType && classesWithNoRule.contains(sourceType.getName()))
    {
      return null;
    }
    IIvyAdapterRule<S, ?> rule = this.getDefaultRuleFromProviders(sourceType);
    if (rule == null && isJavaMetaType)
    {
      // Remember the miss so that later lookups for this type skip all providers.
      classesWithNoRule.add(sourceType.getName());
    }
    return rule;
  }

  /**
   * @return A matching rule or null if no rule could be found for the specified types
   */
  private <S> IIvyAdapterRule<S, ?> getDefaultRuleFromProviders(MetaType<S> sourceType)
  {
    // The first provider that returns a rule wins; later providers are not asked.
    for (IIvyAdapterRuleProvider factory : fRuleProviders)
    {
      IIvyAdapterRule<S, ?> rule = factory.getDefaultRule(sourceType);
      if (rule != null)
      {
        return rule;
      }
    }
    return null;
  }

  private <S, T> IIvyAdapterRule<S, T> getRule(MetaType<S> sourceType, MetaType<T> targetType)
  {
    // Same first-match order as for default rules, but no cache is kept for misses.
    for (IIvyAdapterRuleProvider ruleProvider : fRuleProviders)
    {
      IIvyAdapterRule<S,T> rule = ruleProvider.getRule(sourceType, targetType);
      if (rule != null)
      {
        return rule;
      }
    }
    return null;
  }
  
  /**
   * Returns true when a default rule exists for the specified type.
   *
   * @param sourceType
   * @return true for an existing default rule
   */
  public boolean defaultMappingExists(MetaType<?> sourceType)
  {
    // Asks the providers directly and ignores the no-rule cache.
    for (IIvyAdapterRuleProvider factory : fRuleProviders)
    {
      if (factory.hasDefaultRule(sourceType))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns true when a rule exists for the specified types.
   *
   * @param sourceType
   * @param targetType
   * @return true for an existing rule
   */
  public boolean mappingExists(MetaType<?> sourceType, MetaType<?> targetType)
  {
    for (IIvyAdapterRuleProvider factory : fRuleProviders)
    {
      if (factory.hasRule(sourceType, targetType))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Maps an external source object to the ivy object.
   * 
   * @param extValue external value to be mapped
   * @return new ivy object or the unchanged value if no default rule exists
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public Object mapToIvy(Object extValue)
  {
    // null stays null; no rule is looked up.
    if (extValue == null)
    {
      return null;
    }
    // The rule is chosen by the runtime type of the value, not by any declared type.
    IIvyAdapterRule rule = getDefaultRule(MetaType.forObject(extValue));
    if (rule == null)
    {
      // Values without a default rule pass through unchanged.
      return extValue;
    }
    return rule.map(extValue);
  }

  /**
   * Maps the specified metatype to an ivy type. This method returns the target type of the rule that registered the
   * mapping rule for the specified metatype as a source type.
   * 
   * @param type meta type
   * @return meta type
   */
  public MetaType<?> mapTypeToIvy(MetaType<?> type)
  {
    IIvyAdapterRule<?, ?> rule = getDefaultRule(type);
    // Types without a default rule map to themselves.
    return ((rule == null) ? type : rule.getTargetType());
  }

  /**
   * Maps the specified class to an ivy type. This method returns the ivy class of the target type of the rule that
   * registered the mapping rule for the meta type of the specified class as a source type.
   * 
   * @param ivyClass ivy class
   * @param repo class repository
   * @return ivy class
   */
  public IIvyClass<?> mapClassToIvy(IIvyClass<?> ivyClass, IIvyScriptClassRepository repo)
  {
    if (ivyClass == null)
    {
      return null;
    }
    final MetaType<?> meta0 = ivyClass.getMetaType();
    // Classes without a meta type cannot be mapped and are returned as they are.
    if (meta0 == null)
    {
      return ivyClass;
    }
    final MetaType<?> meta1 = mapTypeToIvy(meta0);
    // The repository is asked only when a default rule changes the type. For example, the class
    // for java.sql.Date becomes the Ivy class of IvyDate.
    return meta0.equals(meta1) ? ivyClass : repo.getIvyClassForMetaType(meta1);
  }

  /**
   * Returns the mapped value for the target type or the default target value if the value is null.
   * 
   * @param value source value (e.g. a java.sql.Date)
   * @param targetType target type (e.g. the java.util.Date type)
   * 
   * @return mapped value or the unchanged value if no mapping has been found
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public Object mapTo(Object value, MetaType<?> targetType)
  {
    if (value == null)
    {
      // A null value becomes the default object of the target's Java class rather than null.
      return IvyDefaultValues.getDefaultObject(targetType.getJavaClass());
    }
    // Needs an exact rule for the value's runtime type and the target type; default rules are not
    // used as a fallback.
    IIvyAdapterRule rule = getRule(MetaType.forObject(value), targetType);
    if (rule == null)
    {
      return value;
    }
    return rule.map(value);
  }

  /**
   * Returns a string representation of the rules.
   * 
   * @return string
   */
  @Override
  public String toString()
  {
    return this.rulesCollection.toString();
  }

  /**
   * Internal inner class to manage a given set of rules.
   */
  private static class RulesCollection implements IIvyAdapterRuleProvider
  {

    /**
     * Two-level index from source type to target type, holding at most one rule per pair.
     */
    private final Map<MetaType<?>, Map<MetaType<?>, IIvyAdapterRule<?, ?>>> rulesBySourceType =
            new HashMap<MetaType<?>, Map<MetaType<?>, IIvyAdapterRule<?, ?>>>();
    /**
     * At most one default rule per source type. Every default rule is also stored in
     * rulesBySourceType.
     */
    private final Map<MetaType<?>, IIvyAdapterRule<?, ?>> defaultRules = new HashMap<MetaType<?>, IIvyAdapterRule<?, ?>>();

    RulesCollection()
    {
      super();
    }

    boolean addRule(IIvyAdapterRule<?, ?> rule, boolean isDefaultRule)
    {
      if (isDefaultRule)
      {
        // Checked before any map is changed, so a rejected default leaves the collection
        // unchanged.
        IIvyAdapterRule<?, ?> defaultRuleSrcTrg = getDefaultRule(rule.getSourceType());
        if (defaultRuleSrcTrg != null)
        {
          throw new IllegalStateException("A default rule for  <"+rule.getSourceType().getName()+"> is already present. "
                  + "Can not have more than 1 default rule per type");
        }
      }
      
      Map<MetaType<?>, IIvyAdapterRule<?, ?>> rulesByIvyType = rulesBySourceType.get(rule.getSourceType());
      if (rulesByIvyType == null)
      {
        rulesByIvyType = new HashMap<MetaType<?>, IIvyAdapterRule<?, ?>>();
        rulesBySourceType.put(rule.getSourceType(), rulesByIvyType);
      }
      // A duplicate pair is logged and rejected without replacing the existing rule. This also
      // happens when the rule was requested as default, so no default is registered then.
      if (rulesByIvyType.containsKey(rule.getTargetType()))
      {
        LOGGER.warn("There is already a rule registered for transformation [{0} --> {1}], rule <{2}> not added", 
                rule.getSourceType().getName(), rule.getTargetType().getName(), rule.getClass().getSimpleName());
        return false;
      }
      rulesByIvyType.put(rule.getTargetType(), rule);

      // register default rule
      if (isDefaultRule)
      {
        this.defaultRules.put(rule.getSourceType(), rule);
      }
      return true;
    }

    public void removeRule(IIvyAdapterRule<?, ?> rule, boolean isDefaultRule)
    {
      Map<MetaType<?>, IIvyAdapterRule<?, ?>> rulesByIvyType = rulesBySourceType.get(rule.getSourceType());
      rulesByIvyType.remove(rule.getTargetType());
      // Drop empty inner maps so that getRule finds no entry for this source.
      if (rulesByIvyType.isEmpty())
      {
        rulesBySourceType.remove(rule.getSourceType());
      }

      if (isDefaultRule)
      {
        // Removes whatever default is registered for the source type, even if it is a different
        // rule from the one passed.
        defaultRules.remove(rule.getSourceType());
      }
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public <S> IIvyAdapterRule<S, ?> getDefaultRule(MetaType<S> sourceType)
    {
      return (IIvyAdapterRule<S, ?>) this.defaultRules.get(sourceType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <S, T> IIvyAdapterRule<S, T> getRule(MetaType<S> sourceType, MetaType<T> targetType)
    {
      Map<MetaType<?>, IIvyAdapterRule<?, ?>> rulesByIvyType = rulesBySourceType.get(sourceType);
      if (rulesByIvyType == null)
      {
        return null;
      }
      return (IIvyAdapterRule<S, T>) rulesByIvyType.get(targetType);
    }

    @Override
    public boolean hasDefaultRule(MetaType<?> sourceType)
    {
      if (this.getDefaultRule(sourceType) != null)
      {
        return true;
      }
      return false;
    }

    @Override
    public boolean hasRule(MetaType<?> sourceType, MetaType<?> targetType)
    {
      if (this.getRule(sourceType, targetType) != null)
      {
        return true;
      }
      return false;
    }

    @Override
    public String toString()
    {
      StringBuilder buf = new StringBuilder();
      List<String> rules = new ArrayList<String>();
      // Default rules appear twice in the output: once tagged [default], and again in the full
      // list below.
      for (IIvyAdapterRule<?, ?> rule : this.defaultRules.values())
      {
        rules.add(rule.toString());
      }
      // Sorted so that the output does not depend on HashMap iteration order.
      Collections.sort(rules);
      for (String ruleString : rules)
      {
        buf.append(ruleString);
        buf.append("[default]\n");
      }

      rules.clear();
      for (Map<MetaType<?>, IIvyAdapterRule<?, ?>> map : this.rulesBySourceType.values())
      {
        for (IIvyAdapterRule<?, ?> rule : map.values())
        {
          rules.add(rule.toString());
        }
      }
      Collections.sort(rules);
      for (String ruleString : rules)
      {
        buf.append(ruleString);
        buf.append("\n");
      }
      return buf.toString();
    }
  }
  
  public static synchronized void destroyInstance()
  {
    // Callers that still hold the old instance keep using it. Only later getInstance calls see the
    // new one.
    sInstance = null;
  }

  /**
   * Clears caches after class loader changes
   */
  public void clearCaches()
  {
    // Only the no-rule cache is cleared; registered rules and providers remain.
    classesWithNoRule.clear();
  }

}
