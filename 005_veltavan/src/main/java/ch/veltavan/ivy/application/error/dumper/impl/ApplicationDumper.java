/*
 * Writes one diagnostic section per application to a DumperContext, taking applications in the
 * order the repository returns them. For each application it writes a title with the id, name and
 * install directory, then a second title with the security context id, identity provider name and
 * the counts of sessions, users and roles. dump wraps the whole walk so that a persistence failure
 * stops it partway.
 */
package ch.veltavan.ivy.application.error.dumper.impl;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.ApplicationRepository;
import ch.veltavan.ivy.error.dumper.Dumper;
import ch.veltavan.ivy.error.dumper.DumperContext;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;

public class ApplicationDumper implements Dumper
{
  /**
   * Fetched once in the constructor from the repository singleton, so every dump through this
   * instance reads the same repository.
   */
  private final ApplicationRepository apps;
  
  public ApplicationDumper()
  {
    apps = ApplicationRepository.instance();
  }
  
  @Override
  public String name()
  {
    return "Applications";
  }

  @Override
  public void dump(DumperContext ctx)
  {
    // Only PersistencyException is caught. It ends the dump with an error line, and entries already
    // written stay.
    try
    {
      dumpApplications(ctx);
    }
    catch(PersistencyException ex)
    {
      ctx.value("Error", ex.toString());
    }
  }

  private void dumpApplications(DumperContext ctx)
  {
    // all() is collected with toList() before any entry is written; with no applications nothing
    // at all is written.
    for (var app : apps.all().toList())
    {
      ctx.title("Application "+app.name());
      ctx.value("Id", app.id());
      ctx.value("Name", app.name());
      ctx.value("File Directory", app.paths().install().toString());
      dumpSecurity(ctx, app);
    }
  }
  
  private void dumpSecurity(DumperContext ctx, Application app)
  {
    ctx.title("Security System "+app.name());
    // The cast requires the context to implement ISecurityContextInternal; otherwise a
    // ClassCastException leaves dump, which catches only PersistencyException.
    var securityContext = (ISecurityContextInternal)app.securityContext();
    ctx.value("Id", securityContext.getId());
    ctx.value("Identity Provider", securityContext.identityProvider().name());
    ctx.value("Sessions", securityContext.sessions().count());
    ctx.value("Users", securityContext.users().count());
    ctx.value("Roles", securityContext.roles().count());
  }
}
