/*
 * Collects Eclipse classpath attributes through chained calls and turns them into the array form
 * that JDT classpath entries take. Each chained call appends one attribute whose value is "true".
 */
package ch.veltavan.ivy.project.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.JavaCore;

class ClasspathAttributesBuilder
{
  private final List<IClasspathAttribute> attributes = new ArrayList<>();

  public ClasspathAttributesBuilder optional()
  {
    add("optional", "true");
    return this;
  }

  public ClasspathAttributesBuilder ignoreWarnings()
  {
    add("ignore_optional_problems", "true");
    return this;
  }

  public ClasspathAttributesBuilder pomDerived()
  {
    add("maven.pomderived", "true");
    return this;
  }

  private void add(String attribute, String value)
  {
    attributes.add(JavaCore.newClasspathAttribute(attribute, value));
  }

  public IClasspathAttribute[] toAttributes()
  {
    // Attributes come out in call order, and calling the same method twice adds that attribute
    // twice.
    return attributes.stream().toArray(IClasspathAttribute[]::new);
  }
}
