/*
 * Wraps one persisted rich dialog user context record, exposing its component name, context name
 * and a key/value store that is saved as text. Instances are created only through the provider
 * returned by factory, which binds each persistence handle to the security manager. The security
 * manager supplies both the persistency service for the superclass and the lookup of the owning
 * user.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.security.IRichDialogUserContext;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.internal.data.RichDialogUserContextData;

/**
 * {@link IRichDialogUserContext} implementation.
 */
public class RichDialogUserContext extends PersistentClientObjectWithLongKey<RichDialogUserContextData> implements IRichDialogUserContext
{

  /**
   * Kept after construction so getUser can resolve the owning user through it.
   */
  private SecurityManager securityManager;

  /**
   * Private, so callers obtain instances only through the provider from factory.
   */
  private RichDialogUserContext(SecurityManager securityManager, IPersistentObjectHandle<RichDialogUserContextData> handle)
  {
    super(securityManager.getPersistencyService(), RichDialogUserContextData.class, handle);
    this.securityManager = securityManager;
  }

  /**
   * The returned provider builds a fresh wrapper for every handle it receives, all sharing the
   * given security manager.
   */
  public static IPersistentClientObjectProvider<RichDialogUserContextData, RichDialogUserContext> factory(SecurityManager securityManager)
  {
    return handle -> new RichDialogUserContext(securityManager, handle);
  }

  @Override
  public IUser getUser() throws PersistencyException
  {
    // The parent key of this record is used as the user's key, so the owning user is looked up
    // rather than stored here.
    return securityManager.findUser(getParentKey());
  }

  @Override
  public String getComponentName() throws PersistencyException
  {
    return getData().getComponentName();
  }

  @Override
  public String getContextName() throws PersistencyException
  {
    return getData().getContextName();
  }

  @Override
  public Anything getContextStore() throws PersistencyException
  {
    // The store is kept as a serialised string; changes to the returned object are not written
    // back until setContextStore is called with it.
    Anything anything;

    String contextStore = getData().getContextStore();
    if (contextStore != null)
    {
      anything = Anything.read(contextStore);
    }
    else
    {
      // A record with no stored text yields an empty store instead of null.
      anything = new Anything();
    }
    return anything;
  }

  @Override
  public void setContextStore(final Anything contextStore) throws PersistencyException
  {
    assert contextStore != null : "Parameter contextStore must be not null";
    // The store is serialised with toString, the same text form that getContextStore later parses
    // with Anything.read.
    executeDataManipulator(
            (transaction, data) -> data.setContextStore(contextStore.toString())
    );
  }
}
