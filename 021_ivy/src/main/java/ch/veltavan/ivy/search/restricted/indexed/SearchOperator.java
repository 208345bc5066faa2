package ch.veltavan.ivy.search.restricted.indexed;

/**
 * A {@link #AND} or {@link #OR} search logical operator
 * 
 *
 */
public enum SearchOperator
{
  /**
   * Each constant's string form is the same as its own name.
   */
  AND("AND"), OR("OR");
  
  private String stringRepresentation;
  private SearchOperator(String stringRepresentation)
  {
    this.stringRepresentation = stringRepresentation;
  }
  
  public String getStringRepresentation()
  {
    return this.stringRepresentation;
  }
}
