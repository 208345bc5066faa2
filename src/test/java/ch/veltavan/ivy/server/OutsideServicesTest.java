/*
 * Starts one engine for the whole class after bringing up four local servers: one for machine
 * translation, one for the update check, one for the Microsoft login with its Graph API, and one
 * for the market. It points the engine at them through system properties and configuration. Each
 * test drives one engine feature against its server: translating a sentence, checking for updates,
 * sending mail with an OAuth token as password, and installing a market product into a web IDE
 * workspace. The servers and the launcher are static fields shared by all tests, opened in start()
 * and closed in stop(), and the translation and mail settings the tests write are removed again.
 */
package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.mail.MailClient;
import ch.veltavan.ivy.mail.MailMessage;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.di.SecurityContextContext;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.translation.service.TranslationService;
import ch.veltavan.ivy.update.manager.IUpdateManager;
import ch.veltavan.ivy.web.ide.manager.WorkspaceManager;
import ch.veltavan.ivy.web.ide.manager.WorkspaceRepository;
import ch.veltavan.ivy.web.ide.market.MarketProductInstaller;
import ch.veltavan.ivy.web.ide.rest.workspace.MarketInstallResult;
import ch.veltavan.util.Version;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import standin.market.MarketStandIn;
import standin.signin.SignInServiceStandIn;
import standin.translation.TranslationServiceStandIn;
import standin.update.UpdateServerStandIn;

/**
 * The engine's calls to outside services, each against its stand-in of stubs/ (one engine start for all): machine
 * translation (DeepL), the update check, the Office 365 mail password (an OAuth token of the Entra ID login), a market
 * product installed into a web IDE workspace.
 */
class OutsideServicesTest
{
  /**
   * The same tenant value goes into the login server's directory and into the mail password
   * provider's configuration.
   */
  private static final String TENANT = "7d1b4e2a-0c3f-4a5b-9e8d-1f2a3b4c5d6e";
  private static final Version CURRENT = Advisor.instance().getVersion();
  /**
   * These are versions just above the running engine's own. For a current 10.2.3, the next service
   * release is 10.2.4 and the next release is 10.3.0; the update server offers both, so the update
   * check must report each as newer.
   */
  private static final String NEXT_SERVICE_RELEASE = CURRENT.getMajorVersion() + "." + CURRENT.getMinorVersion() + "."
          + (CURRENT.getPatchNumber() + 1);
  private static final String NEXT_RELEASE = CURRENT.getMajorVersion() + "." + (CURRENT.getMinorVersion() + 1) + ".0";

  private static TranslationServiceStandIn deepl;
  private static UpdateServerStandIn updateServer;
  private static SignInServiceStandIn login;
  private static MarketStandIn market;
  private static ServerLauncher launcher;

  @BeforeAll
  static void start() throws Exception
  {
    // Word table of the translation server; every key starts with de., matching the test's
    // expectation that German is the only supported language.
    var words = new Properties();
    words.putAll(Map.of("de.good", "gut", "de.morning", "Morgen", "de.world", "Welt"));
    // The first argument is the API key the server accepts; the translation test configures the
    // engine with the same key.
    deepl = new TranslationServiceStandIn("deepl-key", words).start(0);
    // Offers the two versions above, each with a download address; the update test expects the
    // next release's address back unchanged.
    updateServer = new UpdateServerStandIn(Map.of(
            NEXT_SERVICE_RELEASE, "http://localhost/engine-" + NEXT_SERVICE_RELEASE + ".zip",
            NEXT_RELEASE, "http://localhost/engine-" + NEXT_RELEASE + ".zip")).start(0);
    // Directory of the login server: the tenant and a client named mailer with the secret the mail
    // test configures; a different secret makes the mail send fail.
    var directory = new Properties();
    directory.putAll(Map.of("tenant", TENANT, "client.mailer", "mailsecret"));
    login = new SignInServiceStandIn(directory).start(0);
    market = new MarketStandIn().start(0);
    // Pointed at the local servers before launcher.start(), so the engine uses them from its start
    // on.
    System.setProperty("update.url", updateServer.url());
    System.setProperty("microsoft.login.url", login.url() + "/login");
    System.setProperty("microsoft.graph.url", login.url() + "/graph/v1.0");

    System.setProperty("ivy.UpdateChecker.Enabled", "true"); // off in the engine's defaults
    System.setProperty("ivy.engine.testheadless", "true");
    launcher = ServerLauncher.create(null);
    launcher.start();
  }

