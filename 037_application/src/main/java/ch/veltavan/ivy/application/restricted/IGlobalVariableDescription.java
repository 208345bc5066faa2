package ch.veltavan.ivy.application.restricted;

import ch.veltavan.ivy.persistence.PersistencyException;

/**
 * Description of a global variable
 */
public interface IGlobalVariableDescription extends Comparable<IGlobalVariableDescription>
{

  /**
   * Variable name
   * @return name
   * @throws PersistencyException
   */
  public String getName() throws PersistencyException;

  /**
   * Variable description
   * @return description
   * @throws PersistencyException
   */
  public String getDescription() throws PersistencyException;

}
