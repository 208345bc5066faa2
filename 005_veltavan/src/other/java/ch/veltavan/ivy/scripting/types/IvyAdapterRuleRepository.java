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
 * Repository of internal ivy rules from an external java class to an internal ivy
 * data type. This repository acts as {@link IIvyAdapterRuleProvider} to query for
 * concrete rules.
 * <p>
 * The rules in the Repository are the (few) central conversion rules of external data (for instance from Database-Fields)
 * to ivy types like <code>IvyList</code> or <code>IvyDateTime</code>.<br>
 * If a rule is declared as default rule, the rule are called in the conversion of objects to ivy types, (for instance
 * when fetching an internal java.util.TimeStamp from a Database a rule could covert this into a
 * IivyDateTime. This could lead that values from a Database that have a TimeStamp-datatype could be in the script
 * already be converted to internal datatypes).
 * <p>
 * There is exactly one default adaptation to an IvyType for each external java class. If multiple
 * external java class should be converted the same internal ivy type, simply register multiple rules
 * with different external java classes (the default ivy types could be declared as default adapter rules).
 * <p>
 * The direction of the rules is from "external data" to "internal ivy data" to support magic-conversion
 * of random and weakly typed external java classes into well defined and strongly typed internal ivy types.
 * 
 * @see IIvyAdapterRuleProvider
 */
public class IvyAdapterRuleRepository
{
  /**
   * Shared logger; warns when an adapter rule is rejected as a duplicate and prints the populated
   * repository at debug level.
   */
  private final static Logger LOGGER = Logger.getClassLogger(IvyAdapterRuleRepository.class);
  private static volatile IvyAdapterRuleRepository sInstance;
			
  /**
   * Lookups ask the providers in this list order and take the first non-null answer. The
   * constructor puts the internal rules collection first, so rules added through addRule win over
   * any provider added later.
   */
  private final ArrayList<IIvyAdapterRuleProvider> fRuleProviders = new ArrayList<>();
  private RulesCollection rulesCollection = new RulesCollection();
  /**
   * Names of Java source types for which no provider had a default rule. Entries leave only
   * through addRule for that class, or all at once through clearCaches or addRuleProvider.
   */
  private final Set<String> classesWithNoRule = ConcurrentHashMap.newKeySet();
  /**
   * @return the standard repository of adapter rules
   */
  public static IvyAdapterRuleRepository getInstance()
  {
    // Built on first use. After destroyInstance the next call builds and populates a new instance.
    // Read once, so a concurrent destroyInstance cannot make this return null.
    IvyAdapterRuleRepository instance = sInstance;
    if (instance == null)
    {
      synchronized (IvyAdapterRuleRepository.class)
      {
        if (sInstance == null)
        {
          sInstance = createInstance(true);
          LOGGER.debug("Created AdapterRulesRepository:\n" + sInstance);
        }
        instance = sInstance;
      }
    }
    return instance;
  }
  
  /**
   * With populate false, the repository holds only the empty rules collection as its provider.
   */
  static IvyAdapterRuleRepository createInstance(boolean populate)
  {
    IvyAdapterRuleRepository repository = new IvyAdapterRuleRepository();
    if (populate)
    {
      populate(repository);
    }
    return repository;
  }
  
