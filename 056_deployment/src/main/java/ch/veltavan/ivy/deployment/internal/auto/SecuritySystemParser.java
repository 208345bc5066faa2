/*
 * Reads the "SecuritySystem" entry from a YAML file and returns the security context of that name,
 * obtained through getOrCreate. The result is null when the file is missing, cannot be read or
 * parsed, lacks the key, or has an empty value.
 */
package ch.veltavan.ivy.deployment.internal.auto;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.yaml.restricted.SafeYaml;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads the security system name from a YAML file
 */
public class SecuritySystemParser
{
  private final String SECURITY_SYSTEM = "SecuritySystem";
  private final Path file;

  public SecuritySystemParser(Path file)
  {
    this.file = file;
  }

  public ISecurityContext parse()
  {
    if (!Files.exists(file))
    {
      return null;
    }
    var data = load();
    // The null check covers a YAML document that loads as null.
    if (data != null && data.containsKey(SECURITY_SYSTEM))
    {
      var securitySystem = (String) data.get(SECURITY_SYSTEM);
      if (StringUtils.isNotEmpty(securitySystem))
      {
        return ISecurityContextRepository.instance().getOrCreate(securitySystem);
      }
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  private Map<String, Object> load()
  {
    try (var in = Files.newInputStream(file))
    {
      var yaml = new SafeYaml();
      // A top-level YAML value that is not a map fails this cast, and the catch below turns that
      // into an empty map.
      return (Map<String, Object>) yaml.load(in);
    }
    catch (Exception ex)
    {
      // unreadable file: no security system
    }
    return Map.of();
  }
}
