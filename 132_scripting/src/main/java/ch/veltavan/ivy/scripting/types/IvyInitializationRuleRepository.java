/*
 * Keeps one initialization rule per MetaType in a map and answers creation, default-value and
 * invalid-value queries by looking up the rule for a type and delegating to it. getInstance lazily
 * builds one shared, populated repository under the class lock, while createInstance(false) yields
 * a separate empty repository whose rules are added by hand. Queries given a Class turn it into a
 * MetaType with valueOfType, and queries given an object use forObject. When no rule is registered
 * for the type, each query answers false or null instead of failing.
 */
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
 * This class contains the rule repository for initialization of objects.
 * 
 * Objects for which a rule is defined are initialized when the create method (@see createInstance )
 * is invoked. The rules also provide default and invalid values for their types.
 * 
 * How to add a rule to ivy ?
 * 	
 *  You will find sample rules in ch.veltavan.ivy.scripting.types.initialization.impl,
 *  then add it to the populate() method in this class.
 */
public final class IvyInitializationRuleRepository implements IIvyDefaultValueProvider, IIvyInvalidValueProvider
{
    private static final Logger LOGGER = Logger.getClassLogger(IvyInitializationRuleRepository.class);
    /**
     * Stays null until the first getInstance call builds and populates it.
     */
    private static IvyInitializationRuleRepository sInstance;

    /**
     * Keyed by each rule's external type, so at most one rule can serve a given MetaType.
     */
    private final Map<MetaType<?>, IIvyInitializationRule<?>> fRulesByExternalType;

    /**
     * Synchronized so that concurrent first callers see a single instance and populate runs only
     * once for it.
     */
    public static synchronized IvyInitializationRuleRepository getInstance()
    {
        if (sInstance == null)
        {
            sInstance = createInstance(true);
            // The message lists the registered rules, sorted, through toString.
            LOGGER.debug("Created InitializationRulesRepository:\n"+ sInstance);
        }
        return sInstance;
    }
    

    /**
     * With populate false the repository starts empty and is not shared through getInstance.
     */
    static IvyInitializationRuleRepository createInstance(boolean populate)
    {
        IvyInitializationRuleRepository repository = new IvyInitializationRuleRepository();
        if (populate)
        {
            populate(repository);
        }
        return repository;
    }

    /**
     * Add initialization rules here !
     * 
     * @param repository repository to populate.
     */
    private static void populate(IvyInitializationRuleRepository repository)
    {
        // Registration order decides conflicts: if two rules declare the same external type, the
        // first one added stays and the later one is rejected with a warning.
        repository.addRule(JavaDate_InitializationRule.SINGLETON);
        
        repository.addRule(JavaSet_InitializationRule.SINGLETON);
    }

    private IvyInitializationRuleRepository()
    {
        fRulesByExternalType = new HashMap<MetaType<?>, IIvyInitializationRule<?>>();
    }

    public boolean addRule(IIvyInitializationRule<?> rule)
    {
        // First come wins: adding a second rule for a MetaType already present returns false and
        // leaves the earlier rule in place.
        IIvyInitializationRule<?> currentRule = fRulesByExternalType.get(rule.getExternalType());
        if (currentRule == null)
        {
            fRulesByExternalType.put(rule.getExternalType(), rule);
            return true;
        }
        LOGGER.warn("There is already a rule registered for initialization of {0}, rule {1} not added",
                rule.getExternalType().getName(), rule.getClass().getSimpleName());
        return false;
    }
    
    public void removeRule(IIvyInitializationRule<?> rule)
    {
        // Removal goes by external type, so it drops whichever rule is registered for that type,
        // even a different rule object.
        fRulesByExternalType.remove(rule.getExternalType());
    }
    
    public Object createInstance(MetaType<?> externalType)
    {
        IIvyInitializationRule<?> rule = getRule(externalType);
        // Null signals that no rule is registered for this type.
        return rule != null ? rule.createInstance() : null;
    }

    /**
     * @param externalType
     * @return if a rule has been defined to initilize for values of the given metatype
     */
    public boolean initializationExists(MetaType<?> externalType)
    {
        return getRule(externalType) != null;
    }
    
    
    public IIvyInitializationRule<?> getRule(MetaType<?> type)
    {
        return fRulesByExternalType.get(type);
    }

    public boolean knowsDefaultObjectOf(Class<?> clazz)
    {
        // The lookup goes by the MetaType of the class, and the rule found can still answer false
        // for that exact class.
        MetaType<?> type = MetaType.valueOfType(clazz);
        IIvyInitializationRule<?> rule = getRule(type);
        return rule != null ? rule.knowsDefaultObjectOf(clazz) : false;
    }
    
    @SuppressWarnings("unchecked")
    public <T> T getDefaultObject(Class<T> clazz)
    {
        MetaType<?> type = MetaType.valueOfType(clazz);
        // The unchecked cast relies on the rule registered for the MetaType of clazz producing
        // values of type T.
        IIvyInitializationRule<T> rule = (IIvyInitializationRule<T>) getRule(type);
        return rule != null ? rule.getDefaultObject() : null;
    }
    
    public boolean isDefaultObject(Object object)
    {
        IIvyInitializationRule<?> rule = getRule(MetaType.forObject(object));
        return rule == null ? false : rule.isDefaultObject(object);
    }
    
    public boolean isEqualToDefaultObject(Object object)
    {
        IIvyInitializationRule<?> rule = getRule(MetaType.forObject(object));
        return rule == null ? false : rule.isEqualToDefaultObject(object);
    }
    
    @Override
    public String toString()
    {
        List<String> rules = new ArrayList<String>();
        for (IIvyInitializationRule<?> rule : fRulesByExternalType.values())
        {
            rules.add(rule.toString());
        }
        // Sorting makes the output independent of the HashMap's iteration order.
        Collections.sort(rules);

        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < rules.size(); i++)
        {
            buf.append(rules.get(i));
            // A newline goes only between entries, so there is no trailing newline and an empty
            // repository prints as an empty string.
            if (i < rules.size() - 1)
            {
                buf.append("\n");
            }
        }
        return buf.toString();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public boolean isInvalidValue(Object object)
    {
        IIvyInitializationRule<?> rule = getRule(MetaType.forObject(object));
        // The raw cast lets an arbitrary object be passed to a rule whose value type is an unknown
        // wildcard.
        return rule != null ? ((IIvyInitializationRule) rule).isInvalidValue(object) : false;
    }

    @SuppressWarnings("unchecked")
    public <T> T getInvalidValue(Class<T> clazz)
    {
        MetaType<?> type = MetaType.valueOfType(clazz);
        IIvyInitializationRule<T> rule = (IIvyInitializationRule<T>) getRule(type);
        return rule != null ? rule.getInvalidValue() : null;
    }
    
}