  @AfterAll
  static void stop() throws Exception
  {
    // Removes the translation settings the first test writes, while the engine still runs, before
    // it is stopped.
    IConfiguration.instance().remove("SecuritySystems.default.TranslationService");
    launcher.stop();
    deepl.stop();
    updateServer.stop();
    login.stop();
    market.stop();
  }

  @Test
  void textTranslatedThroughTheDefaultService() throws Exception
  {
    // All translation keys hang below this prefix; DefaultInstance names the DeepL instance whose
    // endpoint and key follow, so defaultService() resolves to the local server.
    String prefix = "SecuritySystems.default.TranslationService.";
    IConfiguration.instance().set(prefix + "DefaultInstance", "DeepL");
    IConfiguration.instance().set(prefix + "Instances.DeepL.Endpoint", deepl.url() + "/v2");
    IConfiguration.instance().set(prefix + "Instances.DeepL.ApiKey", "deepl-key");
    // defaultService() is called inside the default security context, which callInContext sets for
    // the lambda and whose value it returns.
    var context = ISecurityContextRepository.instance().getDefault();
    String translated = new SecurityContextContext(context).callInContext(() -> {
      TranslationService service = TranslationService.defaultService();
      assertEquals(List.of(Locale.GERMAN), service.supportedLanguages());
      return service.translate("Good morning, world!").from(Locale.ENGLISH).to(Locale.GERMAN);
    });
    // Each word is replaced by its table entry while capitals and punctuation stay: Good becomes
    // Gut, morning Morgen, world Welt.
    assertEquals("Gut Morgen, Welt!", translated);
  }

  @Test
  void updateFoundByTheUpdateCheck() throws Exception
  {
    // checkForUpdates() queries the update server; the getters below report what that check found,
    // so they depend on this call coming first.
    IUpdateManager updates = DiCore.getGlobalInjector().getInstance(IUpdateManager.class);
    updates.checkForUpdates();
    // With both versions offered, the latest release is the higher one, NEXT_RELEASE, while the
    // latest service release for the current release is NEXT_SERVICE_RELEASE.
    assertTrue(updates.isNewerReleaseAvailable());
    assertEquals(Version.parse(NEXT_RELEASE), updates.getLatestRelease().getVersion());
    assertEquals(URI.create("http://localhost/engine-" + NEXT_RELEASE + ".zip"), updates.getLatestRelease().getDownloadUri());
    assertTrue(updates.isNewerServiceReleaseAvailable());
    assertEquals(Version.parse(NEXT_SERVICE_RELEASE), updates.getLatestServiceReleaseForCurrentRelease().getVersion());
  }

