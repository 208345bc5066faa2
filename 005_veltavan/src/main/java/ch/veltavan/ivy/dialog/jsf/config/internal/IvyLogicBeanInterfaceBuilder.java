/*
 * Builds a Java interface at runtime with Javassist. A fresh class pool reads classes through the
 * project class loader. withName creates the empty interface, addEvents and addMethods append
 * abstract methods to it, and toClass defines it in that loader. withName must run before any add
 * call or toClass, because they all work on the rdInterface field it sets. Type names are looked
 * up in the pool first and otherwise translated through the IvyScript class repository. Methods
 * whose types are generic also get a generic signature attribute, and every built method gets a
 * MethodParameters attribute with its parameter names.
 */
package ch.veltavan.ivy.dialog.jsf.config.internal;

import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.dialog.configuration.iface.IUdBaseDesc;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import jakarta.faces.event.FacesEvent;

import java.net.URL;
import java.util.List;
import java.util.Set;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.CtNewMethod;
import javassist.LoaderClassPath;
import javassist.NotFoundException;
import javassist.bytecode.MethodParametersAttribute;
import javassist.bytecode.SignatureAttribute.BaseType;
import javassist.bytecode.SignatureAttribute.ClassType;
import javassist.bytecode.SignatureAttribute.MethodSignature;
import javassist.bytecode.SignatureAttribute.ObjectType;
import javassist.bytecode.SignatureAttribute.Type;
import javassist.bytecode.SignatureAttribute.TypeArgument;

public class IvyLogicBeanInterfaceBuilder
{
  private static final String JAVA_VOID_IDENTIFIER = "void";

  private final ClassLoader projectClassLoader;
  private final IIvyScriptClassRepository ivyScriptClassRepository;
  private final ClassPool pool;
  private CtClass rdInterface;

  private IvyLogicBeanInterfaceBuilder(ClassLoader projectClassLoader,
          IIvyScriptClassRepository ivyScriptClassRepository)
  {
    this.projectClassLoader = projectClassLoader;
    this.ivyScriptClassRepository = ivyScriptClassRepository;
    // A root pool with no parent, so non-primitive classes resolve only through the project loader
    // path inserted on the next line.
    pool = new ClassPool(null);
    pool.insertClassPath(new LoaderClassPath(projectClassLoader));
  }

  public static IvyLogicBeanInterfaceBuilder createWithNewClassPool(
          ClassLoader projectClassLoader,
          IIvyScriptClassRepository ivyScriptClassRepository)
  {
    return new IvyLogicBeanInterfaceBuilder(projectClassLoader,
            ivyScriptClassRepository);
  }

  public IvyLogicBeanInterfaceBuilder withName(String interfaceName)
  {
    // Calling withName again starts a new, empty interface, and the builder drops the one built
    // before.
    rdInterface = pool.makeInterface(interfaceName);
    return this;
  }

  public Class<?> toClass()
  {
    try
    {
      // Defines the finished interface in the project loader; a CannotCompileException is rethrown
      // unchecked.
      return rdInterface.toClass(projectClassLoader, null);
    }
    catch(CannotCompileException ex)
    {
      throw new IllegalStateException(ex);
    }
  }

  public IvyLogicBeanInterfaceBuilder addEvents(List<String> eventNames)
  {
    try
    {
      for(String eventName : eventNames)
      {
        // Each event becomes "abstract void name(FacesEvent)". The first invalid name throws, and
        // the methods added before it stay on the interface.
        rdInterface.addMethod(createMethodForEvent(eventName));
      }
    }
    catch(CannotCompileException ex)
    {
      throw new IllegalArgumentException(ex);
    }
    return this;
  }

  public IvyLogicBeanInterfaceBuilder addMethods(
          Set<IUdMethodDesc> methods)
  {
    try
    {
      for(IUdMethodDesc method : methods)
      {
        // Methods are added in the set's iteration order.
        rdInterface.addMethod(createMethod(method));
      }
    }
    catch(CannotCompileException | NotFoundException ex)
    {
      throw new IllegalArgumentException(ex);
    }
    return this;
  }

  private CtMethod createMethodForEvent(String methodName)
  {
    try
    {
      // A name that fails the identifier check is rejected before any Javassist call is made.
      if(!CommonFormats.JAVA_IDENTIFIER_NO_KEYWORD.test(methodName))
      {
        throw new IllegalArgumentException(
                "Event name is not a valid java identifier: " + methodName);
      }

      CtClass returnType = getCtClass(JAVA_VOID_IDENTIFIER);
      // FacesEvent goes through getCtClass, so it must be found through the project loader or be
      // known to the IvyScript repository.
      CtClass[] parameters = {getCtClass(FacesEvent.class.getName())};
      CtClass[] exceptions = new CtClass[0];
      return CtNewMethod.abstractMethod(returnType, methodName, parameters,
              exceptions, rdInterface);
    }
    catch(NotFoundException ex)
    {
      throw new IllegalStateException(
              "Could not create interface method with name " + methodName, ex);
    }
  }

  private CtMethod createMethod(IUdMethodDesc method)
          throws NotFoundException
  {
    CallSignature signature = method.getCallSignature();
    String methodName = signature.getName();
    if(!CommonFormats.JAVA_IDENTIFIER_NO_KEYWORD.test(methodName))
    {
      throw new IllegalArgumentException(
              "Method name is not a valid java identifier: " + methodName);
    }

    CtClass returnType = getReturnType(signature);
    CtClass[] parameters = getParameters(signature);
    CtClass[] exceptions = new CtClass[0];
    // The method is created with erased raw types; setGenericMethodSignature adds the generic form
    // afterwards when it is needed.
    CtMethod ctMethod = CtNewMethod.abstractMethod(returnType, methodName,
            parameters, exceptions, rdInterface);

    setGenericMethodSignature(ctMethod, signature);
    setParameterNames(ctMethod, method);
    return ctMethod;
  }

