package ch.veltavan.ivy.extension.internal;

import com.google.inject.ProvidedBy;

import java.util.List;

/**
 * Provides extensions and extension definitions
 */
@ProvidedBy(ExtensionPointProviderProvider.class)
public interface ExtensionPointProvider {
  <T> List<IvyExtensionDefinition<T>> getExtensionDefinitions(Class<T> extensionInterface);
}
