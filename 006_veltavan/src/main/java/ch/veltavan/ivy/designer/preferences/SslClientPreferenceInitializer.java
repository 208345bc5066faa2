/*
 * Copies the default of each listed key-store and trust-store property from the injected
 * SslClientSettings into the designer store, under the property names that SslClientSettings
 * generates.
 */
package ch.veltavan.ivy.designer.preferences;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.ssl.client.restricted.SslClientSettings;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class SslClientPreferenceInitializer extends AbstractPreferenceInitializer
{
  private IPreferenceStore store;
  private SslClientSettings sslClientSettings;

  public SslClientPreferenceInitializer()
  {
    store = DesignerSettings.SINGLETON.getPreferenceStore();

    // Resolved once at construction, so the global injector must already be set up when this
    // initializer is created.
    sslClientSettings = DiCore.getGlobalInjector().getInstance(SslClientSettings.class);
  }

  @Override
  public void initializeDefaultPreferences()
  {
    initializeProperty("KeyStore.KeyPassword");
    initializeProperty("KeyStore.UseCustom");
    initializeProperty("KeyStore.Algorithm");
    initializeProperty("KeyStore.File");
    initializeProperty("KeyStore.Password");
    initializeProperty("KeyStore.Provider");
    initializeProperty("KeyStore.Type");
    initializeProperty("KeyStore.UseCustom");

    initializeProperty("TrustStore.Algorithm");
    initializeProperty("TrustStore.File");
    initializeProperty("TrustStore.Password");
    initializeProperty("TrustStore.Provider");
    initializeProperty("TrustStore.Type");
    initializeProperty("TrustStore.ManagerClass");
  }

  private void initializeProperty(String property)
  {
    // Only the default layer is written, so values the user has already stored stay in place.
    store.setDefault(sslClientSettings.getPropertyName(property), sslClientSettings.getDefaultPropertyValue(property));
  }
}
