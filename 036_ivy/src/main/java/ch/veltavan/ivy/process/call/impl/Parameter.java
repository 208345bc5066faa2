package ch.veltavan.ivy.process.call.impl;

import ch.veltavan.ivy.process.call.IParameter;

/**
 * An input or output parameter of a sub process start: the name and the type name of a field of
 * its parameter or result class.
 */
@Deprecated(since="11.2", forRemoval = true)
class Parameter implements IParameter
{
  private final String name;
  private final String type;

  Parameter(String name, String type)
  {
    this.name = name;
    this.type = type;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public String getType()
  {
    return type;
  }

  @Override
  public String toString()
  {
    return name + ":" + type;
  }
}