  @Test
  void office365MailPasswordIsATokenOfTheLogin() throws Exception
  {
    // takes any login (the real server checks the token with the login) and keeps the user with the token it sent
    var smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort())
            .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
    // The mail server takes a free port; its actual port goes into the engine's mail settings
    // below.
    smtp.start();
    try
    {
      // The password provider office365-oauth2 gets the SMTP password as a token from the login
      // server, using the tenant, client id and client secret set below.
      var config = IConfiguration.instance();
      config.set("EMail.Enabled", "true");
      config.set("EMail.Server.Host", "localhost");
      config.set("EMail.Server.Port", String.valueOf(smtp.getSmtp().getPort()));
      config.set("EMail.Server.User", "mailer@example.com");
      config.set("EMail.Server.PasswordProvider.Name", "office365-oauth2");
      config.set("EMail.Server.PasswordProvider.Config.TenantId", TENANT);
      config.set("EMail.Server.PasswordProvider.Config.ClientId", "mailer");
      config.set("EMail.Server.PasswordProvider.Config.ClientSecret", "mailsecret");
      // The client is closed by try-with-resources once the message is sent.
      try (var client = MailClient.create())
      {
        client.send(MailMessage.create().from("mailer@example.com").to(List.of("kim@example.com"))
                .subject("Token").textContent("sent over XOAUTH2").toMailMessage());
      }
      // The first received message must be the one sent above.
      assertEquals("Token", smtp.getReceivedMessages()[0].getSubject());
      // the mail server logged in with an access token that the login issued: Graph accepts it
      String token = smtp.getUserManager().getUser("mailer@example.com").getPassword();
      // Calls the Graph users endpoint of the login server with the token as bearer; a 200 shows
      // the login issued the token the engine used as password, and the body is shown if it fails.
      var users = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(login.url() + "/graph/v1.0/users"))
              .header("Authorization", "Bearer " + token).build(), HttpResponse.BodyHandlers.ofString());
      assertEquals(200, users.statusCode(), users.body());

      // With a secret the login server's directory does not hold, no token is issued and the send
      // must throw.
      config.set("EMail.Server.PasswordProvider.Config.ClientSecret", "wrong");
      // This client is created after the secret was changed, so it works with the wrong one.
      try (var client = MailClient.create())
      {
        assertThrows(RuntimeException.class, () -> client.send(MailMessage.create().from("mailer@example.com")
                .to(List.of("kim@example.com")).subject("Refused").textContent("no token").toMailMessage()));
      }
    }
    finally
    {
      // Removes the whole EMail subtree of settings whether or not the test passed, then stops the
      // mail server.
      IConfiguration.instance().remove("EMail");
      smtp.stop();
    }
  }

  @Test
  void productInstalledFromTheMarket(@TempDir Path workspaceDir) throws Exception
  {
    // Publishes the hello project as an ivy archive under these coordinates. The product's
    // maven-import installer names the same coordinates and the market's repository, so installing
    // the product fetches this archive.
    market.artifact("com.example.market", "hello", "1.0.0", "iar", iar(Path.of(getClass().getResource("/projects/hello").toURI())));
    market.product("hello-demo", """
            {"name": "Hello Demo", "installers": [{"id": "maven-import", "data": {
              "repositories": [{"id": "market", "url": "%s"}],
              "projects": [{"groupId": "com.example.market", "artifactId": "hello", "version": "1.0.0"}]}}]}
            """.formatted(market.repository()));
    // what the web IDE does: it reads the product json from the market and hands it to the workspace
    String productJson = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(market.url()
            + "/api/product/hello-demo/json")).build(), HttpResponse.BodyHandlers.ofString()).body();
    // The workspace belongs to the Developer user of the default security context; its project
    // ends up in the workspace's own security context, checked below.
    var developer = Sudo.get(() -> ISecurityContextRepository.instance().getDefault().users().find("Developer"));
    WorkspaceRepository workspaces = WorkspaceManager.instance().get(developer);
    // The workspace lives in the JUnit temporary folder, where the installed archive is expected
    // as hello.iar.
    var workspace = Sudo.get(() -> workspaces.createWorkspace(new WorkspaceRepository.WorkspaceInit("market", workspaceDir.toString())));
    // The product json is passed as a parsed tree; the second parameter is left null.
    var params = new MarketProductInstaller.ProductInstallParams(new ObjectMapper().readTree(productJson), null);
    MarketInstallResult result = Sudo.get(() -> workspaces.installMarketProduct(workspace.getId(), params));

    // Exactly one project is installed, with the whole result shown on failure. Its archive must
    // sit in the workspace folder, and a version in the workspace's security context must be named
    // hello and be released and active.
    assertEquals(1, result.installedProjects().size(), result.toString());
    assertTrue(Files.isRegularFile(workspaceDir.resolve("hello.iar")));
    var context = ISecurityContextRepository.instance().get(workspace.getSecurityContextName());
    IProcessModelVersion pmv = Sudo.get(() -> IApplicationRepository.of(context).all().stream()
            .flatMap(app -> app.getProcessModelVersions()).findAny().orElseThrow());
    assertEquals("hello", pmv.getProcessModel().getName());
    assertEquals(ReleaseState.RELEASED, pmv.getReleaseState());
    assertEquals(ActivityState.ACTIVE, pmv.getActivityState());
  }

  /** the project as ivy archive (a zip of its files) */
  private static byte[] iar(Path project) throws Exception
  {
    // Only regular files become entries, and folders are implied by the entry paths. Backslashes
    // become forward slashes, so on Windows src\a.txt is stored as src/a.txt, since zip entry
    // names use '/'.
    var bytes = new ByteArrayOutputStream();
    try (var out = new ZipOutputStream(bytes); var files = Files.walk(project))
    {
      for (Path file : files.filter(Files::isRegularFile).toList())
      {
        out.putNextEntry(new ZipEntry(project.relativize(file).toString().replace('\\', '/')));
        Files.copy(file, out);
        out.closeEntry();
      }
    }
    // Read only after the try block has closed the ZipOutputStream, which writes the archive's
    // closing directory; bytes taken earlier would not form a complete zip.
    return bytes.toByteArray();
  }
}
