/*
 * Reads the settings of one translation service instance from configuration, first under the
 * current security context's path and then under the "default" context's path. Blank strings count
 * as missing, so they never hide a default. Change listeners are bound on both paths, and their
 * handles are kept so unbindAll can release them.
 */
package ch.veltavan.ivy.translation.service.spi.impl;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfigBindHandle;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.external.SecuritySystemConfig;
import ch.veltavan.ivy.translation.service.spi.TranslationServiceConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

public class TranslationServiceConfigImpl implements TranslationServiceConfig
{
  /**
   * Each registerConfigChangeListener call adds two handles here, and unbindAll releases them.
   */
  private final List<IConfigBindHandle> configBindHandles = new ArrayList<>();
  private final ConfigKey defaultTranslationServiceConfigKey;
  private final ConfigKey translationServiceConfigKey;

  /**
   * Both key paths are built once, e.g. context "ctx" and id "svc" give
   * prefix(ctx).TranslationService.Instances.svc.
   */
  public TranslationServiceConfigImpl(ISecurityContext securityContext, String serviceId)
  {
    this.defaultTranslationServiceConfigKey = configKey("default", serviceId);
    this.translationServiceConfigKey = configKey(securityContext.getName(), serviceId);
  }

  private ConfigKey configKey(String securityContextName, String serviceId)
  {
    return SecuritySystemConfig.prefix(securityContextName)
            .append("TranslationService")
            .append("Instances")
            .append(serviceId);
  }

  @Override
  public String endpoint()
  {
    return get("Endpoint", String.class);
  }

  @Override
  public String apiKey()
  {
    return get("ApiKey", String.class);
  }

  @Override
  public <T> T get(String key, Class<T> type)
  {
    var configKey = translationServiceConfigKey.append(key);
    var defaultConfigKey = defaultTranslationServiceConfigKey.append(key);
    // A missing or blank context value falls back to the default key. If both are missing, an
    // IllegalStateException names both keys.
    return get(configKey, type)
            .or(() -> get(defaultConfigKey, type))
            .orElseThrow(() -> new IllegalStateException("No value found for key '" + configKey + "' or default key '" + defaultConfigKey + "'"));
  }

  private <T> Optional<T> get(ConfigKey configKey, Class<T> type)
  {
    return IConfiguration.instance()
            .get(configKey, type)
            .filter(value -> value instanceof String s ? !s.isBlank() : true);
  }

  @Override
  public void registerConfigChangeListener(String key, Consumer<String> consumer)
  {
    // The consumer fires when either the default value or the context value changes.
    this.configBindHandles.add(IConfiguration.instance().listen(defaultTranslationServiceConfigKey.append(key)).to(consumer));
    this.configBindHandles.add(IConfiguration.instance().listen(translationServiceConfigKey.append(key)).to(consumer));
  }

  @Override
  public void unbindAll()
  {
    var configuration = IConfiguration.instance();
    this.configBindHandles.forEach(handle -> configuration.unbind(handle));
  }
}
