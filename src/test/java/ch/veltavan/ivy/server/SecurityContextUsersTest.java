package ch.veltavan.ivy.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.PermissionDeniedException;
import ch.veltavan.ivy.security.exec.Sudo;

import org.junit.jupiter.api.Test;


class SecurityContextUsersTest
{
  @Test
  void createsUsersAndRolesAndLogsThemIn() throws Exception
  {
    System.setProperty("ivy.engine.testheadless", "true");
    ServerLauncher launcher = ServerLauncher.create(null);
    launcher.start();
    try
    {
      ISecurityContext context = ISecurityContextRepository.instance().getDefault();
      Sudo.run(() -> {
        IRole clerk = context.roles().create("Clerk");
        IUser alice = context.users().create("alice", "secret");
        alice.setFullName("Alice Meier");
        alice.addRole(clerk);
      });

      IUser alice = Sudo.get(() -> context.users().find("alice"));
      assertEquals("Alice Meier", Sudo.get(alice::getFullName));
      assertTrue(Sudo.get(() -> alice.getRoles().stream().anyMatch(role -> role.getName().equals("Clerk"))));

      ISession session = Sudo.get(() -> context.sessions().create());
      assertFalse(session.loginSessionUser("alice", "wrong"));
      assertTrue(session.isSessionUserUnknown());
      assertTrue(session.loginSessionUser("alice", "secret"));
      assertEquals("alice", session.getSessionUserName());

      assertFalse(session.hasPermission(context.securityDescriptor(), IPermission.USER_CREATE));
      assertThrows(PermissionDeniedException.class,
              () -> context.executeAs(() -> context.users().create("bob"), session));
      assertEquals(null, Sudo.get(() -> context.users().find("bob")));
    }
    finally
    {
      launcher.stop();
    }
  }
}
