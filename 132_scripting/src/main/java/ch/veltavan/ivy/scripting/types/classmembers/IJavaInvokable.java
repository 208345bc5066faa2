package ch.veltavan.ivy.scripting.types.classmembers;

/**
 * An invokable which can be called from java. 
 * 
 */
public interface IJavaInvokable extends IInvokable
{
  /**
   * @return java arguments
   */
  public Class<?>[] getJavaArgumentTypes();

  /**
   * @return java return types of the invokable
   */
  public Class<?> getJavaReturnType();
  
  /**
   * @return java argument names of the invokable
   */
  public String[] getJavaArgumentNames();
}
