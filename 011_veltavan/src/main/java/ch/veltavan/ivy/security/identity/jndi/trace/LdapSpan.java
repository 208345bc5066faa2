/*
 * Traces one LDAP operation as a span named LDAP, with attributes for the configured URL and user,
 * the target name and the operation label. Each attributes() call builds a fresh list through
 * attrs, which subclasses can override to add entries.
 */
package ch.veltavan.ivy.security.identity.jndi.trace;

import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.SpanInstance;
import ch.veltavan.naming.JndiConfig;

import java.util.ArrayList;
import java.util.List;

import javax.naming.Name;

public class LdapSpan implements SpanInstance<Void> {

  private final JndiConfig config;
  private final Name name;
  private final String operation;

  public LdapSpan(JndiConfig config, Name name, String operation) {
    this.config = config;
    this.name = name;
    this.operation = operation;
  }

  @Override
  public String name() {
    return "LDAP";
  }

  @Override
  public List<Attribute> attributes() {
    var attributes = new ArrayList<Attribute>();
    attrs(attributes);
    return attributes;
  }

  /**
   * Appends to the caller's list, so an override can call super first and then add more entries.
   */
  protected void attrs(ArrayList<Attribute> attributes) {
    attributes.addAll(List.of(
            Attribute.attribute("ldap.url", config.getUrl()),
            Attribute.attribute("ldap.user", config.getUserName()),
            Attribute.attribute("ldap.name", name),
            Attribute.attribute("ldap.operation", operation)));
  }

}
