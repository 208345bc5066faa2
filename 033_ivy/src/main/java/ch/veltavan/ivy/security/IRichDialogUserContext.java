package ch.veltavan.ivy.security;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.persistence.PersistencyException;

/**
 * Represents an entry in the list of the stored {@link ch.veltavan.ivy.richdialog.exec.context.IRichDialogUserContext rich dialogs contexts} for a {@link ch.veltavan.ivy.security.IUser user}. 
 */
public interface IRichDialogUserContext
{

  /**
   * The identifier of the object which was persisted in the persistency layer.
   * 
   * @return the identifier of the object which was persisted in the persistency layer.
   * @throws PersistencyException in case of a persistency failure
   */
  public long getId() throws PersistencyException;

  /**
   * Returns the user, for which this user context can be used.
   * Normally this user is the logged in user in the process engine, and the rich dialog user context is the current one.
   * 
   * @return the user, for which this user context can be used.
   * @throws PersistencyException in case of a persistency failure
   */
  public IUser getUser() throws PersistencyException;

  /**
   * The process element name of the embedded rich dialog for which the current user context applies.
   * 
   * @return the process element name of the embedded rich dialog for which the current user context applies.
   * @throws PersistencyException in case of a persistency failure
   */
  public String getComponentName() throws PersistencyException;

  /**
   * The name of the current user context of the embedded rich dialog.
   * 
   * @return the name of the current user context of the embedded rich dialog.
   * @throws PersistencyException in case of a persistency failure
   */
  public String getContextName() throws PersistencyException;

  /**
   * The user context of the embedded rich dialog.
   * 
   * @return the user context of the embedded rich dialog.
   * @throws PersistencyException in case of a persistency failure
   */
  public Anything getContextStore() throws PersistencyException;

  /**
   * Sets the user context of the embedded rich dialog.
   * 
   * @param _contextStore the user context of the embedded rich dialog
   * @throws PersistencyException in case of a persistency failure
   */
  public void setContextStore(Anything _contextStore) throws PersistencyException;

}
