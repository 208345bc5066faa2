/*
 * Holds a qualified class name; toString returns it unchanged.
 */
package ch.veltavan.ivy.scripting.language.impl;

class StaticAccess
{
  String className;
  
  StaticAccess(String qualifiedClassName)
  {
    className = qualifiedClassName;
  }

  @Override
  public String toString()
  {
    return className;
  }
}
