/*
 * Starts the headless engine and, through IServerLimited, checks that it hands out a job manager,
 * a security manager and an info page URL. Inside Sudo.run, against the default security context,
 * it then creates a user and finds it again by name and by id. It creates, finds and destroys a
 * session, and finally creates a session under an identifier that the security manager hands out.
 */
package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.webserver.IServerLimited;

import org.junit.jupiter.api.Test;

class ServerLimitedTest
{
  @Test
  void runningServerAnswersItsManagersAndTheSecurityContextItsUsersAndSessions() throws Exception
  {
    System.setProperty("ivy.engine.testheadless", "true");
    ServerLauncher launcher = ServerLauncher.create(null);
    launcher.start();
    try
    {
      IServerLimited server = IServerLimited.instance();
      assertNotNull(server.getManager(IJobManager.class));
      assertNotNull(server.getSecurityManager());
      assertNotNull(server.getServerInfo().getInfoPageUrl());

      ISecurityContext security = ISecurityContextRepository.instance().getDefault();
      Sudo.run(() -> {
        IUser user = security.createUser("a3user", "A3 User", "secret", null, "a3@mail.example", null);
        assertEquals(user.getId(), security.findUser("a3user").getId());
        assertEquals("A3 User", security.findUser(user.getId()).getFullName());

        ISession session = security.createSession();
        assertEquals(session.getIdentifier(), security.findSession(session.getIdentifier()).getIdentifier());
        security.destroySession(session.getIdentifier());
        // After destroySession, a lookup of the same identifier yields null rather than throwing.
        assertNull(security.findSession(session.getIdentifier()));

        // The identifier comes from the security manager, and createSession(int) must give the new
        // session exactly that value, which findSession must then resolve.
        int identifier = server.getSecurityManager().getNextSessionIdentifier();
        assertEquals(identifier, security.createSession(identifier).getIdentifier());
        assertEquals(identifier, security.findSession(identifier).getIdentifier());
      });
    }
    finally
    {
      // Stopped in finally so a failed assertion still shuts the engine down.
      launcher.stop();
    }
  }
}
