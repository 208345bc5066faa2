package ch.veltavan.ivy.dialog.jsf.config.validation.el.type;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElArtifact;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.doc.Markdown;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.impl.ElBean;
import ch.veltavan.ivy.java.config.index.JavaAnnotation;
import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaClassName;
import ch.veltavan.ivy.java.config.index.JavaType;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Type of an EL value: a Java class with the generic form it is used in. Its properties and
 * methods are those of a JavaBean of that class.
 */
public class ElType
{
  private final TypeRepository types;
  private final JavaClassInfo javaClass;
  private final JavaType genericType;

  public ElType(TypeRepository types, JavaClassInfo javaClass)
  {
    this(types, javaClass, javaClass);
  }

  public ElType(TypeRepository types, JavaClassInfo javaClass, JavaType genericType)
  {
    this.types = types;
    this.javaClass = javaClass;
    this.genericType = genericType;
  }

  public TypeRepository types()
  {
    return types;
  }

  public JavaClassInfo javaClass()
  {
    return javaClass;
  }

  public JavaType genericType()
  {
    return genericType;
  }

  public JavaClassName name()
  {
    return javaClass.className();
  }

  public List<ElProperty> properties()
  {
    return new ElBean(this).properties();
  }

  public List<ElMethod> methods()
  {
    return new ElBean(this).methods();
  }

  public boolean isArray()
  {
    return javaClass.isArray();
  }

  /**
   * The array type whose elements are of this type.
   */
  public ElType array()
  {
    return types.get(javaClass.arrayType());
  }

  /**
   * Type of the elements that EL reaches by index or iteration: the component type of an array,
   * the value type of a map (the return type of get) and the type an iterable's iterator returns.
   * Other types give Object.
   */
  public ElType elementType()
  {
    if (isArray())
    {
      return types.get(javaClass.componentType());
    }
    if (types.map().isAssignableFrom(this))
    {
      return returnTypeOf(this, "get").orElseGet(types::object);
    }
    return returnTypeOf(this, "iterator")
            .flatMap(iterator -> returnTypeOf(iterator, "next"))
            .orElseGet(types::object);
  }

  private static Optional<ElType> returnTypeOf(ElType type, String methodName)
  {
    return type.methods().stream()
            .filter(method -> method.name().equals(methodName))
            .map(ElMethod::returnType)
            .findFirst();
  }

  /**
   * Whether a value of the other type may be used where this type is expected; primitives and
   * their boxes are taken as the same type, as EL coerces between them.
   */
  public boolean isAssignableFrom(ElType other)
  {
    return types.box(this).javaClass().isAssignableFrom(types.box(other).javaClass());
  }

  public boolean deprecated()
  {
    return javaClass.annotations().annotation(JavaAnnotation.DEPRECATED).isPresent();
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(name(), genericType.name());
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null || getClass() != obj.getClass())
    {
      return false;
    }
    ElType other = (ElType) obj;
    return Objects.equals(name(), other.name()) && Objects.equals(genericType.name(), other.genericType.name());
  }

  @Override
  public String toString()
  {
    return "ElType [" + genericType.name() + "]";
  }

  /**
   * A readable property of an EL type.
   */
  public record ElProperty(ElType owner, String name, ElType type, boolean deprecated, Markdown doc) implements ElArtifact
  {
    public ElProperty(String name, ElType type, boolean deprecated, Markdown doc)
    {
      this(null, name, type, deprecated, doc);
    }
  }

  /**
   * A parameter of an EL method.
   */
  public record ElParam(String name, ElType type)
  {
  }

  /**
   * A method callable on an EL type.
   */
  public record ElMethod(ElType owner, String name, ElType returnType, List<ElParam> parameters, boolean varArgs, boolean deprecated, Markdown doc) implements ElArtifact
  {
  }
}
