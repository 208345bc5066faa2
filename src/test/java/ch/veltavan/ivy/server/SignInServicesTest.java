/*
 * Starts a local sign-in server from a Properties directory holding a realm, a tenant, one client
 * with its secret, one group and two users, and points the Microsoft login and Graph URLs at it.
 * It then starts the headless engine and configures three security systems through IConfiguration:
 * Keycloak, Entra ID, and one converted from an Azure AD YAML. Each maps a Manager role to the
 * group, is synchronised and is checked user by user. Keycloak and Entra ID also go through the
 * browser login, and Keycloak's bearer token is tried with its real and a forged signature. The
 * finally block removes the security systems and stops both servers.
 */
package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.configuration.yaml.historic.impl.idp.RenameAzureToEntra;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.internal.context.SecurityContext;
import ch.veltavan.ivy.webserver.IWebServer;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlParser;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

import standin.signin.SignInServiceStandIn;

/**
 * Keycloak, Microsoft Entra ID and Azure AD (converted to Entra ID) against the sign-in stand-in of stubs/:
 * synchronisation of users and roles, the OAuth2 login through /oauth2/init and /oauth2/callback, bearer tokens.
 */
class SignInServicesTest
{
  /**
   * The same ids go into the directory and into every security system's settings, so the engine's
   * requests carry a tenant, a client and a group the sign-in server knows.
   */
  private static final String TENANT = "3f0c1e52-7d4b-4a8e-9b61-2c5d8e9f0a17";
  private static final String CLIENT = "6b1d2e3f-4a5b-4c6d-8e7f-9a0b1c2d3e4f";
  private static final String MANAGERS = "9d2f7a10-5c3e-4b8a-a1f6-0e4d3c2b1a90";

  @Test
  void synchronisesAndLogsInThroughTheSignInServices() throws Exception
  {
    // Keys follow how the sign-in server is fed: client.<id> gives a client its secret, group.<id>
    // names a group, and user.<name>.* describes a user; kim is in the group, leo in none.
    Properties directory = new Properties();
    directory.putAll(Map.of("realm", "ivy", "tenant", TENANT, "client." + CLIENT, "appsecret",
            "group." + MANAGERS, "Managers"));
    directory.putAll(Map.of("user.kim.password", "kimpass", "user.kim.firstName", "Kim", "user.kim.lastName", "Sign",
            "user.kim.email", "kim@example.com", "user.kim.groups", MANAGERS, "user.kim.language", "de"));
    directory.putAll(Map.of("user.leo.password", "leopass", "user.leo.firstName", "Leo", "user.leo.lastName", "Sign"));
    // Port 0 lets the server pick any free port; url() carries the base address that every later
    // request is built on.
    SignInServiceStandIn standIn = new SignInServiceStandIn(directory).start(0);
    // Set before the engine starts so that the Entra ID login and Graph calls reach the local
    // server.
    System.setProperty("microsoft.login.url", standIn.url() + "/login");
    System.setProperty("microsoft.graph.url", standIn.url() + "/graph/v1.0");

    System.setProperty("ivy.engine.testheadless", "true");
    ServerLauncher launcher = ServerLauncher.create(null);
    launcher.start();
    try
    {
      SecurityContext keycloak = configure("kc", "keycloak", Map.of("Url", standIn.url() + "/keycloak", "Realm", "ivy",
              "ClientId", CLIENT, "ClientSecret", "appsecret"));
      synchronise(keycloak);
      // Keycloak answers an accepted login with a form to post back (form_post), Entra ID with a
      // redirect (query); logIn tells them apart by the status code.
      assertEquals("form_post", logIn(keycloak, "keycloak", "kimpass").get("mode"));
      // Obtains a token directly from the sign-in server, without the engine, so that only the
      // engine's bearer check is under test.
      String token = token(standIn, "/keycloak/realms/ivy/protocol/openid-connect", "kim", "kimpass");
      assertEquals(200, bearer("/kc/api/workflow/tasks/count", token));
      // Keeps header and payload up to the last dot and swaps in a different signature segment, so
      // only the signature check can reject it, giving 401.
      String forged = token.substring(0, token.lastIndexOf('.') + 1) + "c2lnbmF0dXJl";
      assertEquals(401, bearer("/kc/api/workflow/tasks/count", forged));

      SecurityContext entra = configure("entra", "microsoft-entra-id", Map.of("tenantId", TENANT, "clientId", CLIENT,
              "clientSecret", "appsecret"));
      synchronise(entra);
      assertEquals("query", logIn(entra, "microsoft-entra-id", "kimpass").get("mode"));

      // a security system of an older ivy.yaml names Azure AD; the configuration's conversion makes it Entra ID
      String yaml = """
              SecuritySystems:
                azure:
                  IdentityProvider:
                    Name: azure-active-directory
                    Config:
                      tenantId: %s
                      clientId: %s
                      clientSecret: appsecret
                      groupFilter: %s
              """.formatted(TENANT, CLIENT, MANAGERS);
      SecurityContext azure = configure("azure", convertAzureToEntra(yaml));
      assertEquals("microsoft-entra-id", azure.identityProvider().id());
      // Done by hand instead of through synchronise, which expects leo to exist; with groupFilter
      // set to the Manager group, only kim is taken over.
      Sudo.run(() -> azure.roles().create("Manager").setExternalName(MANAGERS));
      Sudo.run(azure::triggerSynchronization);
      // Polls every 100 ms until the synchronisation reports it is done.
      while (azure.isSynchronizationRunning())
      {
        Thread.sleep(100);
      }
      assertTrue(Sudo.get(() -> azure.users().find("kim").getRoles().stream().anyMatch(r -> r.getName().equals("Manager"))));
      assertNull(Sudo.get(() -> azure.users().find("leo")), "not a member of the group filter");
    }
    finally
    {
      // Removes all three security systems even when an assertion failed before some of them were
      // set, so none stays in the configuration for later tests.
      for (String name : new String[] {"kc", "entra", "azure"})
      {
        IConfiguration.instance().remove("SecuritySystems." + name);
      }
      launcher.stop();
      standIn.stop();
    }
  }

