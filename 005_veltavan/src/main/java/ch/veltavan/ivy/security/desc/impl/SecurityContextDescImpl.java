package ch.veltavan.ivy.security.desc.impl;

import ch.veltavan.ivy.security.desc.SecurityContextDesc;

/**
 * Describes a security context by its name and whether it is the system security context.
 */
public record SecurityContextDescImpl(String name, boolean system) implements SecurityContextDesc
{
  public static SecurityContextDesc of(String name, boolean system)
  {
    return new SecurityContextDescImpl(name, system);
  }
}
