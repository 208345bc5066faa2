package ch.veltavan.ivy.db.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.db.IExternalDatabaseApplicationContext;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Internal use only.<br>
 * Responsibility:<br>
 * Adapt from <code>IApplication</code> to <code>IExternalDatabaseApplicationContext</code>( external
 * database of an application).
 */
class ApplicationAdapterFactory implements IAdapterFactory {
  private ExternalDatabaseManager manager;

  /** New instance for the given external database manager. */
  ApplicationAdapterFactory(ExternalDatabaseManager _manager) {
    manager = _manager;
  }

  @Override
  public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {
    // Any other adapter type or adaptable object yields null, which tells the adapter framework
    // this factory cannot adapt it.
    if (IExternalDatabaseApplicationContext.class.equals(adapterType)
            && adaptableObject instanceof IApplication) {
      return manager.getExternalDatabaseApplicationContext(
              (IApplication) adaptableObject);
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  @Override
  public Class[] getAdapterList() {
    // Must list exactly the types getAdapter can return, or the framework will not ask this
    // factory for them.
    Class[] adapterList = { IExternalDatabaseApplicationContext.class };
    return adapterList;
  }
}
