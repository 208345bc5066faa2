/*
 * Declares the lookup of EL types for Java classes, with two static factories that both end in
 * TypeRepositoryImpl over a JavaIndex. Callers get a type by JavaClassName, by JavaClassInfo, or
 * through fixed accessors for well-known types, and box and unbox map one EL type to another.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el.type;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.impl.TypeRepositoryImpl;
import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaClassName;
import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.java.config.index.JavaType;

import java.util.List;
import java.util.Optional;

/**
 * Looks up the EL types of Java classes by name, with shortcuts for the types the EL language
 * itself knows (primitives, their boxes, numbers, strings, collections, JSF types).
 */
public interface TypeRepository
{
  static TypeRepository forIndex(JavaIndex javaIndex)
  {
    // Each call builds a new repository; nothing here keeps one per index.
    return new TypeRepositoryImpl(javaIndex);
  }

  static TypeRepository forTesting()
  {
    // Uses the same implementation as production, only over the index that JavaIndex.forTesting
    // returns.
    return forIndex(JavaIndex.forTesting());
  }

  /**
   * The Optional return lets a caller handle an unknown class name without catching anything.
   */
  Optional<ElType> findByName(JavaClassName className);
  ElType getOrThrow(JavaClassName className);
  ElType getOrThrow(JavaClassName className, String errorMessage);
  ElType get(JavaClassInfo classInfo);
  /**
   * Takes the generic supertype together with the class, so the result can carry type arguments
   * that a JavaClassInfo alone does not give.
   */
  ElType get(JavaClassInfo superClass, JavaType genericSuperType);
  ElType _null();
  ElType _void();
  ElType _boolean();
  ElType booleanRef();
  ElType _char();
  ElType characterRef();
  ElType _byte();
  ElType byteRef();
  ElType _short();
  ElType shortRef();
  ElType _int();
  ElType integerRef();
  ElType _long();
  ElType longRef();
  ElType _float();
  ElType floatRef();
  ElType _double();
  ElType doubleRef();
  ElType object();
  ElType number();
  ElType bigInteger();
  ElType bigDecimal();
  ElType string();
  ElType collection();
  ElType list();
  ElType set();
  ElType map();
  ElType mapEntry();
  ElType uiComponent();
  ElType actionListener();
  ElType methodExpression();
  ElType repeatStatus();
  ElType recordset();
  ElType record();
  ElType box(ElType fromType);
  ElType unbox(ElType fromType);
  JavaIndex javaIndex();
  List<ElType> numerics();
}
