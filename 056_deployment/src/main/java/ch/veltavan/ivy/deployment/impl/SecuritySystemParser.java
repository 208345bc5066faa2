/*
 * Finds the security system an application's yaml file names and returns the matching security
 * context from ISecurityContextRepository, creating it if needed. parse() returns null when the
 * file does not exist, cannot be loaded, yields no map, lacks a SecuritySystem key, or gives an
 * empty value.
 */
package ch.veltavan.ivy.deployment.impl;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.yaml.restricted.SafeYaml;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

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
    if (data != null && data.containsKey(SECURITY_SYSTEM))
    {
      // The value is cast directly to String.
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
    try (var input = Files.newInputStream(file))
    {
      return (Map<String, Object>) new SafeYaml().load(input);
    }
    catch (Exception ex)
    {
      // Any read or yaml error becomes an empty map, so parse() returns null instead of failing.
      return Map.of();
    }
  }
}
