package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.logicalexpression.RelationalOperator;

/**
 * A filter for property queries.
 * @param <T> specialization of IProperty
 */
@PublicAPI
@Deprecated
public interface IPropertyFilter <T extends IProperty> {
  
  /**
   * Creates a filter as logical conjunction between this filter and the specified argument.
   * 
   * @param ipr another filter to conjunct with this filter
   * @return the filter 
   */
  @PublicAPI
  public IPropertyFilter<T> and(IPropertyFilter<T> ipr);
  
  /**
   * Creates a filter as logical disjunction between this filter and the specified argument.
   * 
   * @param ipr another filter to disjunct with this filter
   * @return the filter 
   */
  @PublicAPI
  public IPropertyFilter<T> or(IPropertyFilter<T> ipr);
      
  /**
   * Creates a filter as logical conjunction between this filter and an atomic expression.
   * 
   * @param prop the property
   * @param relationalOp the relational operator
   * @param propertyValue the property value
   * @return the filter 
   */
  @PublicAPI
  public IPropertyFilter<T> and(T prop, RelationalOperator relationalOp, Object propertyValue);

  /**
   * Creates a filter as logical disjunction between this filter and an atomic expression. 
   * 
   * @param prop the property
   * @param relationalOp the relational operator
   * @param propertyValue the property value
   * @return the filter 
   */
  @PublicAPI
  public IPropertyFilter<T> or(T prop, RelationalOperator relationalOp, Object propertyValue);
  
  /**
   * Creates a filter as logical negation of this filter
   * 
   * @return the filter 
   */
  @PublicAPI
  public IPropertyFilter<T> not();
}
