package ch.veltavan.ivy.richdialog.config.eventmapping;

import ch.veltavan.util.ObjectCreationFailedException;

/**
 * Delivers {@link IEventMappingAction} instances created from encoded strings.
 */
public interface IEventMappingActionFactory {

  /**
   * Adds the provided {@link IEventMappingActionProvider} to this factory.
   * 
   * @param provider
   * @return <code>true</code> if the provider was added
   */
  public abstract boolean addProvider(IEventMappingActionProvider provider);

  /**
   * Removes the given {@link IEventMappingActionProvider} from this factory.
   * 
   * @param provider
   */
  public abstract void removeProvider(IEventMappingActionProvider provider);

  /**
   * Creates the {@link IEventMappingAction} instance from the encoded string.
   * 
   * @param encoded
   * @return a newly created {@link IEventMappingAction} instance
   */
  public abstract IEventMappingAction createAction(String encoded) throws ObjectCreationFailedException;

  /**
   * Encodes the given {@link IEventMappingAction} into a string, so the factory will for instance be able to create
   * {@link IEventMappingAction} instances from this string.
   * 
   * @param action
   * @return the encoded string
   */
  public abstract String createEncoding(IEventMappingAction action);

  /**
   * Finds the first {@link IEventMappingActionProvider} matching the desired
   * {@link IEventMappingAction.EventMappingActionType}
   * 
   * @param t
   *          wanted EventMappingActionType
   * @return appropriate {@link IEventMappingActionProvider} instance; otherwise <code>null</code>
   */
  public abstract IEventMappingActionProvider getProvider(IEventMappingAction.EventMappingActionType t);
  
}