  /**
   * Writes SecuritySystems.<name>.IdentityProvider.Name and each setting under Config, then looks
   * the context up by name; the assertion proves the engine picked up the provider. For example,
   * name kc with key Url gives SecuritySystems.kc.IdentityProvider.Config.Url.
   */
  private static SecurityContext configure(String name, String provider, Map<String, String> settings)
  {
    String prefix = "SecuritySystems." + name + ".IdentityProvider.";
    IConfiguration.instance().set(prefix + "Name", provider);
    settings.forEach((key, value) -> IConfiguration.instance().set(prefix + "Config." + key, value));
    SecurityContext context = (SecurityContext) ISecurityContextRepository.instance().get(name);
    assertEquals(provider, context.identityProvider().id());
    return context;
  }

  /** sets the converted security system's settings, as the engine reads them from its ivy.yaml */
  @SuppressWarnings("unchecked")
  private static SecurityContext configure(String name, Map<String, Object> converted)
  {
    // Walks SecuritySystems, then the name, then IdentityProvider in the loaded YAML; a missing
    // level ends in a NullPointerException.
    var idp = (Map<String, Object>) ((Map<String, Object>) ((Map<String, Object>) converted.get("SecuritySystems"))
            .get(name)).get("IdentityProvider");
    var config = (Map<String, Object>) idp.get("Config");
    var settings = new java.util.HashMap<String, String>();
    // String.valueOf turns scalars that SnakeYAML loaded as numbers or booleans into the strings
    // that configure passes on to IConfiguration.set.
    config.forEach((key, value) -> settings.put(key, String.valueOf(value)));
    return configure(name, (String) idp.get("Name"), settings);
  }

  /**
   * Parses the YAML into the engine's node tree, lets RenameAzureToEntra rewrite it in place,
   * serialises the tree and reloads it with SnakeYAML as plain nested maps for configure.
   */
  private static Map<String, Object> convertAzureToEntra(String yaml) throws Exception
  {
    var root = new YamlParser().parseDoc(new ByteArrayInputStream(yaml.getBytes(StandardCharsets.UTF_8)));
    new RenameAzureToEntra().convert(new YamlDoc(root));
    var out = new ByteArrayOutputStream();
    new YamlWriter().serialize(root, out);
    return new Yaml().load(out.toString(StandardCharsets.UTF_8));
  }

  /**
   * Maps a Manager role to the group id, runs the synchronisation and waits for it. It then checks
   * kim's name, mail and role, that leo lacks the role, and that an unknown name finds no user.
   * Last, it hands the context to the web server, before logIn calls the context's oauth2 paths.
   */
  private static void synchronise(SecurityContext context) throws Exception
  {
    Sudo.run(() -> context.roles().create("Manager").setExternalName(MANAGERS));
    Sudo.run(context::triggerSynchronization);
    while (context.isSynchronizationRunning())
    {
      Thread.sleep(100);
    }
    IUser kim = Sudo.get(() -> context.users().find("kim"));
    // The full name joins first and last name from the directory: Kim and Sign give Kim Sign.
    assertEquals("Kim Sign", Sudo.get(kim::getFullName));
    assertEquals("kim@example.com", Sudo.get(kim::getEMailAddress));
    assertTrue(Sudo.get(() -> kim.getRoles().stream().anyMatch(role -> role.getName().equals("Manager"))));
    IUser leo = Sudo.get(() -> context.users().find("leo"));
    assertFalse(Sudo.get(() -> leo.getRoles().stream().anyMatch(role -> role.getName().equals("Manager"))));
    assertNull(Sudo.get(() -> context.users().find("nobody")));
    IWebServer.instance().setupSecurityContext(context);
  }

