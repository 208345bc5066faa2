package ch.veltavan.ivy.configuration.meta;

import ch.veltavan.ivy.configuration.internal.LookupKey;
import ch.veltavan.ivy.configuration.internal.PasswordKind;
import ch.veltavan.ivy.configuration.internal.PropertyValue;
import ch.veltavan.ivy.configuration.restricted.ConfigValueFormat;
import ch.veltavan.ivy.configuration.restricted.DefaultConfigSource;
import ch.veltavan.ivy.configuration.restricted.PasswordEncrypter;
import ch.veltavan.ivy.configuration.restricted.ProjectFolderConfigSource;
import ch.veltavan.ivy.configuration.restricted.Property;
import ch.veltavan.ivy.configuration.yaml.YamlMetadataParser;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds metadata of configuration.
 */
public class ConfigurationMetadata {

  /**
   * Both collections are concurrent, so registration and lookup may run on different threads.
   */
  private final Map<LookupKey, Metadata> metas = new ConcurrentHashMap<>();
  private final Set<LookupKey> passwordKeys = ConcurrentHashMap.newKeySet();

  /**
   * Gets the metadata for the provided property key. If metadata is missing for the key, a format
   * evaluation is performed and the missing field is set to true.
   *
   * @param key the property key
   * @return the metadata, can't be null
   */
  public Metadata get(String key) {
    var metadata = getOrNull(key);
    if (metadata != null) {
      return metadata;
    }
    // Unknown keys get a fresh Metadata on every call, and it is never stored. Its format is
    // PASSWORD for confidential keys and STRING otherwise.
    var format = evaluteConfigValueFormat(key);
    return Metadata.create().format(format).isMissing(true).toMetadata();
  }

  /**
   * Gets the metadata for the provided property key if available
   *
   * @param key the property key
   * @return the metadata or null if not available
   */
  public Metadata getOrNull(String key) {
    return metas.get(LookupKey.of(key));
  }

  public Map<String, Metadata> all() {
    // If two LookupKeys share the same name, Collectors.toMap throws IllegalStateException.
    return metas.entrySet().stream().collect(Collectors.toMap(e -> e.getKey().name(), Map.Entry::getValue));
  }

  /**
   * Registers metadata for the provided property key. If an entry for the key already exists, it
   * will be overwritten.
   *
   * @param key the property key
   * @param metadata the metadata
   */
  public void register(String key, Metadata metadata) {
    metas.put(LookupKey.of(key), metadata);
  }

  /**
   * Overrides the default value with a configured value.
   *
   * @param key the property key
   * @param value the configured value
   */
  public void overrideDefault(LookupKey key, PropertyValue value) {
    var meta = metas.get(key);
    if (meta != null) {
      // The shared Metadata instance is changed in place, so every holder sees the new default.
      // Keys without registered metadata are ignored.
      meta.setDefaultValue(value.value());
    }
  }

  public void password(LookupKey key) {
    passwordKeys.add(key);
  }

  private ConfigValueFormat evaluteConfigValueFormat(String key) {
    if (getConfidentialKind(key).isPresent()) {
      return ConfigValueFormat.PASSWORD;
    }
    return ConfigValueFormat.STRING;
  }

  public boolean isPassword(String key) {
    if (PasswordEncrypter.isPasswordKey(key)) {
      return true;
    }
    return passwordKeys.contains(LookupKey.of(key));
  }

  public Optional<PasswordKind> getConfidentialKind(String key) {
    // The hash check runs first, so administrator passwords report HASH even when isPassword would
    // also be true.
    if (isHash(key)) {
      return Optional.of(PasswordKind.HASH);
    }
    if (isPassword(key)) {
      return Optional.of(PasswordKind.ENCRYPT);
    }
    return Optional.empty();
  }

  public boolean isHash(String key) {
    // The match ignores case, so "Administrators.x.Password" counts as a hash key. A null key
    // becomes "" and never matches.
    var lowerCaseKey = StringUtils.defaultString(StringUtils.lowerCase(key));
    if (lowerCaseKey.startsWith("administrators") && lowerCaseKey.endsWith("password")) {
      return true;
    }
    return false;
  }

  public void register(DefaultConfigSource source, Map<LookupKey, Property> defaultConfig) {
    // The stream is closed on every path. Both IOException and runtime failures are rethrown with
    // the source named.
    try (var stream = source.content().get()) {
      var metadata = new YamlMetadataParser(defaultConfig).parse(stream);
      for (var entry : metadata.entrySet()) {
        this.register(entry.getKey(), entry.getValue());
      }
    } catch (IOException | RuntimeException ex) {
      throw new RuntimeException("Failed to parse metadata of " + source, ex);
    }
  }

  public void override(ProjectFolderConfigSource source) {
    // Project-level values replace the defaults of keys that already have metadata.
    for (var entry : source.load().properties().entrySet()) {
      LookupKey key = entry.getKey();
      PropertyValue value = entry.getValue();
      this.overrideDefault(key, value);
    }
  }

  public String defaultValue(String key) {
    var m = getOrNull(key);
    if (m == null) {
      return null;
    }
    return m.defaultValue();
  }

}
