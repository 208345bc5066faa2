/*
 * Registers with Guice how an IUser is obtained: each injection of one asks SessionUserProvider
 * for it.
 */
package ch.veltavan.ivy.security.di;

import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.internal.di.SessionUserProvider;

import com.google.inject.AbstractModule;

public class SecurityModule extends AbstractModule
{
  @Override
  protected void configure()
  {
    bind(IUser.class).toProvider(SessionUserProvider.class);
  }
}
