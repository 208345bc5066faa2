package ch.veltavan.ivy.scripting.types;

import ch.veltavan.ivy.scripting.objects.util.IIvyDefaultValueProvider;
import ch.veltavan.ivy.scripting.objects.util.IIvyInvalidValueProvider;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.initialization.impl.JavaDate_InitializationRule;
import ch.veltavan.ivy.scripting.types.initialization.impl.JavaSet_InitializationRule;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collection of rules how external data is initiated in the internal ivy data world.
 * This repository defines rules for default null object mapping into the
 * ivy world. This Repository acts as {@link IIvyDefaultValueProvider} to query for concrete rules.
 */
public final class IvyInitializationRuleRepository implements IIvyDefaultValueProvider, IIvyInvalidValueProvider
{
  private final static Logger LOGGER = Logger.getClassLogger(IvyInitializationRuleRepository.class);
  private static IvyInitializationRuleRepository sInstance;
  
  /**
   * One rule per external meta type. Lookups need a MetaType equal to the rule's external type.
   */
  private final Map<MetaType<?>, IIvyInitializationRule<?>> fRulesByExternalType = new HashMap<>();

  /**
   * @return the standard repository of initialization rules
   */
  public static synchronized IvyInitializationRuleRepository getInstance()
  {
    // Built on first use; there is no reset method.
    if (sInstance == null)
    {
      sInstance = createInstance(true);
      LOGGER.debug("Created InitializationRulesRepository:\n" + sInstance);
    }
    return sInstance;
  }
  
  /**
   * Will create a new instance of the InitializationRuleRepostiory.
   * 
   * @param loadKnownRules if true, you will get a fully working/usable setup of the repository
   * @return a new and independent repository
   */
  static IvyInitializationRuleRepository createInstance(boolean loadKnownRules)
  {
    IvyInitializationRuleRepository repository = new IvyInitializationRuleRepository();
    if (loadKnownRules)
    {
      populate(repository);
    }
    return repository;
  }
  
  private static void populate(IvyInitializationRuleRepository repository)
  {
    // Populated only with these shared rule instances.
    repository.addRule(JavaDate_InitializationRule.SINGLETON);
    repository.addRule(JavaSet_InitializationRule.SINGLETON);
  }

  /**
   * Create a new, empty IvyInitializationRuleRepository.
   */
  private IvyInitializationRuleRepository()
  {
  }

  /**
   * Add a new InitializationRule to handle a unknown ExternalType to the repository.
   * <p>
   * Only one rule per externalType should be added.
   * 
   * @param rule an new rule(not duplicate rules)
   * @return true if the rule was successfully added
   */
  public boolean addRule(IIvyInitializationRule<?> rule)
  {
    // The first rule for an external type wins. A later one is logged and rejected, not swapped
    // in; call removeRule first to replace it.
    IIvyInitializationRule<?> oldRule = fRulesByExternalType.get(rule.getExternalType());
    if (oldRule == null)
    {
      fRulesByExternalType.put(rule.getExternalType(), rule);
      return true;
    }
    else
    {
      LOGGER.warn("There is already a rule registered for initialization of {0}, rule {1} not added",
              rule.getExternalType().getName(), rule.getClass().getSimpleName());
      return false;
    }
  }

  public void removeRule(IIvyInitializationRule<?> rule)
  {
    // Removes whatever rule is registered for this external type, even a different instance.
    fRulesByExternalType.remove(rule.getExternalType());
  }
  
  /**
   * Returns a new instance of the java class based on the metaType
   * @param metaType java class AND type parameters (eg. List of String)
   * @return new instance of the object (or null if there is no instance rule available) 
   */
  public Object createInstance(MetaType<?> metaType)
  {
    IIvyInitializationRule<?> rule = getRule(metaType);
    // Gives null when no rule exists, so callers must handle null.
    return rule != null ? rule.createInstance() : null;
  }

  /** Reply true if there is an initialization rule for this external object */
  public boolean initializationExists(MetaType<?> metaType)
  {
    return getRule(metaType) != null;
  }

  /**
   * Reply the initialization rule for the external Java class,
   * if there is an initialization for this external value
   * 
   * @param externalType
   * @return the rule for <code>externalType</code> or null
   */
  public IIvyInitializationRule<?> getRule(MetaType<?> externalType)
  {
    return fRulesByExternalType.get(externalType);
  }
  
  /** Reply true to a defaultValue even if it is made for a mutable type */
  @Override
  public boolean knowsDefaultObjectOf(Class<?> clazz)
  {
    // The class is turned into a meta type first; without a rule the answer is false.
    MetaType<?> metaType = MetaType.valueOfType(clazz);
    IIvyInitializationRule<?> rule = getRule(metaType);
    return rule != null ? rule.knowsDefaultObjectOf(clazz) : false;
  }

  /**
   * Reply a instance of the java class representing the default object, this object is ivy
   * representation when scripting creates a variable of a certain java type. The returned object is the java
   * representation of <code>clazz</code> in a default value of the in the ivy scripting.
   */
  @Override
  @SuppressWarnings("unchecked")
  public <T> T getDefaultObject(Class<T> clazz)
  {
    MetaType<?> metaType = MetaType.valueOfType(clazz);
    IIvyInitializationRule<T> rule = (IIvyInitializationRule<T>) getRule(metaType);
    // Gives null without a rule. For mutable types each call must yield a new instance, per the
    // rule contract.
    return rule != null ? rule.getDefaultObject() : null;
  }
  
  /**
   * This default value check works even if it is made for a mutable type.
   * For mutable types (as IList, IMap, IBlah) this function only returns true if the object is exactly the default
   * value instance used by the initialization (aka <code>getDefaultObject() == obj</code>). This means
   * this does not return true for other instances that has the same or an even empty value.
   * The initializationRuleRepository has the responsibility to recognise all modification to the initializedObject
   * if there is a rule for the <code>externalType</code> of the of the <code>obj</code>
   */
  @Override
  public boolean isDefaultObject(Object obj)
  {
    IIvyInitializationRule<?> rule = getRule(MetaType.forObject(obj));
    // Gives false when the object's runtime type has no rule.
    return rule != null ? rule.isDefaultObject(obj) : false;
  }
  
  /** Reply true if this object is equal to the default object */
  @Override
  public boolean isEqualToDefaultObject(Object obj)
  {
    IIvyInitializationRule<?> rule = getRule(MetaType.forObject(obj));
    return rule != null ? rule.isEqualToDefaultObject(obj) : false;
  }

  @Override
  public String toString()
  {
    List<String> rules = new ArrayList<String>();
    for (IIvyInitializationRule<?> rule : fRulesByExternalType.values())
    {
      rules.add(rule.toString());
    }
    
    Collections.sort(rules);
    
    StringBuilder buf = new StringBuilder();
    // Puts a newline between entries only, with none after the last.
    for(int i=0; i<rules.size(); i++)
    {
      buf.append(rules.get(i));
      if(i<rules.size()-1)
      {
        buf.append("\n");
      }
    }
    return buf.toString();
  }

  // ******************************************************************************
  // Invalid Values

  @Override
  public boolean isInvalidValue(Object obj)
  {
    IIvyInitializationRule<?> rule = getRule(MetaType.forObject(obj));
    return rule != null ? rule.isInvalidValue(obj) : false;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getInvalidValue(Class<T> clazz)
  {
    MetaType<?> metaType = MetaType.valueOfType(clazz);
    IIvyInitializationRule<T> rule = (IIvyInitializationRule<T>) getRule(metaType);
    // Gives null when no rule exists for the class.
    return rule != null ? rule.getInvalidValue() : null;
  }
}
