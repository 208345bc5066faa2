/*
 * Immutable record implementation of ApplicationDesc; its component accessors name(), version()
 * and securityContext() satisfy the interface directly.
 */
package ch.veltavan.ivy.application.desc.impl;

import ch.veltavan.ivy.application.desc.ApplicationDesc;
import ch.veltavan.ivy.security.desc.SecurityContextDesc;

public record ApplicationDescImpl(SecurityContextDesc securityContext, String name, int version) implements ApplicationDesc
{
  public static ApplicationDesc of(SecurityContextDesc securityContext, String name, int version)
  {
    return new ApplicationDescImpl(securityContext, name, version);
  }

  /**
   * An application without versions (see ApplicationData) has version 1.
   */
  public static ApplicationDesc of(SecurityContextDesc securityContext, String name)
  {
    // Fixes the version at 1, so of(ctx, "x") equals of(ctx, "x", 1) under record equality.
    return of(securityContext, name, 1);
  }
}
