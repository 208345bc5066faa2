/*
 * Example options for the ivy config: the security-system dictionary entry is rendered
 * uncommented, under the key "default" and with a fixed description. Every other ref keeps the
 * interface defaults.
 */
package ch.veltavan.ivy.config.schema.renderer;

import ch.veltavan.ivy.config.schema.renderer.YamlRefGenerator.ExampleOptions;

public class IvyYamlExamples implements ExampleOptions {

  /**
   * Matches any ref ending in the security-system schema file, whatever directory comes before it.
   */
  private static boolean isSecuritySystem(String ref) {
    return ref.endsWith("/security-system.json");
  }

  @Override
  public boolean commented(String ref) {
    if (isSecuritySystem(ref)) {
      return false;
    }
    return true;
  }

  @Override
  public String nodeName(String ref) {
    if (isSecuritySystem(ref)) {
      return "default";
    }
    return ExampleOptions.super.nodeName(ref);
  }

  @Override
  public String nodeComment(String ref) {
    if (isSecuritySystem(ref)) {
      return "'default' security system which exists always";
    }
    return ExampleOptions.super.nodeComment(ref);
  }

}
