/*
 * Creates and hands out rule version services, one kind per process model version, on top of the
 * generic pmv service manager. The base class receives the configuration, service and security
 * managers. createService builds a RuleVersionService for a given version, and
 * getRuleVersionService looks up the service through the base class.
 */
package ch.veltavan.ivy.rule.engine.internal.pmv;

import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.enginemanagerbase.AbstractPmvServiceManager;
import ch.veltavan.ivy.enginemanagerbase.IProcessModelVersionService;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.service.restricted.IServiceManager;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RuleVersionServiceManager extends AbstractPmvServiceManager<IProcessModelVersionService> implements
        IRuleVersionServiceManager
{

  @Inject
  public RuleVersionServiceManager(IApplicationConfigurationManager applicationConfigurationManager,
          IServiceManager serviceManager,
          ISecurityManager securityManager)
  {
    super(applicationConfigurationManager, serviceManager, securityManager);
  }

  @Override
  protected IProcessModelVersionService createService(IProcessModelVersion processModelVersion)
          throws PersistencyException
  {
    return new RuleVersionService(processModelVersion);
  }

  @Override
  public String getName()
  {
    return "Rule Version Service Manager";
  }

  @Override
  public IRuleVersionService getRuleVersionService(IProcessModelVersion pmv)
  {
    // The cast relies on createService building RuleVersionService, which implements
    // IRuleVersionService.
    return (IRuleVersionService) getService(pmv);
  }
}
