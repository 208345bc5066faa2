/*
 * Imports a user from an external identity. It builds a NewUser from the identity's user name,
 * external name and id, full name, mail and language, creates it through the context's user store,
 * copies the non-null properties, then counts and traces the import. A licence failure is logged
 * and yields null instead of propagating.
 */
package ch.veltavan.ivy.security.internal.system.synch.operations;

import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.identity.spi.UserIdentity;
import ch.veltavan.ivy.security.internal.system.synch.SynchContext;
import ch.veltavan.ivy.security.user.NewUser;
import ch.veltavan.licence.RuntimeLicenceException;

import java.util.Map;

public class UserCreateOperation
{
  private final SynchContext ctx;

  public UserCreateOperation(SynchContext ctx)
  {
    this.ctx = ctx;
  }

  public IUser execute(UserIdentity userIdentity)
  {
    try
    {
      IUser dbUser = create(userIdentity);

      ctx.stats().increaseUserImported();
      ctx.log().trace("Imported user '"+userIdentity.userName()+"'");
      return dbUser;
    }
    catch(RuntimeLicenceException ex)
    {
      ctx.log().error("Could not import user '"+userIdentity.userName()+"'", ex);
    }
    return null;
  }

  private IUser create(UserIdentity userIdentity)
  {
    NewUser newUser = toNewUser(userIdentity);
    IUser dbUser = ctx.users().create( newUser );

    createProperties(userIdentity, dbUser);
    return dbUser;
  }

  private static NewUser toNewUser(UserIdentity userIdentity)
  {
    return NewUser.create(userIdentity.userName())
      .externalName(userIdentity.externalName())
      .externalId(userIdentity.externalId())
      .fullName(userIdentity.fullName())
      .mailAddress(userIdentity.email())
      .language(userIdentity.language())
      .toNewUser();
  }

  private void createProperties(UserIdentity userIdentity, IUser dbUser)
  {
    for (Map.Entry<String, String> entry : userIdentity.properties().entrySet())
    {
      String value = entry.getValue();
      // A null value is skipped, so that property is simply not set on the new user.
      if (value != null)
      {
        String name = entry.getKey();
        dbUser.setProperty(name, value);
      }
    }
  }

}
