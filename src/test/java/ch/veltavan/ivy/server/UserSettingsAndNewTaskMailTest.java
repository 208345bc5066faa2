package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseCreationParameter;
import ch.veltavan.db.jdbc.DatabaseServer;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyServiceFactory;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.query.TaskQuery;
import ch.veltavan.job.LoggerJobExecutor;
import ch.veltavan.log.Logger;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The process script of the project usersettings sets the mail address, a property, an absence and a substitute of
 * the user Developer in the system database and reads them back into the name of the user task that follows; the
 * task's new-task mail reaches the SMTP server of GreenMail. On the in-memory HSQLDB of the demo engine and on a
 * PostgreSQL system database (user dbstep of .ci/run).
 */
class UserSettingsAndNewTaskMailTest
{
  private GreenMail smtp;

  @BeforeEach
  void startSmtpServer()
  {
    smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
    smtp.start();
    System.setProperty("ivy.engine.testheadless", "true");
    System.setProperty("ivy.EMail.Enabled", "true");
    System.setProperty("ivy.EMail.Server.Host", "localhost");
    System.setProperty("ivy.EMail.Server.Port", String.valueOf(smtp.getSmtp().getPort()));
    System.setProperty("ivy.EMail.Server.MailAddress", "engine@example.org");
  }

  @AfterEach
  void stopSmtpServer()
  {
    smtp.stop();
    List.of("Enabled", "Server.Host", "Server.Port", "Server.MailAddress").forEach(key -> System.clearProperty("ivy.EMail." + key));
  }

  @Test
  void onHsqlDb(@TempDir Path tmp) throws Exception
  {
    ServerLauncher launcher = ServerLauncher.create(null);
    launcher.start();
    try
    {
      setAndReadUserSettings("usersettings", tmp);
    }
    finally
    {
      launcher.stop();
    }
  }

  /** The server of the demo mode on a system database created in PostgreSQL from its creation script. */
  @Test
  void onPostgreSql(@TempDir Path tmp) throws Exception
  {
    String name = "usersettings" + System.currentTimeMillis();
    var postgres = new DatabaseConnectionConfiguration("jdbc:postgresql://localhost:5432/" + name,
            "org.postgresql.Driver", "dbstep", "dbstep");
    new LoggerJobExecutor(Logger.getLogger(UserSettingsAndNewTaskMailTest.class), Level.DEBUG)
            .execute(DatabasePersistencyServiceFactory.createDatabaseCreator(postgres)
                    .createDatabaseCreationJob(Map.of(DatabaseCreationParameter.DATABASE_NAME, name)));
    EngineMode.set(EngineMode.DEMO);
    IServer server = ServerFactory.demo(postgres, List.of());
    server.start();
    try
    {
      // another application name: a second engine in this JVM finds the zip file system of the first one's project open
      setAndReadUserSettings("usersettingspg", tmp);
    }
    finally
    {
      server.stop();
      ServerFactory.destroyServer();
      DatabaseServer.createInstance(postgres).dropDatabase(name);
    }
  }

  private void setAndReadUserSettings(String app, Path tmp) throws Exception
  {
    TestProjects.deploy("usersettings", app, tmp);
    URI start = URI.create(EngineUriResolver.instance().local() + "/" + app + "/pro/usersettings/19A0B0C0D0E0F201/start.ivp");
    var response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(start).build(), HttpResponse.BodyHandlers.ofString());
    assertEquals(302, response.statusCode(), response.body());

    var tasks = Sudo.get(() -> IWorkflowContext.of(ISecurityContextRepository.instance().getDefault()).getTaskQueryExecutor()
            .getResults(TaskQuery.create().where().name().isEqual("Check blue holiday Deputy")));
    assertEquals(1, tasks.size());

    smtp.waitForIncomingEmail(20_000, 1);
    var mail = smtp.getReceivedMessages()[0];
    assertEquals("developer@example.org", mail.getAllRecipients()[0].toString());
    assertEquals("Check blue holiday Deputy", mail.getSubject().strip());
  }
}
