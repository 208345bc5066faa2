package ch.veltavan.ivy.java.config.index;

import java.util.List;
import java.util.Optional;

/**
 * Non-sealed, so implementations are not limited even though JavaType is sealed. A class info is
 * both a type and a carrier of annotations.
 */
public non-sealed interface JavaClassInfo extends JavaType, JavaAnnotatable {

  /**
   * @return name of this class
   */
  JavaClassName className();

  /**
   * Determines if a constructor with no parameters exists on this class.
   *
   * @return true if a default constructor exists
   */
  boolean hasDefaultConstructor();

  /**
   * Is this class public
   *
   * @return true if public
   */
  boolean isPublic();

  /**
   * Is this class an annotation
   *
   * @return true if an annotation
   */
  boolean isAnnotation();

  /**
   * Determines if this class implements a specific interface AND the interface is
   * generic the type parameter is validated.
   *
   * @return true if the class implements the given generic interface
   */
  boolean implementsInterface(JavaClassName genericInterfaceName);

  /**
   * Equivalent to {@link Class#isArray} Determines if this {@code JavaClass} object
   * represents an array class. Returns {@code true} if this {@code JavaClass}
   * object represents an array class; returns {@code false} otherwise.
   *
   * @return {@code true} if this {@code JavaClass} object represents an array
   *         class; {@code false} otherwise
   */
  boolean isArray();

  /**
   * Determines if the specified {@code JavaClassInfo} object represents a
   * primitive type.
   *
   * @return true if this {@code JavaClassInfo} object represents a primitive type
   */
  boolean isPrimitive();

  /**
   * Checks it this class is either identical to, or is a super class of the
   * 'other' class, or is a super interface of the 'other' class.
   * 
   * The method follows the behavior of {@link java.lang.Class#isAssignableFrom(Class)}.
   *
   * @param other - the other class to test against
   * @return true if this can be assigned from the other class
   */
  boolean isAssignableFrom(JavaClassInfo other);

  /**
   * Checks it this class is either identical to, or is a subclass / subinterface of the
   * given class name.
   *
   * The method is similar to {@link java.lang.Class#isAssignableFrom(Class)}. But vice
   * versa.
   *
   * @param className - the 'other' class to test agains
   * @return true if the 'other' can be assigned from this class
   */
  boolean isAssignableTo(JavaClassName className);

  // Compares class names only and does not check assignability, so a subclass is not "is" its
  // parent. Use isAssignableTo for that.
  default boolean is(JavaClassName name) {
    return className().equals(name);
  }

  /**
   * If this class {@link #isArray() is an array} the component type is returned.
   * Otherwise this method return {@code null}.
   *
   * @return the component type if this class is an array class.
   */
  JavaClassInfo componentType();

  /**
   * List all public methods that are defined in the current concrete class and
   * all parent classes
   *
   * @return public methods
   */
  List<JavaMethod> methods();

  /**
   * List all (public and private) methods that are defined in the current class
   * and not in any parent class
   *
   * @return all methods defined in the current class
   */
  List<JavaMethod> declaredMethods();

  /**
   * Finds a method with the given name
   *
   * @param methodName the name of the method
   * @return the first java method with that name or null
   */
  JavaMethod method(String methodName);

  /**
   * List all fields that are defined on this class (public and private) and all
   * parent classes
   *
   * @return all fields
   */
  List<JavaField> fields();

  /**
   * The parent (extends) of the current class. Can return null.
   * 
   * @return parent info
   */
  JavaClassInfo parentType();

  /**
   * The generic super type. Can contain a parametrized types e.g.
   * {@code abstract class MyList extends AbstractList<MyVo>}
   * this method would return "AbstractList<MyVo>" in a form that
   * you can resolve the generic type "MyVo"
   *
   * @return the super type
   */
  JavaType genericSuperType();

  /**
   * Super interfaces of this type.
   *
   * @return all interfaces
   */
  List<JavaClassInfo> interfaces();

  /**
   * The generic super interfaces from this type. This list can contain
   * parametrized types e.g.
   * {@code abstract class MyList implements Iternable<MyVo>}
   * this method would return "Iteable<MyVo>" in a form that
   * you can resolve the generic type "MyVo"
   *
   * @return all generic interfaces
   */
  List<JavaType> genericInterfaces();

  // The type variables declared by this class, e.g. [T] for a class declared as Box<T>.
  List<JavaTypeVariable> typeParameters();


  <T> Optional<T> newInstance(Class<T> javaClassExpected);

  /**
   * Also works for arrays
   *
   * @return the array type of this class
   */
  JavaClassInfo arrayType();
}
