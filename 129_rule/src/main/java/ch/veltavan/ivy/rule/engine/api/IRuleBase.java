package ch.veltavan.ivy.rule.engine.api;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.rule.engine.api.resource.IRuleResource;
import ch.veltavan.ivy.rule.engine.api.runtime.IStatelessRuleSession;
import ch.veltavan.ivy.rule.engine.internal.di.provider.RuleBaseProvider;

import com.google.inject.ProvidedBy;

/**
 * The base from which you create rule sessions to execute rules
 */
@PublicAPI
@ProvidedBy(RuleBaseProvider.class)
public interface IRuleBase
{
  /**
   * Connects this rule base to the given namespace. The rulebased is filled with all rules which are provided by this namespace and 
   * its dependencies. Overrides any previously loaded rules. <br/>
   * This method is only available in a Ivy Portal Project or Ivy Process Project.
   * 
   * @throws IllegalArgumentException
   *           If there is no Ivy Project or IPiProcess
   * @throws RuleLoaderException
   *           If the registration and loading of the rules in this namespace
   *           failed
   * @throws RuleNamespaceNotFoundException
   *           If the referenced namespace is invalid.
   */
  @PublicAPI(value = IvyScriptVisibility.NOVICE)
  void loadRulesFromNamespace(String namespace);

  /**
   * Creates a session for executing rules defined in this rule base.
   * 
   * @return the new created {@link IStatelessRuleSession}
   * @throws InvalidatedRuleBaseException
   *           If this rule base is invalidated. This occurs when it contains
   *           rules which belongs to a not-active Process Model Version. These
   *           rules will be rejected when the application rule provider wants
   *           to fire them. So this rule base is absolutely not usable. You
   *           have to create another one.
   * @throws RuleSessionCreatorException
   *           If the session cannot be created
   */
  @PublicAPI(value = IvyScriptVisibility.NOVICE)
  IStatelessRuleSession createSession();

  /**
   * Adds an {@link IRuleResource} to this rule base.<br/>
   * <b>Attention:</b> Can only be executed inside the IvyDesigner.<br/>
   * In a Ivy portal this method is disabled.
   * 
   * @param resource
   *          the {@link IRuleResource} which should be added to this rule base
   * @throws RuleLoaderException
   *           If the registration and loading of the rules to this namespace
   *           failed
   */
  @PublicAPI(value = IvyScriptVisibility.ADVANCED)
  void loadRules(IRuleResource resource);

  /**
   * @return true if this rule base is invalidated, else false
   */
  @PublicAPI(value = IvyScriptVisibility.ADVANCED)
  boolean isInvalidated();
}
