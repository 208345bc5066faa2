package ch.veltavan.ivy.rule.engine.internal.executor;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.rule.engine.api.IRuleExecutor;
import ch.veltavan.ivy.rule.engine.api.RuleException;
import ch.veltavan.ivy.rule.engine.api.resource.IRuleResource;
import ch.veltavan.ivy.rule.engine.internal.resolver.IRuleEngineResource;
import ch.veltavan.ivy.rule.engine.internal.resolver.IRuleResourceResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements IRuleExecutor by delegating each call to a DroolsExec taken from the shared
 * DroolsExecCache. Namespaces are resolved again on every call, so the cache key reflects what the
 * resolver returns at that moment and a changed resource set leads to a newly compiled container.
 */
public class RuleExecutor implements IRuleExecutor {

  private final Set<String> namespaces;
  private final List<IRuleResource> ruleResources;
  private final IRuleResourceResolver ruleResourceResolver;
  private final DroolsExecCache cache;

  public RuleExecutor(IRuleResourceResolver ruleResourceResolver, Set<String> namespaces,
      List<IRuleResource> ruleResources) {
    this.ruleResourceResolver = ruleResourceResolver;
    this.namespaces = namespaces;
    this.ruleResources = ruleResources;
    // DroolsExecCache is a singleton, so all executors share one cache.
    this.cache = DiCore.getGlobalInjector().getInstance(DroolsExecCache.class);
  }

  @Override
  public void execute(Object object) {
    droolsExec().execute(object);
  }

  @Override
  public void execute(Iterable<?> objects) {
    droolsExec().execute(objects);
  }

  @Override
  public Map<String, Object> executeDMN(Map<String, Object> input) {
    return droolsExec().executeDMN(input);
  }

  private DroolsExec droolsExec() {
    return cache.get(loadRuleEngineResources(), ruleResources);
  }

  /**
   * Throws RuleException at the first namespace that resolves to no resources; an empty namespace
   * set yields an empty list, leaving only the explicit rule resources.
   */
  private List<IRuleEngineResource> loadRuleEngineResources() {
    ArrayList<IRuleEngineResource> rc = new ArrayList<>();

    // Set iteration order does not affect caching, because CacheKey sorts the paths.
    for (String namespace : namespaces) {
      List<IRuleEngineResource> resources = ruleResourceResolver.resolveRules(namespace);
      if (resources.isEmpty()) {
        throw new RuleException("No rules in the namespace '" + namespace + "' found.");
      }
      rc.addAll(resources);
    }
    return rc;
  }
}