  /**
   * At most one rule per source type may be added as default. A second default for the same source
   * type throws IllegalStateException, so every other rule for an already covered source type must
   * be added with false.
   */
  static void populate(IvyAdapterRuleRepository repository)
  {
    // Default rule: mapToIvy turns a java.sql.Timestamp value into an IvyDateTime.
    repository.addRule(new SqlTimestamp_to_IvyDateTime_AdapterRule(), true);  
                                                                              
    // The reverse direction is not a default. It is only used when mapTo asks for this exact
    // target type.
    repository.addRule(new IvyDateTime_to_SqlTimestamp_AdapterRule(), false);
    // Not possible to convert java.sql.Time to IDateTime with convention 1970-01-01.
    // Convert Time to IvyTime and IvyTime to DateTime
    repository.addRule(new SqlTime_to_IvyTime_AdapterRule(), true);
    repository.addRule(new IvyTime_to_SqlTime_AdapterRule(), false);
    
    repository.addRule(new SqlDate_to_IvyDate_AdapterRule(), true);
    repository.addRule(new IvyDate_to_SqlDate_AdapterRule(), false);
    
    // rules from java.util.Date to ivy
    repository.addRule(new JavaDate_to_IvyDateTime_AdapterRule(), true);
    // java.util.Date already has IvyDateTime as its default above. The IvyDate and IvyTime targets
    // must stay non-default.
    repository.addRule(new IvyDateTime_to_JavaDate_AdapterRule(), false);
    repository.addRule(new JavaDate_to_IvyDate_AdapterRule(), false);
    repository.addRule(new IvyDate_to_JavaDate_AdapterRule(), false);
    repository.addRule(new JavaDate_to_IvyTime_AdapterRule(), false);
    repository.addRule(new IvyTime_to_JavaDate_AdapterRule(), false);
    
    repository.addRule(new IvyDateTime_to_IvyDate_AdapterRule(), false);
    repository.addRule(new IvyDateTime_to_IvyTime_AdapterRule(), false);

    repository.addRule(new ByteArray_to_IvyBinary_AdapterRule(), false);
    repository.addRule(new IvyBinary_to_ByteArray_AdapterRule(), false);
    repository.addRule(new ByteWrapperArray_to_IvyBinary_AdapterRule(), false);
    repository.addRule(new IvyBinary_to_ByteWrapperArray_AdapterRule(), false);
    repository.addRule(new ByteList_to_IvyBinary_AdapterRule(), false);
    repository.addRule(new IvyBinary_to_ByteList_AdapterRule(), false);
    
    // Added after the rules collection, so they are only consulted when no explicit rule matched.
    repository.addRuleProvider(new ArrayAdapterRulesProvider());
    repository.addRuleProvider(new ListAdapterRulesProvider());
  }
	
  private IvyAdapterRuleRepository()
  {
    this.rulesCollection = new RulesCollection();
    // Registers the collection as the first provider, so it takes precedence in every lookup.
    this.addRuleProvider(rulesCollection);
  }

  /**
   * Add a new adapter rule to to the list. The
	 * <code>extClass</code> must not be <code>null</code>.
	 * <p> 
	 * Preconditions:
	 * <li>no previous rule for converting this externalType is already
	 *     registered (overwrite is not possible)
	 * @param rule an new rule(not duplicate rules)
   * @param isDefault declare this rule as the default rule for automatic conversion
	 * @return true, if the <code>rule</code> was successfully added
	 */
  public boolean addRule(IIvyAdapterRule<?, ?> rule, boolean isDefault)
  {
    // a new rule invalidates the cached "no rule" entry of its source class
    String className = rule.getSourceType().getJavaClass().getName();
    // Drops the cached "no rule" entry for this class. Without this, getDefaultRule would keep
    // returning null for the class after the rule is added.
    if (classesWithNoRule.contains(className))
    {
      classesWithNoRule.remove(className);
    }
    // Returns false if a rule for the same source and target is already present. If isDefault is
    // true and the source type already has a default, this throws IllegalStateException.
    return rulesCollection.addRule(rule, isDefault);
  }
  
  /**
   * isDefault must be true to remove the default entry. With false, a default for this source type
   * stays registered. At least one rule for the rule's source type must be registered.
   */
  public void removeRule(IIvyAdapterRule<?, ?> rule, boolean isDefault)
  {
    rulesCollection.removeRule(rule, isDefault);
  }  
  
  public void addRuleProvider(IIvyAdapterRuleProvider ruleFactory)
  {
    // Appended after all earlier providers. The "no rule" cache is dropped, so Java types cached
    // earlier are rechecked against the new provider.
    fRuleProviders.add(ruleFactory);
    clearCaches();
  }

