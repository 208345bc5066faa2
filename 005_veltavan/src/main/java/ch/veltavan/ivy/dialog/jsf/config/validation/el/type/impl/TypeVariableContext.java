package ch.veltavan.ivy.dialog.jsf.config.validation.el.type.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.TypeRepository;
import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaGenericArrayType;
import ch.veltavan.ivy.java.config.index.JavaMethod;
import ch.veltavan.ivy.java.config.index.JavaParameterizedType;
import ch.veltavan.ivy.java.config.index.JavaType;
import ch.veltavan.ivy.java.config.index.JavaTypeVariable;
import ch.veltavan.ivy.java.config.index.JavaWildcardType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 
 * Instances of this class know how to resolve {@link JavaTypeVariable}. This will happen basically during
 * lookup of {@link JavaMethod} within {@link JavaClassInfo}. After that elements of the returned generic java
 * type have to bound to classes jet defined within generics.
 * 
 */
abstract class TypeVariableContext
{
  private static final class TypeContext extends TypeVariableContext
  {
    private final ElType type;

    private TypeContext(ElType type, TypeContext outer)
    {
      super(outer);
      this.type = type;
    }

    @Override
    @SuppressWarnings(value = "incomplete-switch")
    JavaType resolveTypeVariable(String name)
    {
      var typeParams = type.javaClass().typeParameters();
      for (int pos = 0; pos < typeParams.size(); pos++)
      {
        if (typeParams.get(pos).name().equals(name))
        {
          return toArg(pos);
        }
      }
      return outerResolveTypeVariable(name);
    }

    private JavaType toArg(int pos)
    {
      return switch (type.genericType())
      {
        case JavaParameterizedType pt ->
        {
          var args = pt.typeArguments();
          // A raw or short argument list gives null, which makes the caller fall back to the
          // variable's bounds, not to outer contexts.
          if (args.size() <= pos)
          {
            yield null;
          }
          JavaType arg = args.get(pos);
          // The argument is written in the subtype's own variables, e.g. List<E> seen from
          // ArrayList<X>. It is therefore resolved in the outer context with a fresh Resolution.
          // The topmost owner context has no outer, and its arguments are taken as they are.
          yield outer() == null ? arg : outer().resolve(arg);
        }
        // A non-parameterized generic type, such as a raw use, binds no variables.
        default -> null;
      };
    }

    @Override
    public String toString()
    {
      String vars = type.javaClass().typeParameters().stream().map(JavaType::name)
              .collect(Collectors.joining(",", "[", "]"));
      return "TypeContext [type=" + type.name().simpleName() + ", vars=" + vars + ", params=" + toParams() + "]";
    }

    private String toParams()
    {
      return switch (type.genericType())
      {
        case JavaParameterizedType pt -> pt.typeArguments().stream()
                .map(JavaType::name)
                .collect(Collectors.joining(",", "[", "]"));
        case JavaClassInfo cl -> "[]";
        default -> this.type.genericType().name();
      };
    }

    @Override
    protected TypeRepository types()
    {
      return type.types();
    }
  }

  private static final class MethodContext extends TypeVariableContext
  {
    private final JavaMethod method;

    private MethodContext(JavaMethod method, TypeVariableContext outer)
    {
      super(outer);
      this.method = method;
    }

    @Override
    JavaType resolveTypeVariable(String name)
    {
      // A method's own type parameter resolves to itself, which makes
      // resolveTypeVariable(JavaTypeVariable) fall back to that variable's first bound. Method
      // variables shadow class variables of the same name.
      return method.typeParameters().stream()
              .filter(tv -> tv.name().equals(name))
              .map(JavaType.class::cast)
              .findAny()
              .orElseGet(() -> outerResolveTypeVariable(name));
    }

    @Override
    public String toString()
    {
      var vars = method.typeParameters().stream()
              .map(JavaType::name)
              .collect(Collectors.joining(",", "[", "]"));
      return "MethodContext [method=" + method.name() + ", vars=" + vars + "]";
    }

    @Override
    public TypeRepository types()
    {
      // Builder always places a TypeContext outside a MethodContext, so outer() is never null
      // here.
      return outer().types();
    }
  }

  private static class Builder
  {
    private final ElType owner;
    private final JavaMethod method;

    private Builder(ElType owner, JavaMethod method)
    {
      this.owner = owner;
      this.method = method;
    }

    private TypeVariableContext createFor()
    {
      var ctx = createFor(owner, null);
      if (ctx == null)
      {
        throw new IllegalArgumentException("Given arguments owner and method are not corellated");
      }
      return ctx;
    }

    /**
     * <strong>Warning</strong>: This is a recursion with {@link #createFor(ElType, TypeContext)}
     */
    private TypeVariableContext createFor(ElType currentType, TypeContext outer)
    {
      JavaClassInfo javaClass = currentType.javaClass();
      if (javaClass.equals(method.declaringClass()))
      {
        var ctx = new TypeContext(currentType, outer);
        return new MethodContext(method, ctx);
      }
      var superClass = javaClass.parentType();
      if (superClass != null)
      {
        ElType superType = currentType.types().get(superClass, javaClass.genericSuperType());
        var ctx = new TypeContext(currentType, outer);
        var result = createFor(superType, ctx);
        if (result != null)
        {
          return result;
        }
      }
      List<JavaClassInfo> ifcs = javaClass.interfaces();
      List<JavaType> genericIfcs = javaClass.genericInterfaces();
      for(int pos=0; pos < ifcs.size(); pos++)
      {
        // The raw and generic interface lists are assumed to be parallel, in the same order and of
        // the same size.
        ElType ifcType = currentType.types().get(ifcs.get(pos), genericIfcs.get(pos));
        var ctx = new TypeContext(currentType, outer);
        var result = createFor(ifcType, ctx);
        if (result != null)
        {
          return result;
        }
      }
      return null;
    }

  }