  private CtClass[] getParameters(CallSignature signature)
          throws NotFoundException
  {
    List<String> parameterTypes = toParameterTypes(
            signature.getInputParameters());
    CtClass[] parameters = new CtClass[parameterTypes.size()];
    int counter = 0;
    for(String parameterClassName : parameterTypes)
    {
      parameters[counter++] = getCtClass(parameterClassName);
    }
    return parameters;
  }

  private CtClass getReturnType(CallSignature signature)
          throws NotFoundException
  {
    List<String> outTypes = toParameterTypes(signature.getOutputParameters());
    // Only exactly one output parameter becomes the return type. With outputs (a, b), or with
    // none, the method returns void.
    if(outTypes.size() == 1)
    {
      return getCtClass(outTypes.get(0));
    }
    return getCtClass(JAVA_VOID_IDENTIFIER);
  }

  private List<String> toParameterTypes(List<VariableDesc> params)
  {
    // Keeps only the raw type of each parameter; type arguments are handled by
    // setGenericMethodSignature.
    return params.stream()
            .map(VariableDesc::getType)
            .map(QualifiedType::getRawType)
            .toList();
  }

  private CtClass getCtClass(String className) throws NotFoundException
  {
    // "void" skips the pool lookup. Any other name the pool can't find is replaced by the Java
    // class name from the repository. pool.get may still throw NotFoundException.
    if(!JAVA_VOID_IDENTIFIER.equals(className)
            && findClassInPool(className) == null)
    {
      className = toIvyScriptClassName(className);
    }
    return pool.get(className);
  }

  private String toIvyScriptClassName(String className)
  {
    IIvyClass<?> ivyClass = ivyScriptClassRepository.getIvyClassForName(
            className);
    // An unknown name throws IllegalStateException, which addMethods does not wrap, unlike
    // NotFoundException.
    if(ivyClass == null)
    {
      throw new IllegalStateException(
              "Could not find class '" + className
                      + "' to create dialog interface.");
    }
    return ivyClass.getJavaClass().getName();
  }

  private URL findClassInPool(String className)
  {
    try
    {
      // Returns the class file URL, or null when the pool has no such class; any exception is
      // treated the same as not found.
      return pool.find(className);
    }
    catch(Exception ex)
    {
      return null;
    }
  }

  private void setGenericMethodSignature(CtMethod ctMethod,
          CallSignature signature)
  {
    if(!hasGenericTypes(signature))
    {
      return;
    }

    // Falls back to void unless there is exactly one output, which matches getReturnType.
    QualifiedType type = new QualifiedType(JAVA_VOID_IDENTIFIER);
    if(signature.getOutputParameters().size() == 1)
    {
      type = signature.getOutputParameters().get(0).getType();
    }
    Type retType = toType(type);

    Type[] paramTypes = signature.getInputParameters()
            .stream()
            .map(VariableDesc::getType)
            .map(this::toType)
            .toArray(Type[]::new);

    // The signature has no type parameters and no thrown exceptions.
    MethodSignature sig = new MethodSignature(null, paramTypes, retType, null);
    ctMethod.setGenericSignature(sig.encode());
  }

  private boolean hasGenericTypes(CallSignature signature)
  {
    // A single generic output is enough. Otherwise any generic input parameter triggers the
    // signature.
    if(signature.getOutputParameters().size() == 1
            && signature.getOutputParameters().get(0).getType().isGeneric())
    {
      return true;
    }
    return signature.getInputParameters().stream()
            .map(VariableDesc::getType)
            .anyMatch(QualifiedType::isGeneric);
  }

  private Type toType(QualifiedType type)
  {
    if(JAVA_VOID_IDENTIFIER.equals(type.getRawType()))
    {
      // The void raw type becomes a primitive BaseType built from its simple name.
      return new BaseType(type.getSimpleName());
    }

    // Unlike getCtClass, every non-void name here goes through the repository, even one the pool
    // knows. Every type in a generic signature must therefore be known to it, or an
    // IllegalStateException is thrown.
    String name = toIvyScriptClassName(type.getRawType());
    if(type.isGeneric())
    {
      // Type arguments are converted recursively and cast to ObjectType, so nested generics such
      // as a map of lists are encoded in full.
      TypeArgument[] typeArgs = type.getParameters().stream()
              .map(this::toType)
              .map(ObjectType.class::cast)
              .map(TypeArgument::new)
              .toArray(TypeArgument[]::new);
      return new ClassType(name, typeArgs);
    }
    return new ClassType(name);
  }

  private static void setParameterNames(CtMethod ctMethod,
          IUdMethodDesc method)
  {
    // Names are taken in the order of getInputParameterDescriptions and are written to the
    // attribute by position.
    String[] paramNames = method.getInputParameterDescriptions().stream()
            .map(IUdBaseDesc::getName)
            .toArray(String[]::new);

    // set fallback arg-names for invalid Strings
    for(int pos = 0; pos < paramNames.length; pos++)
    {
      String paramName = paramNames[pos];
      if(!CommonFormats.JAVA_IDENTIFIER.test(paramName))
      {
        // For example, a third parameter whose name fails the check is stored as "arg2".
        paramNames[pos] = "arg" + pos;
      }
    }

    // no access flags for any parameter
    int[] flags = new int[paramNames.length];
    // The flags array has one zero per name, so its length matches the names array.
    ctMethod.getMethodInfo().addAttribute(new MethodParametersAttribute(
            ctMethod.getMethodInfo().getConstPool(), paramNames, flags));
  }
}