	/**
	 * Looks at all registered {@link IIvyAdapterRuleProvider}s
	 * and reply the first non-null default adapter rule.
	 * 
	 * @param <S> Type of the source <code>{@link Class}</code>
	 * @param sourceType a type to get a default adapter rule
	 * @return first non-null default adapter rule in order of the ruleProviders
	 * @see IIvyAdapterRuleProvider#getDefaultRule(MetaType)
	 */
	public <S> IIvyAdapterRule<S, ?> getDefaultRule(MetaType<S> sourceType)
  {
    // Only Java meta types are cached, keyed by their name. Any other meta type is always asked of
    // the providers.
    boolean isJavaMetaType = sourceType instanceof MetaType.MetaTypeJava;
    if (isJavaMetaType && classesWithNoRule.contains(sourceType.getName()))
    {
      return null;
    }
	  
	  IIvyAdapterRule<S, ?> rule = getDefaultRuleFromProviders(sourceType);
	  if (rule == null && isJavaMetaType)
	  {
	    // Caches the miss, so later calls for this type skip the provider scan.
	    classesWithNoRule.add(sourceType.getName());
	  }
	  return rule;
  }

  private <S> IIvyAdapterRule<S, ?> getDefaultRuleFromProviders(MetaType<S> sourceType)
  {
    // The first provider with a non-null answer wins. Later providers are not asked.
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

	/**
	 * Asks all available {@link IIvyAdapterRuleProvider}s to find a suiting
   * {@link IIvyAdapterRule} for the mapping if source and target type.
   * 
   * @param <S>
   *          Type of the source <code>{@link Class}</code>
	 * @param sourceType
   *          the type of the external object
   * @param targetType
   *          the type of the ivy object
	 * @return first non-null registered rule bridging <code>sourceType</code> and
   *         <code>targetType</code>
	 * @see IIvyAdapterRuleProvider#getRule(MetaType, MetaType)
	 */
	private <S,T> IIvyAdapterRule<S,T> getRule(MetaType<S> sourceType, MetaType<T> targetType)
  {
    // Uses the same provider order as the default lookup. Results here are never cached.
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
   * validate if there is a default rule for the external type
   * 
   * @param sourceType is a type of an externalValue
   * @return true if there is a default rule for the metaType
   */
  public boolean defaultMappingExists(MetaType<?> sourceType)
  {
    // Asks the providers directly. The "no rule" cache is not consulted.
    for (IIvyAdapterRuleProvider ruleFactory : fRuleProviders)
    {
      if (ruleFactory.hasDefaultRule(sourceType) == true)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * validate if there is a rule for the external type
   * 
   * @param sourceType is a type of a sourceValue
   * @return true if there is a rule for the metaType
   */
  public boolean mappingExists(MetaType<?> sourceType, MetaType<?> targetType)
  {
    for (IIvyAdapterRuleProvider ruleFactory : fRuleProviders)
    {
      if (ruleFactory.hasRule(sourceType, targetType) == true)
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Map the external value by using a suitable rule.
   * 
   * @param extValue is a non-null value to adapt into internal types
   * @return ivy mapped value of the externalValue if a rule exists, else the
   *         external value itself.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public Object mapToIvy(Object extValue)
  {
    // A null value is returned as null, before a meta type is taken from it.
    if (extValue == null)
    {
      return null;
    }
    // The rule is chosen from the runtime type of the value, not from a declared type.
    MetaType<?> extType = MetaType.forObject(extValue);
    IIvyAdapterRule rule = getDefaultRule(extType);
    
    if (rule == null)
    {
      // Without a default rule the value passes through unchanged.
      return extValue;
    }
    else
    {
      return rule.map(extValue);
    }
  }
  
  /**
   * <p>
   * Map the Java-Type into the corresponding MetaType in ivy.
   * For example, ivy uses DateTime too store a java.sql.Timestamp
   * </p>
   * <p>
   * The default is mapped from the {@link IIvyAdapterRule}s from AdapterRuleRepository
   * </p>
   * 
   * @param type to map to ivy
   * @return a metaType that can be directly used/transformed in Ivy
   */
  public MetaType<?> mapTypeToIvy(MetaType<?> type)
  {
    IIvyAdapterRule<?,?> rule = getDefaultRule(type);
    // With the populated repository, the java.sql.Timestamp type maps to the IvyDateTime type. A
    // type without a default rule maps to itself.
    return rule == null ? type : rule.getTargetType();
  }

  /**
   * <p>
   * Map the ivy class into the ivy class that represents the ivy
   * semantic of the class.
   * This method also resolve the correspondence of java types and their values.
   * So that the "right" MetaTypes for mapping internal java data types into
   * "ivy" types are used.
   * </p>
   * <p>
   * <code>null</code> is not an "ivy" type so it should be never mapped
   * </p>
   *  
   * @param type java types to be "brutely casted in ivy"
   * @return mapped class into the ivy world. or <code>type</code>
   * if no map rule is defined..
   */
  public IIvyClass<?> mapClassToIvy(IIvyClass<?> type, IIvyScriptClassRepository defaultRepo)
  {
    if (type == null)
    {
      return null;
    }
    MetaType<?> metaType = type.getMetaType();
    if (metaType == null)
    {
      // A class without a meta type is returned unchanged.
      return type;
    }
    MetaType<?> casterMetaType = mapTypeToIvy(metaType);
    // No default rule applied, so the original class is kept and defaultRepo is not asked.
    if (metaType.equals(casterMetaType))
    {
      return type;
    }

    return defaultRepo.getIvyClassForMetaType(casterMetaType);
  }
	
	/**
	 * Brute force to called {@link #getRule(MetaType, MetaType)}
	 * and delegate the convert or reply the object if no conversion rule is
	 * possible.
	 * 
	 * @see IIvyAdapterRule#map(Object)
	 * @param sourceObj original ivy instance
	 * @param targetType any type the object should be transformed to
	 * @return the mapped object if there is a rule for transforming
	 * the objects class into <code>targetType</code>, else <code>sourceObj</code>
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public Object mapTo(Object sourceObj, MetaType<?> targetType)
	{
	  if(sourceObj==null)
	  {
	    // Unlike mapToIvy, a null source gives the target type's default object, not null.
	    return IvyDefaultValues.getDefaultObject(targetType.getJavaClass());
	  }
	  // Needs a rule for this exact source and target pair. No default rule is used as a fallback.
	  IIvyAdapterRule rule = getRule(MetaType.forObject(sourceObj), targetType);
	  return (rule == null) ? sourceObj : rule.map(sourceObj);
	}
		  
  @Override
  public String toString()
  {
    return rulesCollection.toString();
  }
  
  private static class RulesCollection implements IIvyAdapterRuleProvider
  {
    /**
     * Source type, then target type, then rule. There is at most one rule per source and target
     * pair.
     */
    private final Map<MetaType<?>, Map<MetaType<?>, IIvyAdapterRule<?, ?>>> rulesBySourceType = new HashMap<>();
    /**
     * At most one default per source type. Each default is also stored in rulesBySourceType.
     */
    private final Map<MetaType<?>, IIvyAdapterRule<?, ?>> defaultRules = new HashMap<>();

    RulesCollection()
    {
      
    }

    boolean addRule(IIvyAdapterRule<?, ?> rule, boolean isDefault)
    {
      if (isDefault)
      {
        // Checked before anything is stored, so a throw leaves the collection unchanged.
        IIvyAdapterRule<?, ?> alreadyPresentDefaultRule = getDefaultRule(rule.getSourceType());
        if (alreadyPresentDefaultRule != null)
        {
          throw new IllegalStateException("A default rule for  <"+rule.getSourceType().getName()+"> is already present. Can not have more than 1 default rule per type");
        }
      }
      
      Map<MetaType<?>, IIvyAdapterRule<?, ?>> rulesByIvyType = rulesBySourceType.get(rule.getSourceType());
      if (rulesByIvyType == null)
      {
        rulesByIvyType = new HashMap<>();
        rulesBySourceType.put(rule.getSourceType(), rulesByIvyType);
      }
      
      // A duplicate pair returns false and is not recorded as a default either.
      if (rulesByIvyType.containsKey(rule.getTargetType()))
      {
        LOGGER.warn("There is already a rule registered for transformation [{0} --> {1}], rule <{2}> not added",
          rule.getSourceType().getName(), rule.getTargetType().getName(), rule.getClass().getSimpleName());
        return false;
      }
      
      rulesByIvyType.put(rule.getTargetType(), rule);
      if (isDefault)
      {
        // Recorded only after the pair is stored, so every default also appears in
        // rulesBySourceType.
        defaultRules.put(rule.getSourceType(), rule);
      }
      
      return true;
    }

    public void removeRule(IIvyAdapterRule<?, ?> rule, boolean isDefault)
    {
      Map<MetaType<?>, IIvyAdapterRule<?, ?>> rulesByIvyType = rulesBySourceType.get(rule.getSourceType());
      rulesByIvyType.remove(rule.getTargetType());
      // Keeps no empty per-source maps behind.
      if (rulesByIvyType.isEmpty())
      {
        rulesBySourceType.remove(rule.getSourceType());
      }
      
      if (isDefault)
      {
        defaultRules.remove(rule.getSourceType());
      }
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public <S> IIvyAdapterRule<S, ?> getDefaultRule(MetaType<S> sourceType)
    {
      return (IIvyAdapterRule<S, ?>) defaultRules.get(sourceType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <S,T> IIvyAdapterRule<S, T> getRule(MetaType<S> sourceType, MetaType<T> targetType)
    {
      Map<MetaType<?>, IIvyAdapterRule<?, ?>> rulesByIvyType = rulesBySourceType.get(sourceType);
      if (rulesByIvyType == null)
      {
        return null;
      }
      else
      {
        return (IIvyAdapterRule<S, T>) rulesByIvyType.get(targetType);
      }
    }

    @Override
    public boolean hasDefaultRule(MetaType<?> sourceType)
    {
      if (getDefaultRule(sourceType) != null)
      {
        return true;
      }
      return false;
    }

    @Override
    public boolean hasRule(MetaType<?> sourceType, MetaType<?> targetType)
    {
      if (getRule(sourceType, targetType) != null)
      {
        return true;
      }
      return false;
    }
    
    @Override
    public String toString()
    {
      StringBuilder buf = new StringBuilder();
      
      // write rules ordered by their string representation for easily parsing.
      List<String> rules = new ArrayList<String>();
      // HashMap order is unspecified; sorting keeps the output stable. Defaults are listed first
      // with a "[default]" suffix, then all rules, so defaults appear twice.
      for (IIvyAdapterRule<?, ?> rule : defaultRules.values())
      {
        rules.add(rule.toString());
      }
      
      Collections.sort(rules);
      for (String rule : rules)
      {
        buf.append(rule);
        buf.append("[default]\n");
      }
      
      rules.clear();
      for (Map<MetaType<?>, IIvyAdapterRule<?, ?>> map : rulesBySourceType.values())
      {
        for (IIvyAdapterRule<?, ?> rule : map.values())
        {
          rules.add(rule.toString());
        }
      }
      
      Collections.sort(rules);
      for (String rule : rules)
      {
        buf.append(rule);
        buf.append("\n");
      }
      
      return buf.toString();
    }
  }

  public static synchronized void destroyInstance()
  {
    // Only clears the reference. The "no rule" cache belonged to the dropped instance.
    sInstance = null;
  }

  public void clearCaches()
  {
    // Only forgets cached misses; registered rules and providers are unchanged.
    this.classesWithNoRule.clear();
  }
}
