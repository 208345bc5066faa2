/*
 * Builds per-class persistence services on top of a system database service and registers each one
 * there under its persistent class. The database service always makes the implementation. create
 * then checks the persistent class for @Cache. If it is present, a cache advisor is built from the
 * annotation and the service is a CacheClassPersistencyService fed by the database service's cache
 * distributor. If it is absent, the service is a plain ClassPersistencyService. The createAndStart
 * methods add a start after registration, and stopAndRemove undoes both in reverse order. No
 * method here starts a service before it is registered.
 */
package ch.veltavan.ivy.persistence.client;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.base.AbstractPersistencyService;
import ch.veltavan.ivy.persistence.base.BaseClassPersistencyServiceImplementation;
import ch.veltavan.ivy.persistence.base.ClassPersistencyService;
import ch.veltavan.ivy.persistence.base.IClassPersistencyServiceImplementation;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.CacheClassPersistencyService;
import ch.veltavan.ivy.persistence.cache.ICacheAdvisor;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.util.Pair;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class ClassPersistencyServiceImplementationFactory
{
   /**
    * Delegates wholly to the database service; every create and createAndStart variant that takes
    * an implementation class begins with this call.
    */
   public static <T extends BaseClassPersistencyServiceImplementation<U>,U extends IPersistentObject> IClassPersistencyServiceImplementation<U> createImplementation(ISystemDatabasePersistencyService systemDatabasePersistencyService, Class<T> baseClassPersistencyServiceImplementationClass)
   {
      return systemDatabasePersistencyService.createClassPersistencyServiceImplementation(baseClassPersistencyServiceImplementationClass);
   }
   
   public static <T extends BaseClassPersistencyServiceImplementation<U>, U extends IPersistentObject> IClassPersistencyService<U> create(ISystemDatabasePersistencyService systemDatabasePersistencyService, Class<T> baseClassPersistencyServiceImplementationClass)
   {
      IClassPersistencyServiceImplementation<U> classPersistencyServiceImplementation = ClassPersistencyServiceImplementationFactory.createImplementation(systemDatabasePersistencyService, baseClassPersistencyServiceImplementationClass);
      // The @Cache check uses the class the implementation reports as persistent, not the
      // implementation class passed in.
      Class<U> persistentClass = classPersistencyServiceImplementation.getPersistentClass();
      IClassPersistencyService<U> classPersistencyService;
      if (persistentClass.isAnnotationPresent(Cache.class))
      {
         ICacheAdvisor<U> cacheAdvisor = ClassPersistencyServiceImplementationFactory.createCacheAdvisor(persistentClass);
         // The advisor comes from the annotation, so a class marked @Cache always gets a cache
         // service on this path. The plain branch below registers its service the same way the
         // cache branch does inside create.
         classPersistencyService = create(systemDatabasePersistencyService, classPersistencyServiceImplementation, cacheAdvisor);
      }
      else
      {
         ClassPersistencyService<U> ClassPersistencyService = new ClassPersistencyService<U>(classPersistencyServiceImplementation);
         systemDatabasePersistencyService.addClassPersistencyService(persistentClass, ClassPersistencyService);
         classPersistencyService = ClassPersistencyService;
      }
      
      return classPersistencyService;
   }
   
   public static <T extends BaseClassPersistencyServiceImplementation<U>, U extends IPersistentObject> CacheClassPersistencyService<U> create(ISystemDatabasePersistencyService systemDatabasePersistencyService, Class<T> baseClassPersistencyServiceImplementationClass, ICacheAdvisor<U> cacheAdvisor)
   {
      IClassPersistencyServiceImplementation<U> classPersistencyServiceImplementation = ClassPersistencyServiceImplementationFactory.createImplementation(systemDatabasePersistencyService, baseClassPersistencyServiceImplementationClass);
      return ClassPersistencyServiceImplementationFactory.create(systemDatabasePersistencyService, classPersistencyServiceImplementation, cacheAdvisor);
   }
   
   public static <T extends IPersistentObject> ICacheAdvisor<T> createCacheAdvisor(Class<T> persistentObjectClass)
   {
      if (! persistentObjectClass.isAnnotationPresent(Cache.class))
      {
         throw new IllegalStateException("Missing @Cache annotation on persistent object class '"+ persistentObjectClass.getName() +"'");
      }

      ICacheAdvisor<T> cacheAdvisor;

      Cache cache = persistentObjectClass.getAnnotation(Cache.class);

      try
      {
         // getConstructor finds only a public no-argument constructor; without one,
         // NoSuchMethodException is thrown and wrapped below. init then gets the persistent
         // class's name and the argument pairs.
         Constructor<ICacheAdvisor<T>> constructor = (Constructor<ICacheAdvisor<T>>) cache.value().getConstructor();
         cacheAdvisor = constructor.newInstance();
         cacheAdvisor.init(persistentObjectClass.getName(), ClassPersistencyServiceImplementationFactory.getArguments(cache));
      }
      catch(Exception ex)
      {
         throw new PersistencyException("Cannot create cache advisor", ex);
      }

      return cacheAdvisor;
   }
   
   /**
    * Pairs argNames and argValues by position: names {a, b} with values {x, y} give [(a, x), (b,
    * y)]. Two empty arrays give an empty list, and unequal lengths throw before any pair is built.
    */
   private static List<Pair<String, String>> getArguments(Cache cache)
   {
      ArrayList<Pair<String, String>> arguments = new ArrayList<Pair<String, String>>(cache.argNames().length);
      if (cache.argNames().length != cache.argValues().length)
      {
         throw new IllegalStateException("argValues and argNames have different number of objects on the cache annotation '"+ cache.toString() +"'");
      }
      for (int pos = 0; pos < cache.argNames().length; pos++)
      {
         arguments.add(new Pair<String, String>(cache.argNames()[pos], cache.argValues()[pos]));
      }
      return arguments;
   }
   
   /**
    * Unlike the two-argument variant, this one does not look for an existing registration; it
    * always builds, registers and then starts a new cache service with the given advisor.
    */
   public static <T extends BaseClassPersistencyServiceImplementation<U>, U extends IPersistentObject> CacheClassPersistencyService<U> createAndStart(ISystemDatabasePersistencyService systemDatabasePersistencyService, Class<T> baseClassPersistencyServiceImplementationClass, ICacheAdvisor<U> cacheAdvisor)
   {
      CacheClassPersistencyService<U> cacheClassPersistencyService = create(systemDatabasePersistencyService, baseClassPersistencyServiceImplementationClass, cacheAdvisor);
      cacheClassPersistencyService.start();
      return cacheClassPersistencyService;
   }

   public static <T extends BaseClassPersistencyServiceImplementation<U>, U extends IPersistentObject> IClassPersistencyService<U> createAndStart(ISystemDatabasePersistencyService systemDatabasePersistencyService, Class<T> baseClassPersistencyServiceImplementationClass)
   {
      // One service (and cache) per persistent class: a second creator, e.g. the application repositories of 037 and
      // 005 on the same system database, shares the registered one; a second one would replace it in the registration
      // that writes look up, while the first creator's handles read from the first cache.
      IClassPersistencyService<U> registered = systemDatabasePersistencyService.getClassPersistencyService(createImplementation(systemDatabasePersistencyService, baseClassPersistencyServiceImplementationClass).getPersistentClass());
      // A registered service is returned as found, and start is not called again. When none is
      // registered, createImplementation runs twice: once for this lookup and once inside create.
      if (registered != null)
      {
         return registered;
      }
      IClassPersistencyService<U> cacheClassPersistencyService = create(systemDatabasePersistencyService, baseClassPersistencyServiceImplementationClass);
      // Started only after create has registered it.
      cacheClassPersistencyService.start();
      return cacheClassPersistencyService;
   }

   /**
    * Does nothing when no service is registered; otherwise the service is stopped before it leaves
    * the registration.
    */
   public static <T extends IPersistentObject> void stopAndRemove(ISystemDatabasePersistencyService systemDatabasePersistencyService, Class<T> persistentObjectClass)
   {
      IClassPersistencyService<T> classPersistencyService = systemDatabasePersistencyService.getClassPersistencyService(persistentObjectClass);
      if (classPersistencyService != null)
      {
         classPersistencyService.stop();
         systemDatabasePersistencyService.removeClassPersistencyService(persistentObjectClass);
      }
   }
   
   /**
    * Reaches the cache distributor through a cast to AbstractPersistencyService, so a database
    * service of another type throws ClassCastException here. The new service is registered but not
    * started; the createAndStart methods start it.
    */
   public static <T extends IPersistentObject> CacheClassPersistencyService<T> create(ISystemDatabasePersistencyService systemDatabasePersistencyService, IClassPersistencyServiceImplementation<T> classPersistencyServiceImplementation, ICacheAdvisor<T> cacheAdvisor)
   {
      CacheClassPersistencyService<T> cacheClassPersistencyService;
      cacheClassPersistencyService = new CacheClassPersistencyService<T>(((AbstractPersistencyService)systemDatabasePersistencyService).getCacheDistributor(), classPersistencyServiceImplementation, cacheAdvisor);
      systemDatabasePersistencyService.addClassPersistencyService(classPersistencyServiceImplementation.getPersistentClass(), cacheClassPersistencyService);
      return cacheClassPersistencyService;
   }

}
