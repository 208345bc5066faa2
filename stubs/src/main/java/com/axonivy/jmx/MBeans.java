// Stand-in for an outside JMX annotation library that no registry serves; written from the callers in this tree.
package com.axonivy.jmx;

import java.lang.System.Logger.Level;
import java.lang.management.ManagementFactory;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.InstanceNotFoundException;
import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Registers objects whose class is marked with {@link MBean} in the platform MBean server. The MBean is built from
 * the annotations of the object; objects referenced by {@link MCompositionReference} fields are registered and
 * unregistered together with it.
 */
public final class MBeans
{
  private static final System.Logger LOGGER = System.getLogger(MBeans.class.getName());
  private static final Map<Object, Registration> REGISTRATIONS = new IdentityHashMap<>();
  private static final List<IExecutionContext> EXECUTION_CONTEXTS = new CopyOnWriteArrayList<>();

  private record Registration(ObjectName name, List<Object> children)
  {
  }

  private MBeans()
  {
  }

  public static MBeanServer getMBeanServer()
  {
    return ManagementFactory.getPlatformMBeanServer();
  }

  /** registers the object (and the objects of its composition references) as MBean */
  public static void registerMBeanFor(Object object)
  {
    if (object == null)
    {
      return;
    }
    synchronized (REGISTRATIONS)
    {
      register(object, null, false);
    }
  }

  public static void registerMBeansFor(Collection<?> objects)
  {
    if (objects != null)
    {
      for (Object object : new ArrayList<>(objects))
      {
        registerMBeanFor(object);
      }
    }
  }

  /** unregisters the MBean of the object (and those of its composition references); unknown objects are ignored */
  public static void unregisterMBeanFor(Object object)
  {
    if (object == null)
    {
      return;
    }
    synchronized (REGISTRATIONS)
    {
      unregister(object);
    }
  }

  public static void unregisterMBeansFor(Collection<?> objects)
  {
    if (objects != null)
    {
      for (Object object : new ArrayList<>(objects))
      {
        unregisterMBeanFor(object);
      }
    }
  }

  /** all attribute reads, writes and operation calls run within the added contexts */
  public static void addExecutionContext(IExecutionContext context)
  {
    EXECUTION_CONTEXTS.add(context);
  }

  public static void removeExecutionContext(IExecutionContext context)
  {
    EXECUTION_CONTEXTS.remove(context);
  }

  static Object callInContexts(Callable<Object> callable) throws Exception
  {
    Callable<Object> call = callable;
    for (IExecutionContext context : EXECUTION_CONTEXTS)
    {
      Callable<Object> inner = call;
      call = () -> context.executeInContext(inner);
    }
    return call.call();
  }

  /** name under which the object is registered, or the name it would get */
  static ObjectName nameOf(Object object)
  {
    synchronized (REGISTRATIONS)
    {
      Registration registration = REGISTRATIONS.get(object);
      if (registration != null)
      {
        return registration.name();
      }
    }
    try
    {
      return ObjectNames.of(object, null, false, false);
    }
    catch (Exception ex)
    {
      return null;
    }
  }

  static boolean isRegistered(Object object)
  {
    synchronized (REGISTRATIONS)
    {
      return REGISTRATIONS.containsKey(object);
    }
  }

  private static ObjectName register(Object object, ObjectName parent, boolean concatName)
  {
    if (REGISTRATIONS.containsKey(object))
    {
      return REGISTRATIONS.get(object).name();
    }
    MBean annotation = object.getClass().getAnnotation(MBean.class);
    if (annotation == null)
    {
      LOGGER.log(Level.DEBUG, "Not registered as MBean, class has no @MBean: {0}", object.getClass().getName());
      return null;
    }
    ObjectName name;
    try
    {
      name = ObjectNames.of(object, parent, concatName, annotation.makeNameUnique());
      getMBeanServer().registerMBean(new AnnotatedMBean(object), name);
    }
    catch (JMException | RuntimeException ex)
    {
      LOGGER.log(Level.WARNING, "Could not register MBean for " + object, ex);
      return null;
    }
    List<Object> children = new ArrayList<>();
    REGISTRATIONS.put(object, new Registration(name, children));
    for (AccessibleObject member : Members.of(object.getClass()))
    {
      MCompositionReference reference = member.getAnnotation(MCompositionReference.class);
      if (reference != null && member instanceof Field)
      {
        try
        {
          Object child = Members.read(member, object);
          if (child != null && register(child, name, reference.concatName()) != null)
          {
            children.add(child);
          }
        }
        catch (Exception ex)
        {
          LOGGER.log(Level.WARNING, "Could not register MBean referenced by " + member, ex);
        }
      }
    }
    return name;
  }

  private static void unregister(Object object)
  {
    Registration registration = REGISTRATIONS.remove(object);
    if (registration == null)
    {
      return;
    }
    for (Object child : registration.children())
    {
      unregister(child);
    }
    try
    {
      getMBeanServer().unregisterMBean(registration.name());
    }
    catch (InstanceNotFoundException ex)
    {
      // unregistered by someone else already
    }
    catch (JMException ex)
    {
      LOGGER.log(Level.WARNING, "Could not unregister MBean " + registration.name(), ex);
    }
  }
}
