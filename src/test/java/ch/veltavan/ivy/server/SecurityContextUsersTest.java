/*
 * Runs one shared engine and exercises the default security context: roles and users, password
 * changes, session logins, permission checks, and Basic authentication on the REST API. It also
 * covers the browser login form with its session cookie, undenying a permission, and the
 * administrator login through JAAS. Users are set up through Sudo, while the checks as alice run
 * through her own session or credentials. Users created here stay in the shared context for the
 * class's other tests.
 */
package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.jaas.IvyAdministratorLoginModule;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.PermissionDeniedException;
import ch.veltavan.ivy.security.exec.Sudo;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;
import java.util.Map;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;


class SecurityContextUsersTest
{
  private static ServerLauncher launcher;

  @BeforeAll
  static void start() throws Exception
  {
    System.setProperty("ivy.engine.testheadless", "true");
    launcher = ServerLauncher.create(null);
    launcher.start();
  }

  @AfterAll
  static void stop() throws Exception
  {
    launcher.stop();
  }

  @Test
  void createsUsersAndRolesAndLogsThemIn() throws Exception
  {
    ISecurityContext context = ISecurityContextRepository.instance().getDefault();
    Sudo.run(() -> {
      IRole clerk = context.roles().create("Clerk");
      // alice starts with the first password, which is replaced below, so a later login with the
      // first one must fail.
      IUser alice = context.users().create("alice", "first");
      alice.setFullName("Alice Meier");
      alice.addRole(clerk);
    });

    IUser alice = Sudo.get(() -> context.users().find("alice"));
    assertEquals("Alice Meier", Sudo.get(alice::getFullName));
    assertTrue(Sudo.get(() -> alice.getRoles().stream().anyMatch(role -> role.getName().equals("Clerk"))));
    Sudo.run(() -> alice.setPassword("secret"));

    ISession session = Sudo.get(() -> context.sessions().create());
    // A failed login leaves the session without a user rather than keeping a partial one.
    assertFalse(session.loginSessionUser("alice", "first"));
    assertTrue(session.isSessionUserUnknown());
    assertTrue(session.loginSessionUser("alice", "secret"));
    assertEquals("alice", session.getSessionUserName());

    // alice only has the Clerk role, without USER_CREATE; executeAs runs the creation as her
    // session, so it is denied and no bob exists afterwards.
    assertFalse(session.hasPermission(context.securityDescriptor(), IPermission.USER_CREATE));
    assertThrows(PermissionDeniedException.class,
            () -> context.executeAs(() -> context.users().create("bob"), session));
    assertEquals(null, Sudo.get(() -> context.users().find("bob")));

    // With Basic credentials, the right password gives the count 0 and a wrong one gives 401. An
    // endpoint needing TaskReadAll gives 403, naming the missing permission.
    assertEquals("0", basic("/api/workflow/tasks/count", "alice:secret").body());
    assertEquals(401, basic("/api/workflow/tasks/count", "alice:wrong").statusCode());
    HttpResponse<String> lacking = basic("/api/workflow/tasks/stats", "alice:secret");
    assertEquals(403, lacking.statusCode());
    assertTrue(lacking.body().contains("SESSION OWNS TaskReadAll PERMISSION"));

    // A cookie-keeping client acts as a browser, and redirects are not followed, so each Location
    // is checked directly. A failed form login sends back to the login page with the original URL
    // encoded and the username kept. Before the good login the task list redirects to login,
    // afterwards it does not, and the engine lists a session of alice.
    HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    assertEquals("/go/login?originalUrl=%2F&username=alice", login(browser, "wrong").headers().firstValue("Location").get());
    assertTrue(get(browser, "/go/tasks").headers().firstValue("Location").get().contains("login"));
    assertEquals("/", login(browser, "secret").headers().firstValue("Location").get());
    assertFalse(get(browser, "/go/tasks").headers().firstValue("Location").get().contains("login"));
    assertTrue(Sudo.get(() -> context.sessions().all().stream().anyMatch(s -> "alice".equals(s.getSessionUserName()))));
  }

  @Test
  void undenyKeepsAGrant()
  {
    ISecurityContext context = ISecurityContextRepository.instance().getDefault();
    var descriptor = context.securityDescriptor();
    // carol is created without a password; undenying a permission that was granted, not denied,
    // must leave the grant in place.
    IUser carol = Sudo.get(() -> context.users().create("carol"));
    Sudo.run(() -> {
      descriptor.grantPermission(IPermission.USER_CREATE, carol);
      descriptor.undenyPermission(IPermission.USER_CREATE, carol);
    });
    assertTrue(Sudo.get(() -> descriptor.getPermissionAccess(IPermission.USER_CREATE, carol).isGranted()));
  }

  @Test
  void logsTheAdministratorInThroughJaas() throws Exception
  {
    // JAAS configuration with one required entry, the administrator login module, for any
    // application name.
    Configuration jaas = new Configuration()
    {
      @Override
      public AppConfigurationEntry[] getAppConfigurationEntry(String name)
      {
        return new AppConfigurationEntry[] {new AppConfigurationEntry(IvyAdministratorLoginModule.class.getName(),
                AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Map.of())};
      }
    };
    // A null subject lets the LoginContext make a new one, which must hold the admin principal
    // after login; a wrong password fails with FailedLoginException.
    LoginContext login = new LoginContext("ivy", null, credentials("admin", "admin"), jaas);
    login.login();
    assertTrue(login.getSubject().getPrincipals().stream().anyMatch(p -> p.getName().equals("admin")));
    assertThrows(FailedLoginException.class, () -> new LoginContext("ivy", null, credentials("admin", "wrong"), jaas).login());
  }

  private static CallbackHandler credentials(String name, String password)
  {
    // Expects the name callback first and the password callback second, the order the lambda casts
    // them in; any other order fails with a ClassCastException.
    return callbacks -> {
      ((NameCallback) callbacks[0]).setName(name);
      ((PasswordCallback) callbacks[1]).setPassword(password.toCharArray());
    };
  }

  private static HttpResponse<String> login(HttpClient browser, String password) throws Exception
  {
    // Posts the login form for alice with originalUrl /, which the good login redirects back to.
    HttpRequest request = HttpRequest.newBuilder(URI.create(EngineUriResolver.instance().local() + "/go/login"))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString("username=alice&password=" + password + "&originalUrl=/"))
            .build();
    return browser.send(request, HttpResponse.BodyHandlers.ofString());
  }

  private static HttpResponse<String> basic(String path, String user) throws Exception
  {
    URI uri = URI.create(EngineUriResolver.instance().local() + path);
    String auth = "Basic " + Base64.getEncoder().encodeToString(user.getBytes());
    return HttpClient.newHttpClient()
            .send(HttpRequest.newBuilder(uri).header("Authorization", auth).build(), HttpResponse.BodyHandlers.ofString());
  }

  private static HttpResponse<String> get(HttpClient browser, String path) throws Exception
  {
    // No credentials: this request relies only on the session cookie the browser client holds.
    URI uri = URI.create(EngineUriResolver.instance().local() + path);
    return browser.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString());
  }
}
