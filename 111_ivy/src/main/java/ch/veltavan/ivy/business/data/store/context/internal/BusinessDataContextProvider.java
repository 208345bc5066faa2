/*
 * Chooses the context handler for a business data type. Types annotated with BusinessCaseData get
 * the business-case context, and all other types get a no-op handler that stores nothing and finds
 * nothing. The all() method returns both handlers, so callers can apply an operation to every
 * context.
 */
package ch.veltavan.ivy.business.data.store.context.internal;

import ch.veltavan.ivy.business.data.store.context.BusinessCaseData;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BusinessDataContextProvider
{
  @Inject
  private BusinessCaseDataContext businessCaseDataContext;
  
  public BusinessDataContext forType(Class<?> type)
  {
    if (isBusinessCaseData(type))
    {
      return businessCaseDataContext;
    }
    return DUMMY;
  }

  public List<BusinessDataContext> all()
  {
    return Arrays.asList(businessCaseDataContext, DUMMY);
  }
  
  public void assertContextType(Class<?> type)
  {
    if (!isBusinessCaseData(type))
    {
      throw new IllegalArgumentException("Class of parameter type must be annotated with @"+BusinessCaseData.class.getSimpleName());
    }
  }
  
  private static boolean isBusinessCaseData(Class<?> type)
  {
    if (type.getAnnotation(BusinessCaseData.class) != null)
    {
      return true;
    }
    return false;
  }

  /**
   * The no-op handler returns null from find and getContext, so a type without the annotation
   * never reports a business case.
   */
  private static final BusinessDataContext DUMMY = new BusinessDataContext()
  {
    @Override
    public void create(String businessDataId, Class<?> type){}

    @Override
    public String find(Class<?> type)
    {
      return null;
    }

    @Override
    public void delete(String businessDataId) {}

    @Override
    public <C> C getContext(String id)
    {
      return null;
    }
  };
}
