package ch.veltavan.ivy.rule.engine.internal.executor;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.rule.engine.api.IRuleExecutor;
import ch.veltavan.ivy.rule.engine.api.IRuleExecutorBuilder;
import ch.veltavan.ivy.rule.engine.api.resource.IRuleResource;
import ch.veltavan.ivy.rule.engine.internal.resolver.IRuleResourceResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects namespaces and explicit rule resources, then hands both to a new RuleExecutor together
 * with the injector's IRuleResourceResolver.
 */
public class RuleExecutorBuilder implements IRuleExecutorBuilder {

  private final Set<String> namespaces = new HashSet<>();
  private final List<IRuleResource> rules = new ArrayList<>();

  @Override
  public IRuleExecutorBuilder namespace(String... namespaces) {
    // Repeated namespaces collapse into one entry in the set.
    this.namespaces.addAll(Arrays.asList(namespaces));
    return this;
  }

  /**
   * Not part of IRuleExecutorBuilder, so callers need the concrete type to add resources.
   */
  public RuleExecutorBuilder resource(IRuleResource ruleResource) {
    this.rules.add(ruleResource);
    return this;
  }

  @Override
  public IRuleExecutor executor() {
    DiInjector injector = DiCore.getGlobalInjector();
    IRuleResourceResolver ruleResourceResolver = injector.getInstance(IRuleResourceResolver.class);
    // The builder's own set and list go in without copying, so later namespace or resource calls
    // also change executors already returned.
    return new RuleExecutor(ruleResourceResolver, namespaces, rules);
  }
}
