/*
 * Starts the headless engine once for all tests and deploys the hello and opsdata projects,
 * keeping the opsdata application for the blob and content tests. One test builds keystores with
 * keytool, serves HTTPS from one of them and checks that the connection tester accepts the server
 * only while the configured trust store holds its certificate. Two tests store blobs through
 * BlobService, locally and in S3 served by an s3proxy child process, and one checks a failed move.
 * The last deploys a content project from a directory, exports its content to Excel and imports an
 * edited sheet back.
 */
package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.blob.storage.core.Blob;
import ch.veltavan.ivy.blob.storage.core.BlobService;
import ch.veltavan.ivy.blob.storage.core.CreateBlob;
import ch.veltavan.ivy.blob.storage.s3.S3Client;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.cm.export.CmsExcelExporter;
import ch.veltavan.ivy.cm.export.CmsExcelImporter;
import ch.veltavan.ivy.cm.export.FromExcel;
import ch.veltavan.ivy.cm.export.ToExcel;
import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.server.build.BuildAppProjectDeployer;
import ch.veltavan.ivy.ssl.restricted.SslConnectionTesterClient;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.nio.NioFileSystemProvider;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.ws.rs.ProcessingException;
import javax.ws.rs.core.Response;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SSL connection tester against an HTTPS server of a keystore made here, a blob in local and S3 storage
 * (s3proxy started as a process) and the content management's Excel export and import (demo engine, one start).
 */
class SslBlobStorageCmsTest
{
  private static ServerLauncher launcher;
  private static IApplication app;
  /**
   * Shared by every test as well, so the file and directory names the tests create in it must not
   * clash.
   */
  @TempDir
  static Path tmp;

  @BeforeAll
  static void start() throws Exception
  {
    System.setProperty("ivy.engine.testheadless", "true");
    launcher = ServerLauncher.create(null);
    launcher.start();
    // Both projects are deployed using tmp; opsdata is then found by name in the default security
    // context.
    TestProjects.deploy("hello", "opsdata", tmp);
    app = IApplicationRepository.of(ISecurityContextRepository.instance().getDefault()).findByName("opsdata").orElseThrow();
  }

  @AfterAll
  static void stop() throws Exception
  {
    launcher.stop();
  }

