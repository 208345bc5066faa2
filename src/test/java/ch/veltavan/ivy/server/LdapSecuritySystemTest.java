/*
 * Starts an in-memory LDAP directory with two people and one group that lists only the first of
 * them. While an engine runs, it configures two security systems against this directory: one finds
 * membership through the group's member attribute, the other also through memberOf on the user.
 * For each system, synchroniseAndLogIn sets the identity provider settings, maps a role to the
 * group and waits for synchronisation. It then checks the synchronised users and the role, logs in
 * with the directory password and calls a REST endpoint with basic authentication. finally removes
 * both configurations, stops the engine and shuts down the directory.
 */
package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.internal.context.SecurityContext;
import ch.veltavan.ivy.webserver.IWebServer;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;


class LdapSecuritySystemTest
{
  /**
   * Used both as the role's external name and as the memberOf value, so each membership path leads
   * to the same role.
   */
  private static final String MANAGERS = "cn=managers,ou=groups,dc=example,dc=com";

  @Test
  void synchronisesUsersAndRolesOfADirectoryAndLogsInWithTheDirectoryPassword() throws Exception
  {
    InMemoryDirectoryServerConfig ldapConfig = new InMemoryDirectoryServerConfig("dc=example,dc=com");
    // The engine binds with these credentials through Connection.UserName and Connection.Password.
    ldapConfig.addAdditionalBindCredentials("cn=admin", "adminpass");
    // no schema, so that the users may carry the memberOf attribute that Active Directory maintains
    ldapConfig.setSchema(null);
    InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(ldapConfig);
    ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
    ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
    ldap.add("dn: ou=groups,dc=example,dc=com", "objectClass: organizationalUnit", "ou: groups");
    // Only this person carries memberOf and is a member of the group, so only this person should
    // receive the role.
    ldap.add("dn: uid=lara,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: lara",
            "cn: Lara Dap", "sn: Dap", "mail: lara@example.com", "userPassword: dirpass", "memberOf: " + MANAGERS);
    ldap.add("dn: uid=tom,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: tom",
            "cn: Tom Dap", "sn: Dap", "userPassword: tompass");
    ldap.add("dn: " + MANAGERS, "objectClass: groupOfNames", "cn: managers",
            "member: uid=lara,ou=people,dc=example,dc=com");
    // The listener must run before the engine connects during synchronisation; getListenPort then
    // reports the port it listens on.
    ldap.startListening();

    System.setProperty("ivy.engine.testheadless", "true");
    ServerLauncher launcher = ServerLauncher.create(null);
    launcher.start();
    try
    {
      // Copied into a HashMap because Map.of is immutable and later puts add the membership
      // settings.
      Map<String, String> settings = new HashMap<>(Map.of(
              "Connection.Url", "ldap://localhost:" + ldap.getListenPort(),
              "Connection.UserName", "cn=admin",
              "Connection.Password", "adminpass",
              "Binding.DefaultContext", "ou=people,dc=example,dc=com",
              "Binding.UserFilter", "(objectClass=inetOrgPerson)",
              "UserAttribute.Id", "uid",
              "UserAttribute.Name", "uid",
              "UserAttribute.FullName", "cn",
              "UserAttribute.EMail", "mail"));
      settings.put("Membership.UserGroupMembersAttribute", "member");
      synchroniseAndLogIn("edir", "novell-edirectory", settings);

      // The second system reuses the same map, so it keeps the member attribute and adds the
      // memberOf lookup.
      settings.put("Membership.UserMemberOfLookupAllowed", "true");
      settings.put("Membership.UserMemberOfAttribute", "memberOf");
      synchroniseAndLogIn("ad", "microsoft-active-directory", settings);
    }
    finally
    {
      // Removes both systems from the configuration, so they do not remain after the engine stops.
      IConfiguration.instance().remove("SecuritySystems.edir");
      IConfiguration.instance().remove("SecuritySystems.ad");
      launcher.stop();
      // true also closes the directory's open connections.
      ldap.shutDown(true);
    }
  }

  private static void synchroniseAndLogIn(String name, String provider, Map<String, String> settings) throws Exception
  {
    // Every key of one system shares this prefix, e.g.
    // SecuritySystems.edir.IdentityProvider.Config.Connection.Url.
    String prefix = "SecuritySystems." + name + ".IdentityProvider.";
    IConfiguration.instance().set(prefix + "Name", provider);
    settings.forEach((key, value) -> IConfiguration.instance().set(prefix + "Config." + key, value));

    // Cast to the internal class, which offers the identity provider and the synchronisation
    // control.
    SecurityContext context = (SecurityContext) ISecurityContextRepository.instance().get(name);
    assertEquals(provider, context.identityProvider().id());
    // The role exists before synchronisation, so the synchronisation can assign it by its external
    // name.
    Sudo.run(() -> context.roles().create("Manager").setExternalName(MANAGERS));
    Sudo.run(context::triggerSynchronization);
    // Polls every 100 ms with no upper bound until the synchronisation ends.
    while (context.isSynchronizationRunning())
    {
      Thread.sleep(100);
    }

    IUser lara = Sudo.get(() -> context.users().find("lara"));
    assertEquals("Lara Dap", Sudo.get(lara::getFullName));
    assertEquals("lara@example.com", Sudo.get(lara::getEMailAddress));
    assertTrue(Sudo.get(() -> lara.getRoles().stream().anyMatch(role -> role.getName().equals("Manager"))));
    IUser tom = Sudo.get(() -> context.users().find("tom"));
    assertFalse(Sudo.get(() -> tom.getRoles().stream().anyMatch(role -> role.getName().equals("Manager"))));
    // A name absent from the directory yields null, not an exception.
    assertNull(Sudo.get(() -> context.users().find("nobody")));

    ISession session = Sudo.get(() -> context.sessions().create());
    // The session accepts only the directory password.
    assertFalse(session.loginSessionUser("lara", "wrong"));
    assertTrue(session.loginSessionUser("lara", "dirpass"));
    assertEquals("lara", session.getSessionUserName());

    // a security system configured while the engine runs gets its web context with its first application or at
    // the next start; here as the web server's start does it
    IWebServer.instance().setupSecurityContext(context);
    // 200 with the directory password and 401 with a wrong one show the login through the system's
    // web context.
    assertEquals(200, basic("/" + name + "/api/workflow/tasks/count", "lara:dirpass"));
    assertEquals(401, basic("/" + name + "/api/workflow/tasks/count", "lara:wrong"));
  }

  /**
   * Returns only the status code; the body is read as a string and discarded.
   */
  private static int basic(String path, String user) throws Exception
  {
    URI uri = URI.create(EngineUriResolver.instance().local() + path);
    String auth = "Basic " + Base64.getEncoder().encodeToString(user.getBytes());
    return HttpClient.newHttpClient()
            .send(HttpRequest.newBuilder(uri).header("Authorization", auth).build(), HttpResponse.BodyHandlers.ofString())
            .statusCode();
  }
}
