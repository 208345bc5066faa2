/*
 * Finds every place in a script that reads or writes one of a given set of bean attributes. It
 * does this either through direct field access or through a get/set/is accessor call.
 * findMatchesOf stores the wanted fields and runs the inherited search. The engine then calls back
 * foundFieldAccess and foundMethodInvocation, which append matches to shared state. Fields are
 * normalized to the one found highest in the superclass chain, so that inherited fields compare
 * equal to the set's entries.
 */
package ch.veltavan.ivy.scripting.language.check.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptSearchService;
import ch.veltavan.ivy.scripting.language.impl.IvyScriptEngine;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

class BeanAttributesAccessorFinder extends ArtefactFinder
{
  private Set<IIvyField> attribs;
  /**
   * The LinkedHashSet keeps matches in discovery order and drops repeats. It is never cleared, so
   * it accumulates over every search this instance runs.
   */
  private final Set<IIvyScriptSearchService.Match> matches = new LinkedHashSet<>();

  BeanAttributesAccessorFinder(String sourceCode, IvyScriptEngine engine, IIvyScriptContext context)
  {
    super(sourceCode, engine, context);
  }

  Set<IIvyScriptSearchService.Match> findMatchesOf(Set<IIvyField> attributes) throws IvyScriptException
  {
    // attribs must be set before search(), because the callbacks read it during the search.
    API.checkParameterNotEmpty(attributes, "attributes");
    this.attribs = attributes;
    search();
    return matches;
  }

  @Override
  public void foundFieldAccess(IIvyField field, IIvyClass<?> targetClass, Position position)
  {
    // The field is normalized first so that an access through a subclass still matches the
    // attribute as it was declared in the set.
    field = getFieldOfDeclaringClass(field, targetClass);
    if (attribs.contains(field))
    {
      matches.add(toMatch(position));
    }
  }

  @Override
  public void foundMethodInvocation(IIvyMethod method, IIvyClass<?> receiverClass, Position position)
  {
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
   * The field is looked up by name in each class while walking upward, and the last class where
   * the lookup succeeds wins. Example: B extends A, both resolve "name", and A's superclass does
   * not, so A's field is returned.
   */
  private IIvyField getFieldOfDeclaringClass(IIvyField field, IIvyClass<?> targetClass)
  {
    IIvyField declaringField = targetClass.getField(field.getName());
    if (declaringField == null)
    {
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
    // The prefix is stripped as is. For example, "setName" and "getName" give "Name", and
    // "isActive" gives "Active".
    if (method.getName().startsWith("set") || method.getName().startsWith("get"))
    {
      return method.getName().substring(3);
    }
    if (method.getName().startsWith("is"))
    {
      return method.getName().substring(2);
    }
    return null;
  }

  private IIvyField getMatchingField(IIvyClass<?> targetClass, String attributeName)
  {
    IIvyField field = targetClass.getField(attributeName);
    if (field == null)
    {
      // Bean naming capitalizes the property, so "Name" falls back to the field "name".
      field = targetClass.getField(StringUtils.uncapitalize(attributeName));
      if (field == null)
      {
        return null;
      }
    }
    field = getFieldOfDeclaringClass(field, targetClass);
    if (attribs.contains(field))
    {
      return field;
    }
    return null;
  }

  /**
   * A setter needs a non-null return type and exactly one argument of the field's type. A getter
   * must return the field's type and take no arguments. An "is" accessor must also belong to a
   * field of the repository's boolean class.
   */
  private boolean isValidAccessorMethod(IIvyMethod method, IIvyField field)
  {
    if (method.getName().startsWith("set"))
    {
      if (method.getReturnType() == null ||
              method.getArgumentTypes().size() != 1 ||
              !method.getArgumentTypes().get(0).equals(field.getType()))
      {
        return false;
      }
      return true;
    }
    if (method.getName().startsWith("get"))
    {
      if (!field.getType().equals(method.getReturnType()) ||
              !method.getArgumentTypes().isEmpty())
      {
        return false;
      }
      return true;
    }
    if (method.getName().startsWith("is"))
    {
      if (!field.getType().equals(getClassRepository().getBooleanClass()) ||
              !field.getType().equals(method.getReturnType()) ||
              !method.getArgumentTypes().isEmpty())
      {
        return false;
      }
      return true;
    }
    return false;
  }

  private IIvyScriptSearchService.Match toMatch(Position position)
  {
    // The match records where the name starts and the matched text, not the full instruction span.
    return new IIvyScriptSearchService.Match(position.matchStartPosition(), position.matchingString());
  }
}
