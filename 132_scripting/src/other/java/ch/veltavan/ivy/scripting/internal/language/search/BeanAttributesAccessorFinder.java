/*
 * Collects search matches where script code refers to any of a given set of bean attributes,
 * either by a direct field access or by a get, set or is method whose name and signature fit such
 * a field. findMatchesOf stores the attribute set and runs the inherited search, and the two
 * overridden callbacks filter each reference passed to them. Both callbacks resolve a field up the
 * superclass chain before comparing it with the set. Matches build up in a set owned by the
 * instance, which is not reset between calls.
 */
package ch.veltavan.ivy.scripting.internal.language.search;

import ch.veltavan.api.API;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.ArtefactFinder;
import ch.veltavan.ivy.scripting.internal.language.IvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptSearchService;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IIvyField;
import ch.veltavan.ivy.scripting.types.IIvyMethod;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Finds matches of bean attribute getters/setters.
 * <p>
 * Searches all references to fields and methods, that result in a bean attribute access.
 * 
 */
class BeanAttributesAccessorFinder extends ArtefactFinder
{
  
  /**
   * Read by both callbacks, so findMatchesOf must have assigned it before any callback runs.
   */
  private Set<IIvyField> attribs;
  
  /**
   * Keeps matches in the order they were found and drops duplicates; this same set is returned to
   * the caller.
   */
  private Set<IIvyScriptSearchService.Match> matches = new LinkedHashSet<IIvyScriptSearchService.Match>();
  

  BeanAttributesAccessorFinder(String sourceCode, IvyScriptEngine engine, IIvyScriptContext context) throws IvyScriptParserException
  {
    super(sourceCode, engine, context);
  }

  Set<IIvyScriptSearchService.Match> findMatchesOf(Set<IIvyField> attributes) throws IvyScriptRuntimeException
  {
    API.checkParameterNotEmpty(attributes, "attributes");
    attribs = attributes;
    search();
    return matches;
  }
  
  @Override
  protected void foundFieldAccess(IIvyField field, IIvyClass<?> targetClass, IIvyScriptSearchService.Match match)
  {
    // Compares the field resolved through the superclass chain, so an access made through a
    // subclass still matches the attribute as declared higher up.
    field = getFieldOfDeclaringClass(field, targetClass);
    if (attribs.contains(field))
    {
      matches.add(match);
    }
  }
  
  @Override
  protected void foundMethodInvocation(IIvyMethod method, IIvyClass<?> receiverClass, IIvyScriptSearchService.Match match)
  {
    // Strips the accessor prefix, e.g. "getName" gives "Name" and "isActive" gives "Active"; any
    // name merely starting with these prefixes, such as "setup", gives "up" and is then rejected
    // by the field lookup or signature check.
    String attributeName = getAttributeName(method);
    if (attributeName == null)
    {
      return;
    }
    
    IIvyField matchingField = getMatchingField(receiverClass, attributeName);
    if (matchingField == null)
    {
      return;
    }
    
    if (isValidAccessorMethod(method, matchingField))
    {
      matches.add(match);
    }
  }
  
  /**
   * Walks upward while each class still reports a field of that name, returning the field from the
   * highest such class. For B extends A with field x in A, B gives x, then A gives A's x, and A's
   * superclass gives nothing, so A's x is returned.
   */
  private IIvyField getFieldOfDeclaringClass(IIvyField field, IIvyClass<?> targetClass)
  {
    IIvyField declaringField = targetClass.getField(field.getName());
    
    // no field found, return original elements
    if (declaringField == null)
    {
      return field;
    }
    
    IIvyClass<?> superClass = targetClass.getSuperclass();

    // no super class found return new found element
    if (superClass == null)
    {
      return declaringField;
    }
    
    // check further in super class
    return getFieldOfDeclaringClass(declaringField, superClass);
  }
  
  private String getAttributeName(IIvyMethod method)
  {
    if (method.getName().startsWith("set") || method.getName().startsWith("get"))
    {
      return method.getName().substring(3);
    }
    else if (method.getName().startsWith("is"))
    {
      return method.getName().substring(2);
    }
    return null;
  }
  
  private IIvyField getMatchingField(IIvyClass<?> targetClass, String attributeName)
  {
    // Tries the name as stripped first ("Name"), then uncapitalized ("name").
    IIvyField field = targetClass.getField(attributeName);
    if (field == null)
    {
      // fall back to the uncapitalized attribute name
      field = targetClass.getField(StringUtils.uncapitalize(attributeName));
      if (field == null)
      {
        return null;
      }
    }

    field = getFieldOfDeclaringClass(field, targetClass);    
    
    // Only fields in the searched attribute set count; any other match yields null so the
    // invocation is ignored.
    if (attribs.contains(field))
    {
      return field;
    }
    
    return null;
  }

  /**
   * A setter needs a non-null return type and exactly one argument of the field's type; a getter
   * needs the field's type as return type and no arguments.
   */
  private boolean isValidAccessorMethod(IIvyMethod method, IIvyField field)
  {
    if (method.getName().startsWith("set"))
    {
      if (method.getReturnType() == null 
          || method.getArgumentTypes().size() != 1
          || !method.getArgumentTypes().get(0).equals(field.getType()))
      {        
        return false;
      }
      return true;
    }
    
    if (method.getName().startsWith("get"))
    {
      if (!field.getType().equals(method.getReturnType()) 
          || method.getArgumentTypes().size() != 0)
      {        
        return false;
      }
      return true;
    }
    
    if (method.getName().startsWith("is"))
    {
      // An is-accessor counts only for a field whose type equals the repository's boolean class
      // and when the method returns that same type.
      if (!field.getType().equals(getClassRepository().getBooleanClass())
          || !field.getType().equals(method.getReturnType()) 
          || method.getArgumentTypes().size() != 0)
      {        
        return false;
      }
      return true;
    }

    return false;
  }
}