  /**
   * name() stays the delegate's name, so it does not show the resolved arguments.
   */
  private static record ResolvedParameterizedType(JavaParameterizedType delegate, List<JavaType> resolvedArgs) implements JavaParameterizedType
  {
    
    @Override
    public String name()
    {
      return delegate.name();
    }

    @Override
    public JavaClassInfo rawType()
    {
      return delegate.rawType();
    }

    @Override
    public List<JavaType> typeArguments()
    {
      return resolvedArgs;
    }
    
  }

  private static record ResolvedGenericArrayType(JavaType componentType) implements JavaGenericArrayType
  {
    
    @Override
    public String name()
    {
      return componentType().name() + "[]";
    }
    
  }

  protected abstract TypeRepository types();

  private final TypeVariableContext outer;

  private TypeVariableContext(TypeVariableContext outer)
  {
    this.outer = outer;
  }

  TypeVariableContext outer()
  {
    return outer;
  }

  /**
   * Resolve the given java type within current context and outers context. If type keep
   * generic type not resolved it will try to resolve it within outer contexts.
   * 
   * <strong>Warning</strong>: This is a recursion with {@link #resolve(JavaType)}
   */
  JavaType resolve(JavaType generic)
  {
    return new Resolution().resolve(generic);
  }

  private final class Resolution
  {

    private final Set<JavaTypeVariable> resolving = new HashSet<>();

    private JavaType resolve(JavaType generic)
    {
      return switch (generic)
      {
        case JavaGenericArrayType gat -> resolveGenericArrayType(gat);
        case JavaTypeVariable tv -> resolveTypeVariable(tv);
        case JavaParameterizedType pt -> resolveParameterizedType(pt);
        case JavaWildcardType wt -> resolveWildcardType(wt);
        case JavaClassInfo cl -> cl;
        default -> generic;
      };
    }

    private JavaType resolveGenericArrayType(JavaGenericArrayType genericArray)
    {
      JavaType component = genericArray.componentType();
      JavaType resolvedComponent = resolve(component);
      if (component.equals(resolvedComponent))
      {
        return genericArray;
      }
      return new ResolvedGenericArrayType(resolvedComponent);
    }

    private JavaType resolveTypeVariable(JavaTypeVariable tv)
    {
      // The set guards against self-referencing bounds such as T extends Comparable<T>: a variable
      // met again while it is still being resolved is returned unresolved instead of recursing
      // forever. The finally block removes it again, so a second occurrence next to it, as in
      // Map<T,T>, is still resolved.
      if (!resolving.add(tv))
      {
        return tv;
      }
      try
      {
        var result = TypeVariableContext.this.resolveTypeVariable(tv.name());
        // A context may hand back the very variable asked for (a method's own type parameter
        // does). Resolving that again would loop, so such a result falls through to the bounds.
        if (result != null && !tv.equals(result))
        {
          return resolve(result);
        }
        var bounds = tv.bounds();
        if (bounds == null || bounds.isEmpty())
        {
          return tv;
        }
        else
        {
          // Only the first bound is used, so for T extends Number & Comparable<T> the result is
          // Number. A variable without bounds stays a type variable.
          return resolve(bounds.get(0));
        }
      }
      finally
      {
        resolving.remove(tv);
      }
    }

    private JavaType resolveParameterizedType(JavaParameterizedType pt)
    {
      var args = pt.typeArguments();
      var newArgs = args.stream().map(this::resolve).toList();
      if (args.equals(newArgs))
      {
        return pt;
      }
      return new ResolvedParameterizedType(pt, newArgs);
    }

    private JavaType resolveWildcardType(JavaWildcardType wt)
    {
      var bounds = wt.upperBounds();
      if (bounds == null || bounds.isEmpty())
      {
        // An unbounded wildcard such as ? resolves to Object.
        return types().object().javaClass();
      }
      else
      {
        return resolve(bounds.get(0));
      }
    }

  }

  ElType type(JavaClassInfo erased, JavaType resolved)
  {
    return types().get(erased, resolved);
  }

  /**
   * <strong>Warning</strong>: This is a recursion with {@link #resolve(JavaType)}
   */
  abstract JavaType resolveTypeVariable(String name);
  
  /**
   * Call outer context of type variable. If outer is null return null, indicating
   * that type variable was not found in the current context and context hierarchy.
   * 
   * <strong>Warning</strong>: This is a recursion with {@link #resolve(JavaType)}!
   */
  JavaType outerResolveTypeVariable(String name)
  {
    if (outer != null)
    {
      return outer.resolveTypeVariable(name);
    }
    return null;
  }
  
  /**
   * Create context and resolve type variable definitions defined within java class or interface
   * to type variables used within the method. Thereby the class has to be given an has to be the
   * class of owner.
   * 
   * @param owner - the el type that hold the method
   * @param method - to resolve for
   * @return the context or throws {@link IllegalArgumentException} if method and owner are not related
   */
  static TypeVariableContext createFor(ElType owner, JavaMethod method)
  {
    return new Builder(owner, method).createFor();
  }
  
  
}
