/*
 * Reports the current session user as a UserBean and logs that user out. A system-user session is
 * reported with every field null instead of the system user's data.
 */
package ch.veltavan.ivy.web.ide.rest.user;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.security.PermitAll;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("web-ide/me")
@Tag(name = "web-ide")
public class MeResource
{
  @GET
  @PermitAll
  @Produces(MediaType.APPLICATION_JSON)
  @Operation(description = "Returns the current user.")
  public UserBean me() throws Exception
  {
    ISession session = ISession.current();
    // The system user is hidden from the client by mapping it to an empty bean.
    if (session.isSessionUserSystemUser())
    {
      return toUserBean(null);
    }
    return toUserBean(session.getSessionUser());
  }

  @POST
  @Operation(description = "Logs out the current user.")
  public void logoutMe() throws Exception
  {
    ISession session = ISession.current();
    session.logoutSessionUser();
  }

  /**
   * A null user yields a bean with every field null; otherwise the fields are copied from the
   * user, using the security member id as uuid.
   */
  private UserBean toUserBean(IUser user)
  {
    if (user == null)
    {
      return new UserBean(null, null, null, null, null);
    }
    return new UserBean(user.getSecurityMemberId(), user.getName(), user.getFullName(), user.getEMailAddress(), user.getLanguage());
  }
}
