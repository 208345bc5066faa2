/*
 * Checks that converting a top-level SSO block that has no UserHeader moves Enabled under
 * SecuritySystems.default.SSO and adds no UserHeader node, so no header overrides the default.
 */
package ch.veltavan.ivy.configuration.yaml.historic.impl.sso;

import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlParser;

import org.junit.jupiter.api.Test;

/** The old top-level SSO block moves into the security systems. */
class MoveSsoToSecurityContextTest
{
  @Test
  void ssoWithoutUserHeaderKeepsTheDefaultHeader()
  {
    var doc = new YamlDoc(YamlParser.parseDoc("SSO:\n  Enabled: true\nSecuritySystems:\n  default:\n    Provider: ivy\n"));
    new MoveSsoToSecurityContext().convert(doc);
    assertTrue(doc.findValue("SecuritySystems.default.SSO.Enabled").isPresent());
    assertTrue(doc.findNode("SecuritySystems.default.SSO.UserHeader").isEmpty());
  }
}
