/*
 * Keeps one shared registry of event mapping action providers and routes conversion between
 * encoded strings and action objects to them. Providers are registered with addProvider, which
 * allows at most one provider per action type. createAction and createEncoding ask each registered
 * provider whether it accepts the input and delegate to the first one that does, returning null
 * when none does. All callers reach the same provider set through the lazily created instance.
 */
package ch.veltavan.ivy.richdialog.config.impl;

import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMappingAction;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMappingActionFactory;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMappingActionProvider;
import ch.veltavan.util.ObjectCreationFailedException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Registry of event mapping action providers (singleton)
 * 
 */
public class EventMappingActionFactory implements IEventMappingActionFactory
{
  private static IEventMappingActionFactory sInstance = null;
  private Set<IEventMappingActionProvider> fProviders = new HashSet<IEventMappingActionProvider>();

  /**
   * Singleton constructor
   */
  private EventMappingActionFactory()
  {
  }

  /**
   * @return the singleton instance
   */
  public static IEventMappingActionFactory getInstance()
  {
    if (sInstance == null)
    {
      sInstance = new EventMappingActionFactory();
    }
    return sInstance;
  }

  @Override
  public boolean addProvider(IEventMappingActionProvider provider)
  {
    // The lookup by type keeps one provider per type: adding a second provider whose getType
    // equals an existing one returns false and leaves the set unchanged.
    final IEventMappingActionProvider existingProvider = getProvider(provider.getType());
    if (existingProvider == null)
    {
      return fProviders.add(provider);
    }
    else
    {
      return false;
    }
  }

  @Override
  public void removeProvider(IEventMappingActionProvider provider)
  {
    fProviders.remove(provider);
  }

  @Override
  public IEventMappingAction createAction(String encodedAction) throws ObjectCreationFailedException
  {
    // HashSet iteration order is not defined, so if several providers accept the same string,
    // which one creates the action is not fixed.
    for (final IEventMappingActionProvider provider : fProviders)
    {
      if (provider.accept(encodedAction))
      {
        return provider.createAction(encodedAction);
      }
    }
    // Null means no provider accepted the string, so callers must check for it.
    return null;
  }

  @Override
  public String createEncoding(IEventMappingAction mappingAction)
  {
    for (final IEventMappingActionProvider provider : fProviders)
    {
      if (provider.accept(mappingAction))
      {
        return provider.createEncoding(mappingAction);
      }
    }
    return null;
  }

  /**
   * @param actionType
   * @return the action provider for the given action type or null if one is not found.
   */
  @Override
  public IEventMappingActionProvider getProvider(IEventMappingAction.EventMappingActionType actionType)
  {
    // The check only runs with assertions enabled; otherwise a null type is compared like any
    // other value.
    assert actionType != null : "Parameter actionType must not be null";

    for (final IEventMappingActionProvider provider : fProviders)
    {
      // Identity comparison is enough here because action types are enum constants.
      if (provider.getType() == actionType)
      {
        return provider;
      }
    }
    return null;
  }
}
