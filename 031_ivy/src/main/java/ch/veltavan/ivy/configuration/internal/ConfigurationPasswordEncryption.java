/*
 * Rewrites the open secrets of a YAML configuration file in place. A Builder fixes the file and
 * whether hash keys are hashed. run then reads every property and decides per value whether to
 * hash it, encrypt it or keep it. The new values are gathered in read order and written back in
 * one modify pass.
 */
package ch.veltavan.ivy.configuration.internal;

import ch.veltavan.ivy.config.ConfigurationPasswordEncryptionUtil;
import ch.veltavan.ivy.configuration.internal.source.YAMLPropertySource;
import ch.veltavan.ivy.configuration.meta.ConfigurationMetadata;
import ch.veltavan.ivy.configuration.restricted.PasswordEncrypter;
import ch.veltavan.ivy.configuration.yaml.impl.YamlConfigIO;
import ch.veltavan.ivy.configuration.yaml.impl.YamlKeyTokens;
import ch.veltavan.ivy.configuration.yaml.impl.YamlValueModifier;
import ch.veltavan.ivy.yaml.restricted.node.NodeKey;
import ch.veltavan.util.crypto.HashedPasswordVerifier;

import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Encrypts the open secrets of a YAML configuration file in place: the clear text values of
 * password keys and the values tagged <code>${encrypt:...}</code> become
 * <code>${decrypt:...}</code> expressions. With {@link Builder#hashPasswords(boolean)} the
 * passwords of administrators are hashed instead. The file is written only if a value changed.
 */
public final class ConfigurationPasswordEncryption
{
  private static final String EXPRESSION_START = "${";

  private final Path file;
  private final boolean hashPasswords;

  private ConfigurationPasswordEncryption(Path file, boolean hashPasswords)
  {
    this.file = file;
    this.hashPasswords = hashPasswords;
  }

  public static Builder create(Path file)
  {
    return new Builder(file);
  }

  public void run()
  {
    // A missing file is not an error; nothing is read or written.
    if (!Files.exists(file))
    {
      return;
    }
    var meta = new ConfigurationMetadata();
    Map<String, String> changes = new LinkedHashMap<>();
    for (var property : readProperties().values())
    {
      var key = property.key();
      var value = property.value();
      if (StringUtils.isBlank(value))
      {
        continue;
      }
      // With hashing on, a hash key takes only this branch. A tagged value under such a key is
      // never encrypted, and a value starting with ${ is left unchanged.
      if (hashPasswords && meta.isHash(key))
      {
        if (!value.startsWith(EXPRESSION_START))
        {
          var hashed = HashedPasswordVerifier.hash(value);
          // A change is recorded only when the hash differs from the stored value.
          if (!hashed.equals(value))
          {
            changes.put(key, hashed);
          }
        }
      }
      else if (ConfigurationPasswordEncryptionUtil.isEncryptionTagged(value))
      {
        // The tag is stripped and the bare secret is encrypted. This check runs before the
        // password key check, so a tagged value under any key is encrypted.
        changes.put(key, PasswordEncrypter.encrypt(ConfigurationPasswordEncryptionUtil.stripEncryptionTag(value)));
      }
      else if (PasswordEncrypter.isPasswordKey(key) && !value.startsWith(EXPRESSION_START))
      {
        // Reached only for a password key that holds plain text; values starting with ${, such as
        // decrypt expressions, are skipped by the condition above.
        changes.put(key, PasswordEncrypter.encrypt(value));
      }
    }
    if (changes.isEmpty())
    {
      return;
    }
    // Each key is split into tokens that address its YAML node. The LinkedHashMap applies the
    // updates in the order they were read.
    new YamlConfigIO(file).modify(doc -> changes.forEach((key, value) ->
            YamlValueModifier.updateDoc(doc, NodeKey.ofList(YamlKeyTokens.splitKey(key)), value)));
  }

  private Map<LookupKey, PropertyValue> readProperties()
  {
    try
    {
      return new YAMLPropertySource("", file.toUri().toURL(), file.toString(), false).properties();
    }
    catch (MalformedURLException ex)
    {
      // A malformed file URL is rethrown unchecked, with the file named in the message.
      throw new RuntimeException("Could not read " + file, ex);
    }
  }

  public static final class Builder
  {
    private final Path file;
    private boolean hashPasswords;

    private Builder(Path file)
    {
      this.file = file;
    }

    public Builder hashPasswords(boolean hash)
    {
      // Off unless set; the flag is copied into the encryption when it is built.
      this.hashPasswords = hash;
      return this;
    }

    public ConfigurationPasswordEncryption toConfigurationPasswordEncryption()
    {
      return new ConfigurationPasswordEncryption(file, hashPasswords);
    }
  }
}
