package ch.veltavan.ivy.persistence.repo;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.base.BaseClassPersistencyServiceImplementation;
import ch.veltavan.ivy.persistence.client.ClassPersistencyServiceImplementationFactory;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;

import java.lang.reflect.ParameterizedType;

/**
 * Base of the repositories of business objects stored in one table of the system database. The
 * class persistency service of the table is the one the system database started, or it is created
 * and started here.
 *
 * @param <S> class persistency service of the table
 * @param <D> type of the data objects
 * @param <I> interface of the business objects
 * @param <C> class of the business objects
 */
public abstract class AbstractRepository<S extends BaseClassPersistencyServiceImplementation<D>, D extends IPersistentObject, I, C extends I>
{
  protected PersistentClientObjectChildren<D, I, C> persistency;
  private final Class<S> serviceClass;
  private final IPersistentClientObjectProvider<D, C> factory;

  protected AbstractRepository(Class<S> serviceClass, IPersistentClientObjectProvider<D, C> factory)
  {
    this.serviceClass = serviceClass;
    this.factory = factory;
  }

  /**
   * Uses the started class persistency service of the table, or creates and starts one (again,
   * after {@link #stop()}).
   */
  public void start()
  {
    ISystemDatabasePersistencyService persistencyService = ISystemDatabasePersistencyService.instance();
    IClassPersistencyService<D> classPersistencyService = persistencyService
            .getClassPersistencyService(persistentClass(serviceClass));
    if (classPersistencyService == null)
    {
      classPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService, serviceClass);
    }
    persistency = new PersistentClientObjectChildren<>(factory, classPersistencyService, null);
  }

  /**
   * Stops the class persistency service of the table and removes it from the system database.
   */
  public void stop()
  {
    ClassPersistencyServiceImplementationFactory.stopAndRemove(ISystemDatabasePersistencyService.instance(),
            persistentClass(serviceClass));
  }

  /**
   * The data class is the first type argument of the class the service class extends directly.
   */
  @SuppressWarnings("unchecked")
  private static <D extends IPersistentObject> Class<D> persistentClass(Class<?> serviceClass)
  {
    var type = ((ParameterizedType) serviceClass.getGenericSuperclass()).getActualTypeArguments()[0];
    return (Class<D>) type;
  }
}