  @Test
  void sslTesterTrustsTheServerOfTheTrustStoreOnly() throws Exception
  {
    keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
            "-validity", "2", "-keystore", "server.p12", "-storetype", "PKCS12", "-storepass", "changeit");
    keytool("-genkeypair", "-alias", "other", "-keyalg", "RSA", "-dname", "CN=other", "-validity", "2",
            "-keystore", "other.p12", "-storetype", "PKCS12", "-storepass", "changeit");
    keytool("-exportcert", "-alias", "server", "-keystore", "server.p12", "-storepass", "changeit", "-file", "server.cer");
    keytool("-exportcert", "-alias", "other", "-keystore", "other.p12", "-storepass", "changeit", "-file", "other.cer");
    keytool("-importcert", "-noprompt", "-alias", "server", "-file", "server.cer", "-keystore", "trusted.p12", "-storepass", "changeit");
    keytool("-importcert", "-noprompt", "-alias", "other", "-file", "other.cer", "-keystore", "untrusted.p12", "-storepass", "changeit");

    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (var in = new FileInputStream(tmp.resolve("server.p12").toFile()))
    {
      keyStore.load(in, "changeit".toCharArray());
    }
    // The server's SSL context uses only server.p12's key; the null trust managers and random
    // source fall back to the defaults.
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keyStore, "changeit".toCharArray());
    SSLContext serverContext = SSLContext.getInstance("TLS");
    serverContext.init(kmf.getKeyManagers(), null, null);
    // Port 0 takes any free port, which the URL below reads back from the bound address.
    HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
    server.createContext("/", exchange -> {
      byte[] body = "secure".getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    String url = "https://localhost:" + server.getAddress().getPort() + "/";
    IConfiguration config = IConfiguration.instance();
    try
    {
      // With trusted.p12 configured, the handshake must succeed and return the body the handler
      // writes.
      config.set("SSL.Client.TrustStore.File", tmp.resolve("trusted.p12").toString());
      try (Response response = SslConnectionTesterClient.createClient().target(url).request().get())
      {
        assertEquals(200, response.getStatus());
        assertEquals("secure", response.readEntity(String.class));
      }
      // the REST clients' SSL settings read the same trust store
      var restClientSsl = ch.veltavan.ivy.ssl.client.restricted.SslClientSettings.instance();
      assertTrue(restClientSsl.useCustomTrustStore() && restClientSsl.useSystemTrustStore());
      assertEquals(tmp.resolve("trusted.p12").toString(), restClientSsl.getTrustStoreFile());

      // The second client must see the changed file: the request then fails with a
      // ProcessingException whose cause is the SSLHandshakeException.
      config.set("SSL.Client.TrustStore.File", tmp.resolve("untrusted.p12").toString());
      var refused = assertThrows(ProcessingException.class, () -> SslConnectionTesterClient.createClient().target(url).request().get());
      assertInstanceOf(SSLHandshakeException.class, refused.getCause());
    }
    finally
    {
      // Removed in finally so the remaining tests run without the custom trust store.
      config.remove("SSL.Client.TrustStore.File");
      server.stop(0);
    }
  }

  @Test
  void blobStoredReadAndDeletedInLocalAndS3Storage() throws Exception
  {
    // Local blobs live as files under the security context's data directory in documents, at their
    // blob path.
    Path documents = ((ISecurityContextInternal) app.getSecurityContext()).dataDir().resolve("documents");
    roundTrip("ops/local.txt", () -> assertTrue(Files.exists(documents.resolve("ops/local.txt"))));
    // Checked after roundTrip, which deleted the blob, so the file must be gone from the store as
    // well.
    assertFalse(Files.exists(documents.resolve("ops/local.txt")));

    int port;
    // Binds port 0 to learn a free port, then closes the socket so s3proxy can bind it.
    try (var socket = new ServerSocket(0))
    {
      port = socket.getLocalPort();
    }
    // The identity and credential given to s3proxy must match the AccessKey and SecretKey set in
    // the engine below and in the direct client; jclouds.provider=transient is its backend.
    Path properties = Files.writeString(tmp.resolve("s3proxy.properties"), String.join("\n",
            "s3proxy.endpoint=http://localhost:" + port, "s3proxy.authorization=aws-v2-or-v4",
            "s3proxy.identity=opsaccess", "s3proxy.credential=opssecret",
            "jclouds.provider=transient", "jclouds.identity=opsaccess", "jclouds.credential=opssecret"));
    // The jar lies in an s3proxy directory beside the test classes' code source: if the classes
    // sit in target/test-classes, the jar is target/s3proxy/s3proxy.jar.
    Path jar = Path.of(SslBlobStorageCmsTest.class.getProtectionDomain().getCodeSource().getLocation().toURI())
            .resolveSibling("s3proxy").resolve("s3proxy.jar");
    // Runs on the same Java as the tests, with a 256 MB heap; all output goes to s3proxy.log,
    // which awaitPort shows if the start fails.
    Process s3 = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Xmx256m",
            "-jar", jar.toString(), "--properties", properties.toString())
            .redirectErrorStream(true).redirectOutput(tmp.resolve("s3proxy.log").toFile()).start();
    // The storage setting sits under the application's security context prefix; Name s3 with Url
    // and keys switches that context's blobs to S3.
    ConfigKey storage = ((ISecurityContextInternal) app.getSecurityContext()).configPrefix().append("DocumentStorage");
    IConfiguration config = IConfiguration.instance();
    try
    {
      awaitPort(port);
      config.set(storage.append("Name"), "s3");
      config.set(storage.append("Config").append("Url"), "http://localhost:" + port);
      config.set(storage.append("Config").append("AccessKey"), "opsaccess");
      config.set(storage.append("Config").append("SecretKey"), "opssecret");
      // A separate client reads the bucket directly, ivy- followed by the security context's name,
      // to prove the engine put the object there.
      S3Client client = S3Client.create().url("http://localhost:" + port).accessKey("opsaccess").secretKey("opssecret")
              .regionName("us-east-1").bucket("ivy-" + app.getSecurityContext().getName()).toS3Client();

      roundTrip("ops/s3.txt", () -> {
        try (Response object = client.bucket().path("ops/s3.txt").request().get())
        {
          assertEquals(200, object.getStatus());
          assertEquals("blob of ops/s3.txt", object.readEntity(String.class));
        }
      });
      // After roundTrip deleted the blob, the object must be gone from the bucket.
      try (Response object = client.bucket().path("ops/s3.txt").request().get())
      {
        assertEquals(404, object.getStatus());
      }
    }
    finally
    {
      // Removing the whole DocumentStorage key returns the context to local storage for the other
      // tests; waitFor ensures the child process has ended.
      config.remove(storage);
      s3.destroy();
      s3.waitFor();
    }
  }

  @Test
  void aBlobWhoseMoveFailsIsStillReadFromItsPlace() throws Exception
  {
    BlobService blobs = BlobService.of(app);
    Blob moved = Sudo.get(() -> blobs.create(CreateBlob.create().app(app).path("ops/moved.txt").legacyFilePath("ops/moved.txt")
            .inputStream(new ByteArrayInputStream("moved".getBytes(StandardCharsets.UTF_8))).toCreateBlob()));
    Blob taken = Sudo.get(() -> blobs.create(CreateBlob.create().app(app).path("ops/taken.txt").legacyFilePath("ops/taken.txt")
            .inputStream(new ByteArrayInputStream("taken".getBytes(StandardCharsets.UTF_8))).toCreateBlob()));
    // the target holds another blob's content, so the storage move fails
    assertThrows(RuntimeException.class, () -> Sudo.run(() -> blobs.move(moved.uuid(), "ops/taken.txt", "ops/taken.txt")));
    // Reading by uuid still gives the original content, so a failed move leaves the blob readable
    // where it was.
    try (var in = blobs.read(moved.uuid()))
    {
      assertEquals("moved", new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
    Sudo.run(() -> blobs.delete(moved.uuid()));
    Sudo.run(() -> blobs.delete(taken.uuid()));
  }

  @Test
  void contentExportedToExcelAndImportedBack() throws Exception
  {
    // the hello project with a content management (/Labels/Hello in English and German), deployed in its directory as
    // the project build plugin does: a deployed archive is read-only
    Path project = tmp.resolve("cmsproject");
    // The resource directory is copied into tmp so that the content files can be written and the
    // deployment can change them.
    copy(Path.of(SslBlobStorageCmsTest.class.getResource("/projects/hello").toURI()), project);
    Files.createDirectories(project.resolve("cms"));
    Files.writeString(project.resolve("cms/cms_en.yaml"), "Labels:\n  Hello: Hello\n");
    Files.writeString(project.resolve("cms/cms_de.yaml"), "Labels:\n  Hello: Hallo\n");
    IIvyProject ivyProject = Sudo.call(() -> new BuildAppProjectDeployer(IApplicationRepository.of(app.getSecurityContext())).deploy(project));
    ContentManagementSystem cms = ContentManagementManager.instance().cms(ivyProject.getProcessModelVersion());
    FileResource excel = NioFileSystemProvider.create(tmp).root().file("cms.xlsx");
    new CmsExcelExporter(cms).to(excel);
    var exported = new FromExcel(excel).read();
    assertFalse(exported.report().isFailed());
    // The first row holds Uri and the languages; each following row holds one content entry, here
    // /Labels/Hello with Hallo for de and Hello for en.
    assertEquals(List.of(List.of("Uri", "de", "en"), List.of("/Labels/Hello", "Hallo", "Hello")), exported.model());

    // The sheet to import changes the German text, leaves the English cell empty and adds
    // /Labels/Bye; the empty cell keeps English at Hello, as checked below.
    new ToExcel(excel).generate(List.of(List.of("Uri", "de", "en"), List.of("/Labels/Hello", "Guten Tag", ""),
            List.of("/Labels/Bye", "Tschüss", "Bye")));
    assertFalse(new CmsExcelImporter(cms).from(excel).isFailed());
    assertEquals("Guten Tag", cms.get("/Labels/Hello").orElseThrow().value().get(Locale.GERMAN).read().string());
    assertEquals("Hello", cms.get("/Labels/Hello").orElseThrow().value().get(Locale.ENGLISH).read().string());
    assertEquals("Bye", cms.get("/Labels/Bye").orElseThrow().value().get(Locale.ENGLISH).read().string());
    // The import reached the project's German content file, not only the content held by the
    // engine.
    assertTrue(Files.readString(project.resolve("cms/cms_de.yaml")).contains("Guten Tag"));
    new CmsExcelExporter(cms).to(excel);
    // In the fresh export, /Labels/Bye now comes first after the header, ahead of /Labels/Hello.
    assertEquals(List.of("/Labels/Bye", "Tschüss", "Bye"), new FromExcel(excel).read().model().get(1));
  }

  /** stores a blob through the blob service, reads it back (stream and path), checks the store and deletes it */
  private static void roundTrip(String path, Runnable checkStore) throws Exception
  {
    BlobService blobs = BlobService.of(app);
    String content = "blob of " + path;
    Blob blob = Sudo.get(() -> blobs.create(CreateBlob.create().app(app).path(path).legacyFilePath(path)
            .inputStream(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8))).toCreateBlob()));
    // The content is ASCII, so characters equal bytes: "blob of ops/s3.txt" is 18 of each.
    assertEquals(content.length(), blob.size());
    try (var in = blobs.read(blob.uuid()))
    {
      assertEquals(content, new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
    String uuid = blob.uuid();
    // The file behind the path must be removed again by the delete, as the last check shows.
    Path file = blobs.readAsPath(uuid).path();
    assertEquals(content, Files.readString(file));
    // Runs while the blob still exists, so the store can be inspected before the deletion.
    checkStore.run();
    Sudo.run(() -> blobs.delete(uuid));
    assertNull(blobs.findByUUID(uuid));
    assertFalse(Files.exists(file));
  }

  /**
   * Runs the JDK's keytool with tmp as the working directory, so relative store and certificate
   * names land there; merged output shows in the assertion when the exit code is not 0.
   */
  private static void keytool(String... args) throws Exception
  {
    var command = new java.util.ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString()));
    command.addAll(List.of(args));
    Process process = new ProcessBuilder(command).directory(tmp.toFile()).redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, process.waitFor(), output);
  }

  /**
   * Tries up to 300 connections, 100 ms apart, about 30 seconds in all, and returns at the first
   * that succeeds; otherwise it throws with s3proxy's log.
   */
  private static void awaitPort(int port) throws Exception
  {
    for (int i = 0; i < 300; i++)
    {
      try (var socket = new Socket("localhost", port))
      {
        return;
      }
      catch (java.io.IOException ex)
      {
        Thread.sleep(100);
      }
    }
    throw new IllegalStateException("s3proxy did not start: " + Files.readString(tmp.resolve("s3proxy.log")));
  }

  /**
   * Files.walk visits a directory before its contents, so each parent exists before a file is
   * copied into it. The relative path goes through toString because the two paths may belong to
   * different file systems. Files.copy fails if a target already exists, so the target must not
   * hold the files yet.
   */
  private static void copy(Path from, Path to) throws Exception
  {
    try (var walk = Files.walk(from))
    {
      for (Path source : walk.toList())
      {
        Path target = to.resolve(from.relativize(source).toString());
        if (Files.isDirectory(source))
        {
          Files.createDirectories(target);
        }
        else
        {
          Files.copy(source, target);
        }
      }
    }
  }

}
