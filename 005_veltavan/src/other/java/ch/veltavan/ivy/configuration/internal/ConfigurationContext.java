/*
 * Bundles the property sources and expression resolvers of one configuration. The builder starts
 * with the file, password decryption and password encryption resolvers, then adds sources and
 * further resolvers in call order. build reverses the source order, so the last source added comes
 * first in the context.
 */
package ch.veltavan.ivy.configuration.internal;

import ch.veltavan.ivy.configuration.internal.source.PropertySource;
import ch.veltavan.ivy.configuration.resolver.ExpressionResolver;
import ch.veltavan.ivy.configuration.resolver.impl.FileResolver;
import ch.veltavan.ivy.configuration.resolver.impl.PasswordDecryptionResolver;
import ch.veltavan.ivy.configuration.resolver.impl.PasswordEncryptionResolver;

import java.util.ArrayList;
import java.util.List;

public record ConfigurationContext(List<PropertySource> sources, List<ExpressionResolver> resolvers) {

  public static Builder create() {
    return new Builder();
  }

  public static class Builder {

    private final List<PropertySource> sources = new ArrayList<>();
    private final List<ExpressionResolver> resolvers = new ArrayList<>();

    public Builder() {
      resolvers.add(new FileResolver());
      resolvers.add(new PasswordDecryptionResolver());
      resolvers.add(new PasswordEncryptionResolver());
    }

    public Builder source(PropertySource source) {
      sources.add(source);
      return this;
    }

    public Builder sources(List<PropertySource> sources) {
      this.sources.addAll(sources);
      return this;
    }

    public Builder resolvers(List<ExpressionResolver> resolvers) {
      this.resolvers.addAll(resolvers);
      return this;
    }

    public ConfigurationContext build() {
      // reversed() returns a reverse-ordered view of the builder's list. Example: sources(a, b)
      // followed by source(c) gives [c, b, a]. The resolvers list is handed over as it stands.
      return new ConfigurationContext(sources.reversed(), resolvers);
    }

  }

}
