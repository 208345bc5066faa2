/*
 * Holds the ordered property sources and expression resolvers for one configuration build. The
 * Builder collects them and reverses the source order on build. Every builder starts with file and
 * password resolvers.
 */
package ch.veltavan.ivy.configuration.internal;

import ch.veltavan.ivy.configuration.internal.source.PropertySource;
import ch.veltavan.ivy.configuration.resolver.ExpressionResolver;
import ch.veltavan.ivy.configuration.resolver.impl.FileResolver;
import ch.veltavan.ivy.configuration.resolver.impl.PasswordDecryptionResolver;
import ch.veltavan.ivy.configuration.resolver.impl.PasswordEncryptionResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores information about how to access configuration settings.
 * <p>
 * The order of sources is important. The most valuable sources are the properties of the highest priority files.
 * </p>
 */
public record ConfigurationContext(List<PropertySource> sources, List<ExpressionResolver> resolvers)
{
  public static Builder create()
  {
    return new Builder();
  }

  public static class Builder
  {
    private final List<PropertySource> sources = new ArrayList<>();
    private final List<ExpressionResolver> resolvers = new ArrayList<>();

    public Builder()
    {
      // These three come first, so any resolver added later follows them in the list.
      resolver(new FileResolver());
      resolver(new PasswordDecryptionResolver());
      resolver(new PasswordEncryptionResolver());
    }

    public Builder source(PropertySource source)
    {
      sources.add(source);
      return this;
    }

    public Builder sources(List<PropertySource> sources)
    {
      this.sources.addAll(sources);
      return this;
    }

    public Builder resolver(ExpressionResolver resolver)
    {
      resolvers.add(resolver);
      return this;
    }

    public ConfigurationContext build()
    {
      // reversed() returns a reverse-ordered view backed by the builder's list, so the last source
      // added comes first. The resolvers list is passed on without copying.
      return new ConfigurationContext(sources.reversed(), resolvers);
    }
  }
}
