package ch.veltavan.ivy.scripting.types;

/**
 * Invokable, which is implemented by java reflection.
 *
 */
public interface IJavaInvokable extends IInvokable
{
  /**
   * Get the java argument types of this constructor. <br>
   * By overriding this method we emulate also NullType argument and correct Enum instances.
   * @return an array of the java types which matches this constructor ({@link IIvyConstructor#getArgumentTypes()}).
   */
  Class<?>[] getJavaArgumentTypes();

  /**
   * Gets the java return type.
   * @return non null java return type
   */
  Class<?> getJavaReturnType();
}
