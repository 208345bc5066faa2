/*
 * Hands out Jakarta Data repository instances backed by Hibernate stateless sessions that last one
 * request. repo builds a dynamic proxy for the interface. Each proxied call fetches the
 * request-scoped RepositoryFactory from the global injector. That factory creates the generated
 * implementation once per constructor and opens a stateless session from the persistence unit
 * named by the interface's @Repository data store. A request lifecycle listener closes each such
 * session when the request is destroyed.
 */
package ch.veltavan.ivy.process.data.persistence.repo.impl;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.di.scope.IvyRequestScoped;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.java.JavaConfigurationNavigationUtil;
import ch.veltavan.ivy.process.data.persistence.PersistenceContextFactory;
import ch.veltavan.ivy.process.data.persistence.internal.PersistenceUnitProvider;
import ch.veltavan.ivy.process.data.persistence.model.Persistence;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IRequestLifecycleListener;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;

import jakarta.data.repository.DataRepository;
import jakarta.data.repository.Repository;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.hibernate.SessionFactory;
import org.hibernate.StatelessSession;

public class RepoProvider
{

  private static final Logger LOGGER = Logger.getLogger(RepoProvider.class);

  /**
   * @param repoInterface
   * @return a repository implementation
   */
  @SuppressWarnings("unchecked")
  public static <T> T repo(Class<? extends DataRepository<?, ?>> repoInterface)
  {
    // The implementation class is the interface's binary name plus "_", e.g. com.x.BookRepo
    // becomes com.x.BookRepo_, and it needs a public constructor taking a StatelessSession.
    var jakartaImpl = repoInterface.getName() + "_";
    try
    {
      var implType = repoInterface.getClassLoader().loadClass(jakartaImpl);
      var ctor = implType.getConstructor(StatelessSession.class);
      // The proxy holds only the interface and constructor; the session and the implementation
      // instance are resolved on each call by RepoInvocationHandler.
      return (T) Proxy.newProxyInstance(repoInterface.getClassLoader(),
              new Class[] { repoInterface },
              new RepoInvocationHandler(repoInterface, ctor));
    }
    catch (Exception ex)
    {
      // A missing class or constructor therefore fails when repo is called, not at the first
      // method call.
      throw new RuntimeException("Failed to load repository impl " + jakartaImpl, ex);
    }
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  private static StatelessSession session(Class<? extends DataRepository<?, ?>> repoInterface)
  {
    LOGGER.debug("Leasing session for " + repoInterface);
    // The annotation's dataStore selects the persistence unit, so an interface without it cannot
    // get a session.
    Repository repository = repoInterface.getAnnotation(Repository.class);
    if (repository == null)
    {
      throw new IllegalArgumentException("No " + Repository.class + " annotation found on " + repoInterface);
    }
    // The version comes from the interface's class when it can be resolved; otherwise the current
    // one is used.
    IProcessModelVersion pmv = Optional.ofNullable(JavaConfigurationNavigationUtil.getProcessModelVersion(repoInterface))
            .orElseGet(IProcessModelVersion::current);
    Optional<Persistence.PersistenceUnit> unit = new PersistenceUnitProvider(pmv)
      .persistenceUnitFor(repository.dataStore());
    if (unit.isEmpty())
    {
      throw new IllegalArgumentException("No persistence unit found for @" + Repository.class.getSimpleName() + " data store" + repository.dataStore());
    }
    var persistence = PersistenceContextFactory.of(pmv);
    // Closing the entity manager does not close its factory, so the stateless session opened from
    // that factory outlives this block.
    try (var em = persistence.get(unit.get().getName()).createEntityManager())
    {
      var sessionFactory = em.getEntityManagerFactory().unwrap(SessionFactory.class);
      var stateless = sessionFactory.openStatelessSession();
      // Registering the listener ties the session's lifetime to the current request.
      IRequestLifecycleListener.register(new CloseStatelessSession(stateless));
      return stateless;
    }
  }

  private static class RepoInvocationHandler implements InvocationHandler
  {
    private final Constructor<?> creator;
    private final Class<? extends DataRepository<?, ?>> repoInterface;

    public RepoInvocationHandler(Class<? extends DataRepository<?, ?>> repoInterface, Constructor<?> creator)
    {
      this.repoInterface = repoInterface;
      this.creator = creator;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
      // Looked up on every call, so each request works against its own factory and cached
      // instances.
      var factory = DiCore.getGlobalInjector().getInstance(RepositoryFactory.class);
      var repo = factory.repository(repoInterface, creator);
      try
      {
        return method.invoke(repo, args);
      }
      catch (InvocationTargetException ex)
      {
        // Unwrapping lets callers see the repository method's own exception instead of the
        // reflection wrapper.
        throw ex.getCause();
      }
    }
  }

  @IvyRequestScoped
  private static class RepositoryFactory
  {
    private final Map<Constructor<?>, DataRepository<?, ?>> repositories = new HashMap<>();

    DataRepository<?, ?> repository(Class<? extends DataRepository<?, ?>> repoInterface, Constructor<?> creator)
    {
      // The first call for a repository in a request opens a session and creates the instance;
      // later calls in the same request reuse both.
      return repositories.computeIfAbsent(creator, key -> create(repoInterface, key));
    }

    DataRepository<?, ?> create(Class<? extends DataRepository<?, ?>> repoInterface, Constructor<?> creator)
    {
      var session = session(repoInterface);
      try
      {
        return (DataRepository<?, ?>) creator.newInstance(session);
      }
      catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex)
      {
        // A failed construction closes its session here; the listener registered in session()
        // later sees it closed and skips it.
        session.close();
        throw new IvyRuntimeException(ex);
      }
    }
  }

  private static class CloseStatelessSession implements IRequestLifecycleListener
  {
    private final StatelessSession session;

    private CloseStatelessSession(StatelessSession session)
    {
      this.session = session;
    }

    @Override
    public void preDestroy(IRequest request)
    {
      // The open check stops a second close, for example after create() already closed the session
      // on failure.
      if (session.isOpen())
      {
        session.close();
      }
    }
  }

}
