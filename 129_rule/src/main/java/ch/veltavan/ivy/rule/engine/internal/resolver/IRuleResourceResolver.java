package ch.veltavan.ivy.rule.engine.internal.resolver;

import ch.veltavan.ivy.rule.engine.internal.resolver.ivy.IvyRuleResourceResolver;

import com.google.inject.ImplementedBy;

import java.util.List;

/**
 * Provides necessary {@link IRuleEngineResource} to be executed by the Ivy rule engine.
 */
@ImplementedBy(IvyRuleResourceResolver.class)
public interface IRuleResourceResolver
{
  /**
   * Gets all rules within a given namespace. 
   * <p>
   * 
   * <code>
   * List<IRuleEngineResource> allRules = resolveRules("org.example.rules");<br/>
   * </code>
   * </p>
   * 
   * In this example, the resolver must return all rules within the namespace <code>org.example.rules</code>. 
   * If a particular implementation of this interface supports a root rule configuration, a rule like 
   * <code>rules/org/example/rules/MyRule.drl</code> should be resolved. If only subfolders of a given path are searched 
   * for matches (such as resources folder on an ivy engine configuration), a rule like 
   * <code>org/example/rules/MyRule.drl</code> should be resolved. Similarly, both 
   * <code>rules/org/example/rulesMyRule.drl</code> and <code>org/example/rulesMyRule.drl</code> should be resolved
   * if the namespace includes all files starting their filename with <code>org.example.rules</code>.
   * 
   * An inner folder, such as <code>org/example/rules/inner/folder/MyRule.drl</code> should not be resolved if searching in 
   * namespace <code>org.example.rules</code>.
   * 
   * @param namespace - a string representing a namespace.
   * @return not <code>null</code> collection with the resolved rules relative to the namespace requested.
   */
  public List<IRuleEngineResource> resolveRules(String namespace);
}
