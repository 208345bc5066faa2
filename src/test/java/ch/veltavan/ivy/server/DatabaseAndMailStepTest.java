/*
 * Tests the database and mail steps of the dbmail project against local PostgreSQL and MariaDB
 * servers and an in-process GreenMail SMTP server. startEngine starts GreenMail first, because its
 * dynamically chosen port must be written into the engine's mail properties before the engine
 * launches. Each database test creates its table through the project's configured external
 * database and starts the process over HTTP. It then checks the inserted row directly with JDBC,
 * and the value the process read back through the name of the task the process created. The mail
 * test checks recipient, subject and body of the message GreenMail received.
 */
package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.db.IExternalDatabase;
import ch.veltavan.ivy.db.IExternalDatabaseManager;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.query.TaskQuery;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Database and mail steps of the project dbmail: PostgreSQL and MariaDB of this machine (user and database
 * dbstep, started by .ci/run), named by the project's config/databases.yaml; an SMTP server of GreenMail.
 */
class DatabaseAndMailStepTest
{
  private static GreenMail smtp;
  private static ServerLauncher launcher;

  @BeforeAll
  static void startEngine(@TempDir Path tmp) throws Exception
  {
    // dynamicPort lets GreenMail choose a free port, which is why the port is read back from the
    // running server below.
    smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
    smtp.start();
    System.setProperty("ivy.engine.testheadless", "true");
    System.setProperty("ivy.EMail.Enabled", "true");
    System.setProperty("ivy.EMail.Server.Host", "localhost");
    System.setProperty("ivy.EMail.Server.Port", String.valueOf(smtp.getSmtp().getPort()));
    launcher = ServerLauncher.create(null);
    launcher.start();
    TestProjects.deploy("dbmail", tmp);
  }

  @AfterAll
  static void stopEngine() throws Exception
  {
    // The engine is stopped before the SMTP server it was configured to use.
    launcher.stop();
    smtp.stop();
  }

  @Test
  void databaseStepInsertsAndReadsWithProcessData() throws Exception
  {
    // Each database gets its own syntax for an auto-increment id; the rest of the table definition
    // is shared.
    insertAndRead("postgres", "19A0B0C0D0E0F101", "id SERIAL PRIMARY KEY");
    insertAndRead("mariadb", "19A0B0C0D0E0F102", "id INT AUTO_INCREMENT PRIMARY KEY");
  }

  private static void insertAndRead(String db, String processId, String idColumn) throws Exception
  {
    // nanoTime makes the name unique. The table is created only when missing and is never dropped,
    // so rows and tasks from earlier runs cannot match this run's queries.
    String name = "person" + System.nanoTime();
    try (Connection con = database(db).getConnection())
    {
      // The connection comes from the project's external database of that name, so the table is
      // created where the process steps write.
      con.createStatement().execute("CREATE TABLE IF NOT EXISTS person (" + idColumn + ", name VARCHAR(100), amount INTEGER)");
    }

    assertEquals(302, start(processId, "name=" + name + "&amount=42").statusCode());

    // the row that the insert step wrote
    try (Connection con = database(db).getConnection();
            var select = con.prepareStatement("SELECT amount FROM person WHERE name = ?"))
    {
      select.setString(1, name);
      ResultSet rows = select.executeQuery();
      // The result of next() is not checked; if there is no row, getInt throws SQLException, which
      // also fails the test.
      rows.next();
      assertEquals(42, rows.getInt(1));
    }
    // the read step mapped the row into the process data, which names the user task that follows
    var tasks = Sudo.get(() -> IWorkflowContext.of(ISecurityContextRepository.instance().getDefault()).getTaskQueryExecutor()
            .getResults(TaskQuery.create().where().name().isEqual("Read " + name + " 42 from " + db)));
    assertEquals(1, tasks.size());
  }

  /**
   * Looks up the named external database of the deployed dbmail application inside Sudo.
   * orElseThrow fails when no application has that name.
   */
  private static IExternalDatabase database(String name)
  {
    return Sudo.get(() -> {
      var app = IApplicationRepository.of(ISecurityContextRepository.instance().getDefault()).findByName("dbmail").orElseThrow();
      return IExternalDatabaseManager.instance().getExternalDatabaseApplicationContext(app).getExternalDatabase(name);
    });
  }

  @Test
  void mailStepSendsToRecipientOfProcessData() throws Exception
  {
    // The text is URL-encoded because it contains a space.
    assertEquals(302, start("19A0B0C0D0E0F103", "recipient=carol@example.org&text="
            + URLEncoder.encode("Hello Carol", StandardCharsets.UTF_8)).statusCode());
    // Waits up to ten seconds for one message. The boolean result is ignored, so a missing mail
    // shows up as an exception from the array access on the next line.
    smtp.waitForIncomingEmail(10_000, 1);
    var mail = smtp.getReceivedMessages()[0];
    assertEquals("carol@example.org", mail.getAllRecipients()[0].toString());
    // The process builds the subject from the recipient and the body from the text parameter.
    // strip removes the whitespace around the body before the comparison.
    assertEquals("Hello carol@example.org", mail.getSubject());
    assertEquals("Hello Carol", GreenMailUtil.getBody(mail).strip());
  }

  private static HttpResponse<String> start(String processId, String query) throws Exception
  {
    URI start = URI.create(EngineUriResolver.instance().local() + "/dbmail/pro/dbmail/" + processId + "/start.ivp?" + query);
    return HttpClient.newHttpClient().send(HttpRequest.newBuilder(start).build(), HttpResponse.BodyHandlers.ofString());
  }

}
