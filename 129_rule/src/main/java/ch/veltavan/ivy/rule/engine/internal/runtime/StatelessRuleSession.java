/*
 * Runs a stateless Drools session over the given facts and hands each run to an injected
 * class-loader context executor. Both execute overloads first check the rule base, so an
 * invalidated rule base throws InvalidatedRuleBaseException before the session is touched.
 */
package ch.veltavan.ivy.rule.engine.internal.runtime;

import ch.veltavan.ivy.rule.engine.api.IRuleBase;
import ch.veltavan.ivy.rule.engine.api.exception.InvalidatedRuleBaseException;
import ch.veltavan.ivy.rule.engine.api.runtime.IStatelessRuleSession;
import ch.veltavan.ivy.rule.engine.internal.context.IClassLoaderContextExecutor;

import javax.inject.Inject;

import org.kie.api.runtime.StatelessKieSession;

public class StatelessRuleSession implements IStatelessRuleSession
{
	/**
	 * Set by field injection rather than the constructor, so the instance must come from the
	 * injector before execute is called.
	 */
	@Inject
	private IClassLoaderContextExecutor fClassLoaderContextExecutor;
	private StatelessKieSession fSession;
	private IRuleBase fRuleBase;
	
	public StatelessRuleSession(StatelessKieSession kieSession, IRuleBase ruleBase)
	{
		fSession = kieSession;
		fRuleBase = ruleBase;
	}

	@Override
	public void execute(Object object)
	{
	  checkRuleBaseState();
		fClassLoaderContextExecutor.execute(() -> fSession.execute(object));
	}

	@Override
	public void execute(Iterable<?> objects)
	{
	  checkRuleBaseState();
	  fClassLoaderContextExecutor.execute(() -> fSession.execute(objects));
	}

  private void checkRuleBaseState()
  {
    if (fRuleBase.isInvalidated())
    {
      throw new InvalidatedRuleBaseException();
    }
  }
}
