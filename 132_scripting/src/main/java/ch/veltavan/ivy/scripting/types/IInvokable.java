package ch.veltavan.ivy.scripting.types;

import java.util.List;

/**
 * Any type of method or constructor that takes n-arguments and returns an value by invocation.
 */
public interface IInvokable extends IClassMember
{
  /**
   * Gets the return type 
   * @return type
   */
  IIvyClass<?> getReturnType();
  
  /**
   * Gets the argument types 
   * @return types
   */
  List<IIvyClass<?>> getArgumentTypes();
  
  /**
   * Is this invokable a variable arg method. The last argument will be accepted multiple times
   * @return true it this invokable supports variables arguments
   */
  boolean isVarArgs();
  
  /**
   * Accepts the given attribute types.
   * @param attributesTypes list of attribute types
   * @param useAutoCasting true it auto casting should be applied also
   * @return true if the stuff takes these parameter types
   */
  boolean acceptAttributeTypes(List<IIvyClass<?>> attributesTypes, boolean useAutoCasting);

  /**
   * Gets description of arguments types which can be passed to this invokable.
   * @return non null arguments description
   */
  String getArgumentDescription();
  
  
  /**
   * Describes the allowed argument types.
   * @return non null argument type names separated by "," 
   */
  String getSimpleArgumentDescription();
}
