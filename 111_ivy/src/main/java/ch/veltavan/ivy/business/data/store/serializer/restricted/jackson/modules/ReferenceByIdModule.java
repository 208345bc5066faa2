package ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.modules;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerator;
import com.fasterxml.jackson.annotation.SimpleObjectIdResolver;
import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.AnnotatedClass;
import com.fasterxml.jackson.databind.introspect.NopAnnotationIntrospector;
import com.fasterxml.jackson.databind.introspect.ObjectIdInfo;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.util.Collection;
import java.util.Map;

/**
 * Writes every bean of a project class (a class that the engine's own class loaders do not load;
 * records, enums, collections and maps excluded) with an id, <code>"@id": "$Ref-1"</code>, the
 * first time it occurs, and as the bare id string <code>"$Ref-1"</code> each further time it
 * occurs in the same value. Shared objects therefore stay shared when read back, and cyclic
 * object graphs can be written.
 * <p>
 * The root type hint names the type of the value that is written or read on the current thread;
 * while it is set, only classes whose class loader is the root type's loader or one of its
 * parents are written by id.
 */
public class ReferenceByIdModule extends SimpleModule
{
  private static final String ID_PROPERTY = "@id";
  private static final String REF_PREFIX = "$Ref-";
  private static final ThreadLocal<Class<?>> rootTypeHint = new ThreadLocal<>();

  public ReferenceByIdModule()
  {
    super(ReferenceByIdModule.class.getSimpleName());
  }

  /**
   * @param type the type of the value that is serialized or deserialized on the current thread, or
   *          null once it is done
   */
  public static void setRootTypeHint(Class<?> type)
  {
    if (type == null)
    {
      rootTypeHint.remove();
    }
    else
    {
      rootTypeHint.set(type);
    }
  }

  @Override
  public void setupModule(SetupContext context)
  {
    super.setupModule(context);
    // Inserted before the default introspector, so an own @JsonIdentityInfo of a class still wins.
    context.insertAnnotationIntrospector(new ReferenceByIdIntrospector());
  }

  private static class ReferenceByIdIntrospector extends NopAnnotationIntrospector
  {
    private static final long serialVersionUID = 1L;

    @Override
    public ObjectIdInfo findObjectIdInfo(Annotated annotated)
    {
      if (!(annotated instanceof AnnotatedClass) || annotated.hasAnnotation(JsonIdentityInfo.class))
      {
        return null;
      }
      if (!isReferencedById(annotated.getRawType()))
      {
        return null;
      }
      return new ObjectIdInfo(PropertyName.construct(ID_PROPERTY), Object.class, RefIdGenerator.class,
              SimpleObjectIdResolver.class);
    }
  }

  static boolean isReferencedById(Class<?> type)
  {
    if (type.isPrimitive() || type.isArray() || type.isEnum() || type.isInterface() || type.isRecord()
            || Collection.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type))
    {
      return false;
    }
    ClassLoader loader = type.getClassLoader();
    if (loader == null || isEngineClassLoader(loader))
    {
      return false;
    }
    Class<?> root = rootTypeHint.get();
    if (root == null || root.getClassLoader() == null)
    {
      return true;
    }
    for (ClassLoader cl = root.getClassLoader(); cl != null; cl = cl.getParent())
    {
      if (cl == loader)
      {
        return true;
      }
    }
    return false;
  }

  private static boolean isEngineClassLoader(ClassLoader loader)
  {
    for (ClassLoader cl = ReferenceByIdModule.class.getClassLoader(); cl != null; cl = cl.getParent())
    {
      if (cl == loader)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Generates the ids "$Ref-1", "$Ref-2", ... anew for each value that is written.
   */
  public static final class RefIdGenerator extends ObjectIdGenerator<String>
  {
    private static final long serialVersionUID = 1L;
    private final Class<?> scope;
    private transient int nextValue;

    public RefIdGenerator()
    {
      this(Object.class, 1);
    }

    private RefIdGenerator(Class<?> scope, int nextValue)
    {
      this.scope = scope;
      this.nextValue = nextValue;
    }

    @Override
    public Class<?> getScope()
    {
      return scope;
    }

    @Override
    public boolean canUseFor(ObjectIdGenerator<?> gen)
    {
      return gen.getClass() == getClass() && gen.getScope() == scope;
    }

    @Override
    public ObjectIdGenerator<String> forScope(Class<?> newScope)
    {
      return (scope == newScope) ? this : new RefIdGenerator(newScope, nextValue);
    }

    @Override
    public ObjectIdGenerator<String> newForSerialization(Object context)
    {
      return new RefIdGenerator(scope, 1);
    }

    @Override
    public IdKey key(Object key)
    {
      if (key == null)
      {
        return null;
      }
      return new IdKey(getClass(), scope, key);
    }

    @Override
    public String generateId(Object forPojo)
    {
      if (forPojo == null)
      {
        return null;
      }
      return REF_PREFIX + nextValue++;
    }
  }
}
