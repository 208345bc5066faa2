/*
 * Binds business data ids to the business case supplied by the injected provider and hands storage
 * of that link to BusinessCaseDataService. The create, find and delete methods forward to that
 * service, and getContext resolves a data id back to its business case.
 */
package ch.veltavan.ivy.business.data.store.context.internal;

import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;
import ch.veltavan.ivy.workflow.restricted.businesscase.BusinessCaseDataService;
import ch.veltavan.util.IvyRuntimeException;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class BusinessCaseDataContext implements BusinessDataContext
{
  @Inject
  private Provider<IBusinessCase> businessCaseProvider;
  @Inject
  private BusinessCaseDataService persistence;

  @Override
  public void create(String businessDataId, Class<?> type)
  {
    var businessCase = businessCaseProvider.get();
    // A business case that is not persistent is rejected before any link is created, so no record
    // can point to an unsaved case.
    if (!businessCase.isPersistent())
    {
      throw new IvyRuntimeException("Business case " + businessCase.getId() + " must be persistent.");      
    }
    persistence.create(businessCase, businessDataId, type);
  }
  
  @Override
  public String find(Class<?> type)
  {
    return persistence.find(businessCaseProvider.get(), type);
  }

  @Override
  public void delete(String businessDataId)
  {
    persistence.delete(businessDataId);
  }

  @Override
  public IBusinessCase getContext(String id)
  {
    return persistence.findBusinessCase(id);
  }
}
