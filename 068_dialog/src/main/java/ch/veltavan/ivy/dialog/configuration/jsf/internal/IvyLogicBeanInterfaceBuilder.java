package ch.veltavan.ivy.dialog.configuration.jsf.internal;

import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignatureBuilder;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.net.URL;
import java.util.List;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.CtNewMethod;
import javassist.LoaderClassPath;
import javassist.NotFoundException;

import javax.faces.event.FacesEvent;

/**
 * Creates Ivy logic bean interfaces at runtime by using Javassist.
 * 
 * Classes which are not found in the class pool are looked up by name in the
 * Ivy script class repository and their Java class is used instead.
 */
public class IvyLogicBeanInterfaceBuilder
{
  /**
   * Used both as the void return type and as the marker that skips the Ivy class lookup in
   * getCtClass.
   */
  private static final String JAVA_VOID_IDENTIFIER = "void";
  private final ClassLoader projectClassLoader;
  private final IIvyScriptClassRepository ivyScriptClassRepository;
  private final ClassPool pool;
  /**
   * Set by withName, which must be called before addEvents, addMethods or toClass.
   */
  private CtClass rdInterface;
  
  /**
   * Each interface builder has it's own class pool. This makes sure that every class 
   * can be added and modified without side effects to other interfaces.
   * The default class pool is used as parent pool.
   * 
   * @param projectClassLoader of the project the dialog belongs too
   * @param ivyScriptClassRepository which is used to look up Ivy classes
   * @return the new logic bean interface builder
   */
  public static IvyLogicBeanInterfaceBuilder createWithNewClassPool(
          ClassLoader projectClassLoader,
          IIvyScriptClassRepository ivyScriptClassRepository)
  {
    return new IvyLogicBeanInterfaceBuilder(projectClassLoader, ivyScriptClassRepository);
  }
  
  private IvyLogicBeanInterfaceBuilder(
          ClassLoader projectClassLoader,
          IIvyScriptClassRepository ivyScriptClassRepository)
  {
    this.projectClassLoader = projectClassLoader;
    this.ivyScriptClassRepository = ivyScriptClassRepository;
    // The project class loader is inserted at the head of the search path, so project classes are
    // found before those of the default pool.
    pool = new ClassPool(ClassPool.getDefault());
    pool.insertClassPath(new LoaderClassPath(projectClassLoader));
  }
  
  /**
   * Creates the interface with the given name.
   * 
   * @param interfaceName the name of the interface
   * @return the updated interface builder for method chaining
   */
  public IvyLogicBeanInterfaceBuilder withName(String interfaceName)
  {
    rdInterface = pool.makeInterface(interfaceName);
    return this;
  }

  
  /**
   * Creates the interface as runtime class.
   * 
   * @return the newly created interface class
   * @throws IllegalStateException if the interface can not be compiled
   */
  public Class<?> toClass()
  {
    try
    {
      // Defines the interface in the project class loader, with no protection domain.
      return rdInterface.toClass(projectClassLoader, null);
    }
    catch (CannotCompileException ex)
    {
      throw new IllegalStateException(ex);
    }
  }
  
  /**
   * Add event methods to the interface.
   * 
   * @param eventNames to add
   * @return the updated interface builder for method chaining
   * @throws IllegalArgumentException wrong or duplicate event name
   */
  public IvyLogicBeanInterfaceBuilder addEvents(List<String> eventNames)
  {
    try
    {
      // If an event fails, the methods added before it stay in the interface.
      for (String eventName : eventNames)
      {
        rdInterface.addMethod(createMethodForEvent(eventName));
      }
      return this;
    }
    catch (CannotCompileException ex)
    {
      throw new IllegalArgumentException(ex);
    }
  }

  /**
   * Add methods to the interface.
   * 
   * @param methods to add
   * @return the updated interface builder for method chaining
   * @throws IllegalArgumentException wrong or duplicate method name
   */
  public IvyLogicBeanInterfaceBuilder addMethods(List<MethodSignature> methods)
  {
    // If a method fails, the methods added before it stay in the interface.
    try
    {
      for (MethodSignature methodSignature : methods)
      {
        rdInterface.addMethod(createMethod(methodSignature));
      }
      return this;
    }
    catch (CannotCompileException | NotFoundException ex)
    {
      throw new IllegalArgumentException(ex);
    }
  }

  private CtMethod createMethodForEvent(String methodName)
  {
    try
    {
      // Java keywords are rejected as well as invalid identifiers.
      if (!CommonFormats.JAVA_IDENTIFIER_NO_KEYWORD.test(methodName))
      {
        throw new IllegalArgumentException("Event name is not a valid java identifier: " + methodName);
      }
      
      var returnType = getCtClass(JAVA_VOID_IDENTIFIER);
      // Every event method has the form void name(FacesEvent).
      var parameters = new CtClass[]{ getCtClass(FacesEvent.class.getName()) };
      var exceptions = new CtClass[0];
      return CtNewMethod.abstractMethod(returnType, methodName, parameters, exceptions, rdInterface);
    }
    catch (NotFoundException ex)
    {
      throw new IllegalStateException("Could not create interface method with name " + methodName, ex);
    }
  }
  
  private CtMethod createMethod(MethodSignature methodSignature) throws NotFoundException
  {
    var signature = MethodSignatureBuilder.createFrom(methodSignature);
    var methodName = signature.getMethodName();
    if (!CommonFormats.JAVA_IDENTIFIER_NO_KEYWORD.test(methodName))
    {
      throw new IllegalArgumentException("Method name is not a valid java identifier: " + methodName);
    }
    
    var returnType = getReturnType(signature);
    var parameters = getParameters(signature);
    var exceptions = new CtClass[0];
    return CtNewMethod.abstractMethod(returnType, methodName, parameters, exceptions, rdInterface);
  }

  private CtClass[] getParameters(MethodSignatureBuilder signature) throws NotFoundException
  {
    var parameterTypes = signature.getInTypes();
    // Parameters keep the order of the signature's in types.
    var parameters = new CtClass[parameterTypes.size()];
    int counter = 0;
    for (final String parameterClassName : parameterTypes)
    {
      parameters[counter++] = getCtClass(parameterClassName);
    }
    return parameters;
  }

  private CtClass getReturnType(MethodSignatureBuilder signature) throws NotFoundException
  {
    var outTypes = signature.getOutTypes();
    // Only exactly one out type becomes the return type. With none or several, for example
    // [String, Integer], the method returns void.
    if (outTypes.size() == 1)
    {
      return getCtClass(outTypes.get(0));
    }
    return getCtClass(JAVA_VOID_IDENTIFIER);
  }

  private CtClass getCtClass(String className) throws NotFoundException
  {
    // void is a primitive and is taken from the pool directly, without a repository lookup.
    if (!JAVA_VOID_IDENTIFIER.equals(className))
    {
      if (findClassInPool(className) == null)
      {
        IIvyClass<?> ivyClass = ivyScriptClassRepository.getIvyClassForName(className);
        if (ivyClass == null)
        {
          throw new IllegalStateException("Could not find class '" + className + "' to create dialog interface.");
        }
        // pool.get can still throw NotFoundException if this Java class is not reachable from the
        // pool.
        className = ivyClass.getJavaClass().getName(); // not in the class pool, use the Java class of the Ivy type
      }
    }
    return pool.get(className);
  }

  /**
   * Any lookup failure is treated as not found and returns null.
   */
  private URL findClassInPool(String className)
  {
    try
    {
      return pool.find(className);
    }
    catch (Exception ex)
    {
      return null;
    }
  }
}
