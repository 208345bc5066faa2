/*
 * Resolves EL types by Java class name from a JavaIndex and caches each lookup per name. Accessors
 * for primitives, wrappers, numbers, collections, JSF types and scripting types call getOrThrow,
 * which throws a RuntimeException when the index has no such class. The constructor seeds the
 * cache with the null type so _null never reaches the index. box and unbox switch between
 * primitive and wrapper names, and numerics lists the numeric types in a fixed order.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el.type.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.TypeRepository;
import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaClassName;
import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.java.config.index.JavaType;
import ch.veltavan.ivy.scripting.objects.Recordset;

import jakarta.el.MethodExpression;
import jakarta.faces.component.UIComponent;
import jakarta.faces.event.ActionListener;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.myfaces.view.facelets.component.RepeatStatus;

public class TypeRepositoryImpl implements TypeRepository
{

  private static final JavaClassName UI_COMPONENT = JavaClassName.ofClass(UIComponent.class);
  private static final JavaClassName ACTION_LISTENER = JavaClassName.ofClass(ActionListener.class);
  private static final JavaClassName METHOD_EXPRESSION = JavaClassName.ofClass(MethodExpression.class);
  private static final JavaClassName RECORDSET = JavaClassName.ofClass(Recordset.class);
  private static final JavaClassName RECORD = JavaClassName.ofClass(ch.veltavan.ivy.scripting.objects.Record.class);
  /**
   * Built from the class itself rather than found in the index; repeatStatus() wraps it in a new
   * ElType on each call and bypasses the cache.
   */
  private static final JavaClassInfo REPEAT_STATUS = (JavaClassInfo) JavaType.of(RepeatStatus.class);
  /**
   * Void has no entry, so boxing void, or any reference type, returns the input unchanged.
   */
  private static final Map<JavaClassName, JavaClassName> BOX = Map.of(//
          JavaClassName.PRIMITIVE_BOOLEAN, JavaClassName.BOOLEAN, //
          JavaClassName.PRIMITIVE_CHAR, JavaClassName.CHARACTER, //
          JavaClassName.PRIMITIVE_FLOAT, JavaClassName.FLOAT, //
          JavaClassName.PRIMITIVE_DOUBLE, JavaClassName.DOUBLE, //
          JavaClassName.PRIMITIVE_BYTE, JavaClassName.BYTE, //
          JavaClassName.PRIMITIVE_SHORT, JavaClassName.SHORT, //
          JavaClassName.PRIMITIVE_INT, JavaClassName.INTEGER, //
          JavaClassName.PRIMITIVE_LONG, JavaClassName.LONG //
          );
  /**
   * Exact inverse of BOX; a name missing here, such as String, is returned unchanged by unbox.
   */
  private static final Map<JavaClassName, JavaClassName> UNBOX = Map.of(//
          JavaClassName.BOOLEAN, JavaClassName.PRIMITIVE_BOOLEAN, //
          JavaClassName.CHARACTER, JavaClassName.PRIMITIVE_CHAR, //
          JavaClassName.FLOAT, JavaClassName.PRIMITIVE_FLOAT, //
          JavaClassName.DOUBLE, JavaClassName.PRIMITIVE_DOUBLE, //
          JavaClassName.BYTE, JavaClassName.PRIMITIVE_BYTE, //
          JavaClassName.SHORT, JavaClassName.PRIMITIVE_SHORT, //
          JavaClassName.INTEGER, JavaClassName.PRIMITIVE_INT, //
          JavaClassName.LONG, JavaClassName.PRIMITIVE_LONG //
          );
  private final JavaIndex javaIndex;
  /**
   * Empty Optionals are stored as well, so a class missing from the index is looked up only once
   * per repository.
   */
  private final ConcurrentHashMap<JavaClassName, Optional<ElType>> cache = new ConcurrentHashMap<>();

  public TypeRepositoryImpl(JavaIndex javaIndex)
  {
    this.javaIndex = javaIndex;
    // The null type is stored under its own name and nothing in this class removes it, so _null
    // always finds it.
    cache.put(NullType.NAME, Optional.of(new NullType(this)));
  }

  @Override
  public Optional<ElType> findByName(JavaClassName className)
  {
    return cache.computeIfAbsent(className, this::findByNameInternal);
  }

  /**
   * Public but uncached: each call searches the index and wraps a found class in a new ElType.
   */
  public Optional<ElType> findByNameInternal(JavaClassName className)
  {
    return javaIndex.findClass(className).map(this::get);
  }

  @Override
  public ElType getOrThrow(JavaClassName className)
  {
    return getOrThrow(className, "El type '%s' not found");
  }

  @Override
  public ElType getOrThrow(JavaClassName className, String errorMessage)
  {
    // errorMessage is a format string that receives the class name as its only argument.
    return findByName(className).orElseThrow(() -> new RuntimeException(String.format(errorMessage, className)));
  }

  @Override
  public ElType get(JavaClassInfo classInfo)
  {
    // Makes a new ElType on each call without caching, so two calls for one class give separate
    // objects.
    return new ElType(this, classInfo);
  }

  @Override
  public ElType get(JavaClassInfo superClass, JavaType genericSuperType)
  {
    return new ElType(this, superClass, genericSuperType);
  }

  @Override
  public ElType _null()
  {
    return getOrThrow(NullType.NAME);
  }

  @Override
  public ElType _void()
  {
    return getOrThrow(JavaClassName.PRIMITIVE_VOID);
  }

  @Override
  public ElType _boolean()
  {
    return getOrThrow(JavaClassName.PRIMITIVE_BOOLEAN);
  }

  @Override
  public ElType booleanRef()
  {
    return getOrThrow(JavaClassName.BOOLEAN);
  }

  @Override
  public ElType _char()
  {
    return getOrThrow(JavaClassName.PRIMITIVE_CHAR);
  }

  @Override
  public ElType characterRef()
  {
    return getOrThrow(JavaClassName.CHARACTER);
  }

  @Override
  public ElType _byte()
  {
    return getOrThrow(JavaClassName.PRIMITIVE_BYTE);
  }

  @Override
  public ElType byteRef()
  {
    return getOrThrow(JavaClassName.BYTE);
  }

  @Override
  public ElType _short()
  {
    return getOrThrow(JavaClassName.PRIMITIVE_SHORT);
  }

  @Override
  public ElType shortRef()
  {
    return getOrThrow(JavaClassName.SHORT);
  }

  @Override
  public ElType _int()
  {
    return getOrThrow(JavaClassName.PRIMITIVE_INT);
  }

  @Override
  public ElType integerRef()
  {
    return getOrThrow(JavaClassName.INTEGER);
  }

  @Override
  public ElType _long()
  {
    return getOrThrow(JavaClassName.PRIMITIVE_LONG);
  }

  @Override
  public ElType longRef()
  {
    return getOrThrow(JavaClassName.LONG);
  }

  @Override
  public ElType _float()
  {
    return getOrThrow(JavaClassName.PRIMITIVE_FLOAT);
  }

  @Override
  public ElType floatRef()
  {
    return getOrThrow(JavaClassName.FLOAT);
  }

  @Override
  public ElType _double()
  {
    return getOrThrow(JavaClassName.PRIMITIVE_DOUBLE);
  }

  @Override
  public ElType doubleRef()
  {
    return getOrThrow(JavaClassName.DOUBLE);
  }

  @Override
  public ElType object()
  {
    return getOrThrow(JavaClassName.OBJECT);
  }

  @Override
  public ElType number()
  {
    return getOrThrow(JavaClassName.NUMBER);
  }

  @Override
  public ElType bigInteger()
  {
    return getOrThrow(JavaClassName.BIG_INTEGER);
  }

  @Override
  public ElType bigDecimal()
  {
    return getOrThrow(JavaClassName.BIG_DECIMAL);
  }

  @Override
  public ElType string()
  {
    return getOrThrow(JavaClassName.STRING);
  }
  
  @Override
  public ElType collection()
  {
    return getOrThrow(JavaClassName.COLLECTION);
  }

  @Override
  public ElType list()
  {
    return getOrThrow(JavaClassName.LIST);
  }

  @Override
  public ElType set()
  {
    return getOrThrow(JavaClassName.SET);
  }

  @Override
  public ElType map()
  {
    return getOrThrow(JavaClassName.MAP);
  }

  @Override
  public ElType mapEntry()
  {
    return getOrThrow(JavaClassName.MAP_ENTRY);
  }

  @Override
  public ElType uiComponent()
  {
    return getOrThrow(UI_COMPONENT);
  }

  @Override
  public ElType actionListener()
  {
    return getOrThrow(ACTION_LISTENER);
  }

  @Override
  public ElType methodExpression()
  {
    return getOrThrow(METHOD_EXPRESSION);
  }

  @Override
  public ElType repeatStatus()
  {
    return get(REPEAT_STATUS);
  }

  @Override
  public ElType recordset()
  {
    return getOrThrow(RECORDSET);
  }

  @Override
  public ElType record()
  {
    return getOrThrow(RECORD);
  }
  
  @Override
  public ElType box(ElType fromType)
  {
    // Looks up by the type's name: int becomes Integer through the repository, and a type with no
    // entry is returned as it is.
    var box = BOX.get(fromType.name());
    if (box == null)
    {
      return fromType;
    }
    return getOrThrow(box);
  }

  @Override
  public ElType unbox(ElType fromType)
  {
    // Integer becomes int, for example; a target type missing from the index makes getOrThrow
    // throw.
    var unbox = UNBOX.get(fromType.name());
    if (unbox == null)
    {
      return fromType;
    }
    return getOrThrow(unbox);
  }

  @Override
  public JavaIndex javaIndex()
  {
    return javaIndex;
  }

  @Override
  public List<ElType> numerics()
  {
    // Integral types come first from narrowest to widest, then BigInteger, then float, double and
    // BigDecimal; char is not included. Each entry goes through getOrThrow, so one missing class
    // makes the whole call throw.
    return List.of(
      _byte(), 
      _short(), 
      _int(), 
      _long(), 
      bigInteger(), 
      _float(), 
      _double(), 
      bigDecimal());
  }

}
