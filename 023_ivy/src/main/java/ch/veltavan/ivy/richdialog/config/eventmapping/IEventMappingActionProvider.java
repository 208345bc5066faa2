package ch.veltavan.ivy.richdialog.config.eventmapping;

import ch.veltavan.util.ObjectCreationFailedException;

/**
 * Creates a {@link IEventMappingAction} instance from an encoded string or creates an encoded string from a provided
 * {@link IEventMappingAction} instance.
 * Clients of this interface may ask if this provider is suitable for given input objects.
 */
public interface IEventMappingActionProvider 
{
  /**
   * Returns the name of this provider
   * 
   * @return never <code>null</code>
   */
  public abstract String getName();

  /**
   * Returns the description of this provider
   * 
   * @return never <code>null</code>
   */
  public abstract String getDescription();

  /**
   * Returns true if this provider accepts the encoding, otherwise false
   * 
   * @param encoded
   * @return <code>true</code> if this provider is able to create an {@link IEventMappingAction} from the encoded
   *         string; otherwise <code>false</code>
   */
  public abstract boolean accept(String encoded);

  /**
   * Returns true if this provider accepts the {@link IEventMappingAction}, otherwise false
   * 
   * @param action
   * @return <code>true</code> if this provider is able to create an encoded string from the
   *         {@link IEventMappingAction}; otherwise <code>false</code>
   */
  public abstract boolean accept(IEventMappingAction action);

  /**
   * Creates a {@link IEventMappingAction} instance from the given encoded string.
   * 
   * @param encoded
   *          to decode
   * @return a newly created {@link IEventMappingAction} instance
   * @throws IllegalArgumentException
   *           if <code>encoded</code> is <code>null</code> or empty
   * @throws ObjectCreationFailedException
   *           if the action could not be created
   */
  public abstract IEventMappingAction createAction(String encoded) throws IllegalArgumentException, ObjectCreationFailedException;

  /**
   * Creates an encoded string from the given action, so this provider will be able to create
   * {@link IEventMappingAction} instances from this string.
   * 
   * @param action
   * @return the encoded string
   * @throws IllegalArgumentException
   *           if the {@link IEventMappingAction} was not created by this provider
   */
  public abstract String createEncoding(IEventMappingAction action) throws IllegalArgumentException;

  /**
   * Try to create a new {@link IEventMappingAction} with the given information
   * 
   * @param args
   * 
   * @return the new created {@link IEventMappingAction}
   */
  public abstract IEventMappingAction createNewAction(Object... args);

  /**
   * 
   * @return returns the {@link IEventMappingAction.EventMappingActionType}
   */
  public abstract IEventMappingAction.EventMappingActionType getType();
};
