/*
 * Finds every place in one expression where a given set of bean attributes is used, either by
 * direct field access or through a matching getter, setter or is-method. findMatchesOf stores the
 * wanted fields and runs the engine's analysis, and each qualifying callback adds a Match. Fields
 * are compared after being lifted to the highest class in the superclass chain that still declares
 * that name. An access through a subclass therefore matches the attribute as declared in its
 * superclass.
 */
package ch.veltavan.ivy.scripting.internal.language.check;

import ch.veltavan.api.API;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.internal.language.IvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptSearchService;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IIvyField;
import ch.veltavan.ivy.scripting.types.IIvyMethod;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

class BeanAttributesAccessorFinder extends ArtefactFinder
{
  private Set<IIvyField> attribs;
  /**
   * Insertion-ordered and free of duplicates. It is never cleared, so a second findMatchesOf call
   * on the same instance also returns the earlier matches.
   */
  private Set<IIvyScriptSearchService.Match> matches = new LinkedHashSet<IIvyScriptSearchService.Match>();

  BeanAttributesAccessorFinder(String expression, IvyScriptEngine engine, IIvyScriptContext context)
  {
    super(expression, engine, context);
  }

  /**
   * Rejects an empty set. The returned set is this finder's own matches field, not a copy.
   */
  Set<IIvyScriptSearchService.Match> findMatchesOf(Set<IIvyField> attributes) throws IvyScriptException
  {
    API.checkParameterNotEmpty(attributes, "attributes");
    attribs = attributes;
    search();
    return matches;
  }

  @Override
  public void foundFieldAccess(IIvyField field, IIvyClass<?> targetClass, Position position)
  {
    field = getFieldOfDeclaringClass(field, targetClass);
    if (attribs.contains(field))
    {
      matches.add(toMatch(position));
    }
  }

  @Override
  public void foundMethodInvocation(IIvyMethod method, IIvyClass<?> receiverClass, Position position)
  {
    // Only names starting with set, get or is go further. The name must then resolve to a wanted
    // field, and the method's signature must fit that field's type.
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
      matches.add(toMatch(position));
    }
  }

  /**
   * Retrieves the field where it is declared. Looks up the class tree. If you found a field 
   * in a subclass it'll return the super field if exists.
   * 
   * Example: Z(y) --> Y(int z) --> X(int z)
   * If Z has a field z Z is returned, if Y has the field Y is returned, if X has the field X is returned.
   * 
   * @param field the field (maybe the one from a subclass)
   * @param targetClass the target class (the field we use as starting point)
   * @return the field of the declaring class.
   */
  private IIvyField getFieldOfDeclaringClass(IIvyField field, IIvyClass<?> targetClass)
  {
    IIvyField declaringField = targetClass.getField(field.getName());
    if (declaringField == null)
    {
      // A class that lacks the name ends the climb, and the field found one level below is kept.
      return field;
    }
    
    IIvyClass<?> superClass = targetClass.getSuperclass();
    if (superClass == null)
    {
      return declaringField;
    }
    return getFieldOfDeclaringClass(declaringField, superClass);
  }

  private String getAttributeName(IIvyMethod method)
  {
    // The prefix is only stripped, with no check on the next character: getName gives Name and
    // isActive gives Active.
    if (method.getName().startsWith("set") || method.getName().startsWith("get"))
    {
      return method.getName().substring(3);
    }
    else
    {
      if (method.getName().startsWith("is"))
      {
        return method.getName().substring(2);
      }
    }
    return null;
  }

  private IIvyField getMatchingField(IIvyClass<?> targetClass, String attributeName)
  {
    IIvyField field = targetClass.getField(attributeName);
    if (field == null)
    {
      // Names taken from accessors are capitalized, so Name falls back to the field name.
      field = targetClass.getField(StringUtils.uncapitalize(attributeName));
      if (field == null)
      {
        return null;
      }
    }
    
    field = getFieldOfDeclaringClass(field, targetClass);
    // The field is lifted as in foundFieldAccess so that it compares equal to the field held in
    // attribs.
    if (attribs.contains(field))
    {
      return field;
    }
    return null;
  }

  private boolean isValidAccessorMethod(IIvyMethod method, IIvyField field)
  {
    // A setter needs a non-null return type and exactly one argument equal to the field type. A
    // getter needs the field type as return type and no arguments. An is-method must also have the
    // repository's boolean class as its field type.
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
    else
    {
      if (method.getName().startsWith("get"))
      {
        if (!field.getType().equals(method.getReturnType())
                || !method.getArgumentTypes().isEmpty())
        {
          return false;
        }
        return true;
      }
      else
      {
        if (method.getName().startsWith("is"))
        {
          if (!field.getType().equals(getClassRepository().getBooleanClass())
                  || !field.getType().equals(method.getReturnType())
                  || !method.getArgumentTypes().isEmpty())
          {
            return false;
          }
          return true;
        }
      }
    }
    return false;
  }

  private IIvyScriptSearchService.Match toMatch(Position position)
  {
    return new IIvyScriptSearchService.Match(position.matchStartPosition(), position.matchingString());
  }

}
