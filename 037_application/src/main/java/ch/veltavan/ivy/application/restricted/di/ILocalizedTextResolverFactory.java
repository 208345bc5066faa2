/*
 * Builds the resolvers that ILocalizedTextResolver.createFor obtains through the global injector.
 */
package ch.veltavan.ivy.application.restricted.di;

import ch.veltavan.ivy.application.IProcessModelVersion;

public interface ILocalizedTextResolverFactory
{
  ILocalizedTextResolver createFor(String resourceDirectory, IProcessModelVersion pmv);
}
