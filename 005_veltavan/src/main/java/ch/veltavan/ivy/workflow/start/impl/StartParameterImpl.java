/*
 * Immutable record holding a start parameter's name, type and description; setting a description
 * returns a new copy, and toString omits the description.
 */
package ch.veltavan.ivy.workflow.start.impl;

import ch.veltavan.ivy.workflow.start.StartParameter;

public record StartParameterImpl(String name, String type, String description) implements StartParameter
{

  @Override
  public StartParameter description(String newDescription)
  {
    return new StartParameterImpl(name, type, newDescription);
  }

  @Override
  public String toString()
  {
    return "StartParameter [name=" + name + ", type=" + type + "]";
  }

}
