package ch.veltavan.ivy.process.model;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.model.memory.MemoryProcessFactory;
import ch.veltavan.ivy.process.model.memory.MemoryProcessFactory.MemoryProcessEnvironment;

/**
 * Entry point to get the process model elements of legacy {@link ZObject}s and of processes, and to
 * create processes in memory. The element mapping lives in
 * {@link ch.veltavan.ivy.process.model.zimpl.ProcessElementFactory}, the in-memory processes in
 * {@link MemoryProcessFactory}.
 */
public class ProcessElementFactory
{
  private ProcessElementFactory()
  {
  }

  /**
   * @param legacyZObject a ZObject of a process element
   * @return the element, or null if the ZObject is null or maps to no element
   */
  public static <T extends BaseElement> T create(ZObject legacyZObject)
  {
    return ch.veltavan.ivy.process.model.zimpl.ProcessElementFactory.create(legacyZObject);
  }

  /**
   * @param legacyZObject a ZObject of a process element
   * @param expectedType the element interface the result must implement
   * @return the element
   */
  public static <C extends BaseElement> C create(ZObject legacyZObject, Class<C> expectedType)
  {
    return ch.veltavan.ivy.process.model.zimpl.ProcessElementFactory.create(legacyZObject, expectedType);
  }

  /**
   * @param process a process resource
   * @return the process model of the process, or null for null
   */
  public static Process create(IProcess process)
  {
    if (process == null)
    {
      return null;
    }
    return process.getModel();
  }

  /**
   * @param process a process resource of the z-based data model
   * @return the process model of its root object, or null for null
   */
  public static Process create(ch.veltavan.ivy.process.IProcess process)
  {
    if (process == null)
    {
      return null;
    }
    return createProcess(process.getModRootZObject());
  }

  public static Process createProcess(ZObject legacyZObject)
  {
    return ch.veltavan.ivy.process.model.zimpl.ProcessElementFactory.createProcess(legacyZObject);
  }

  public static ZClass getTypeFor(Class<? extends BaseElement> elementType)
  {
    return ch.veltavan.ivy.process.model.zimpl.ProcessElementFactory.getTypeFor(elementType);
  }

  public static Class<? extends BaseElement> getTypeFor(ZObject zObject)
  {
    return ch.veltavan.ivy.process.model.zimpl.ProcessElementFactory.getTypeFor(zObject);
  }

  public static <T> Class<T> getTypeFor(BaseElement element)
  {
    return ch.veltavan.ivy.process.model.zimpl.ProcessElementFactory.getTypeFor(element);
  }

  /**
   * @param simpleName simple name of an element interface, e.g. "Script"
   * @return the element interface, or null if no element has that name
   */
  public static Class<? extends BaseElement> qualifyModel(String simpleName)
  {
    return ch.veltavan.ivy.process.model.zimpl.ProcessElementFactory.qualifyModel(simpleName);
  }

  public static Class<? extends BaseElement> getInterfaceTypeFor(BaseElement baseElement)
  {
    return ch.veltavan.ivy.process.model.zimpl.ProcessElementFactory.getInterfaceTypeFor(baseElement);
  }

  /**
   * @param environment the environment of the process
   * @return a new process in memory (without a process model version)
   */
  public static Process createInMemory(MemoryProcessEnvironment environment)
  {
    return MemoryProcessFactory.createInMemory(environment);
  }

  /**
   * @return a new process in memory with the default environment
   */
  public static Process createInMemory()
  {
    return createInMemory(MemoryProcessEnvironment.create().toEnvironment());
  }
}