  /** /oauth2/init → the stand-in's login (refused, then accepted) → /oauth2/callback → a session of kim */
  private static Map<String, String> logIn(SecurityContext context, String idp, String password) throws Exception
  {
    // The cookie manager keeps the engine's cookies from init through to the callback, as a
    // browser would.
    HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    // For context kc this is /kc/api/workflow/tasks/count; the callback must redirect back to
    // exactly this path.
    String originalUrl = "/" + context.getName() + "/api/workflow/tasks/count";
    var init = browser.send(get(EngineUriResolver.instance().local() + "/" + context.getName()
            + "/oauth2/init/security?idp=" + idp + "&originalUrl=" + originalUrl), HttpResponse.BodyHandlers.ofString());
    assertEquals(302, init.statusCode(), init.body());
    // The redirect target is the sign-in server's authorize address, which both form posts below
    // go to.
    String authorize = init.headers().firstValue("Location").orElseThrow();

    // A wrong password first shows that the form refuses it and that the same authorize address
    // still accepts the right one afterwards.
    var refused = browser.send(post(authorize, "username=kim&password=wrong"), HttpResponse.BodyHandlers.ofString());
    assertTrue(refused.body().contains("Invalid username or password"));
    var accepted = browser.send(post(authorize, "username=kim&password=" + password), HttpResponse.BodyHandlers.ofString());
    HttpResponse<String> callback;
    String mode;
    // A 302 means the code comes back in the Location query, which is followed with a GET.
    // Otherwise the body is an HTML form whose action, code and state are posted back.
    if (accepted.statusCode() == 302)
    {
      mode = "query";
      callback = browser.send(get(accepted.headers().firstValue("Location").orElseThrow()), HttpResponse.BodyHandlers.ofString());
    }
    else
    {
      mode = "form_post";
      callback = browser.send(post(field(accepted.body(), "action"), "code=" + encode(field(accepted.body(), "code"))
              + "&state=" + encode(field(accepted.body(), "state"))), HttpResponse.BodyHandlers.ofString());
    }
    assertEquals(302, callback.statusCode(), callback.body());
    assertEquals(originalUrl, callback.headers().firstValue("Location").orElseThrow());
    // Proves the callback created a session for kim in this context, not just a redirect.
    assertTrue(Sudo.get(() -> context.sessions().all().stream().anyMatch(s -> "kim".equals(s.getSessionUserName()))));
    return Map.of("mode", mode);
  }

  /**
   * Posting credentials to /auth with response_mode=query yields a 302 whose Location carries the
   * code, which /token exchanges with the client secret. The code is taken as everything after
   * code=, so it must be the last query parameter.
   */
  private static String token(SignInServiceStandIn standIn, String base, String user, String password) throws Exception
  {
    HttpClient client = HttpClient.newHttpClient();
    String redirect = "http://localhost/app";
    var code = client.send(post(standIn.url() + base + "/auth?response_mode=query&response_type=code&client_id=" + CLIENT
            + "&redirect_uri=" + redirect, "username=" + user + "&password=" + password), HttpResponse.BodyHandlers.ofString());
    String location = code.headers().firstValue("Location").orElseThrow();
    var token = client.send(post(standIn.url() + base + "/token", "grant_type=authorization_code&client_id=" + CLIENT
            + "&client_secret=appsecret&redirect_uri=" + redirect + "&code=" + location.substring(location.indexOf("code=") + 5)),
            HttpResponse.BodyHandlers.ofString());
    // Pulls access_token out of the JSON body with a pattern instead of a parser; on failure the
    // assertion shows the body.
    Matcher matcher = Pattern.compile("\"access_token\":\"([^\"]+)\"").matcher(token.body());
    assertTrue(matcher.find(), token.body());
    return matcher.group(1);
  }

  /**
   * Returns only the status code, so callers compare 200 against 401.
   */
  private static int bearer(String path, String token) throws Exception
  {
    return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(EngineUriResolver.instance().local() + path))
            .header("Authorization", "Bearer " + token).build(), HttpResponse.BodyHandlers.ofString()).statusCode();
  }

  /**
   * Matches either name="x" value="..." (a hidden input) or x="..." (an attribute such as action).
   * It turns &amp; back into & because the page HTML-escapes the values, so an action ending in
   * ?a=1&amp;b=2 comes back as ?a=1&b=2.
   */
  private static String field(String html, String name)
  {
    Matcher matcher = Pattern.compile("(?:name=\"" + name + "\" value|" + name + ")=\"([^\"]*)\"").matcher(html);
    assertTrue(matcher.find(), html);
    return matcher.group(1).replace("&amp;", "&");
  }

  private static String encode(String value)
  {
    return URLEncoder.encode(value, StandardCharsets.UTF_8);
  }

  private static HttpRequest get(String url)
  {
    return HttpRequest.newBuilder(URI.create(url)).build();
  }

  /**
   * Sends the form as a urlencoded body; the callers encode values from the page with encode,
   * while the fixed credentials here need no encoding.
   */
  private static HttpRequest post(String url, String form)
  {
    return HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(form)).build();
  }
}
