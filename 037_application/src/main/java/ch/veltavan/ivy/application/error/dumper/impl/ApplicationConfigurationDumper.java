/*
 * Writes a diagnostic report of every application in the repository into a DumperContext, under
 * the section name "Applications". Each application gets a titled block of its own values, then a
 * security block, then one block per process model, each followed by blocks for that model's
 * versions. The output is therefore nested as application, security, models, versions, in the
 * order the collections are iterated. A PersistencyException raised during the walk ends the dump
 * and is recorded as a single "Error" value.
 */
package ch.veltavan.ivy.application.error.dumper.impl;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.error.dumper.Dumper;
import ch.veltavan.ivy.error.dumper.DumperContext;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;

public class ApplicationConfigurationDumper implements Dumper
{
  /**
   * Looked up once in the constructor, so every dump reads from this same repository instance.
   */
  private final IApplicationRepository apps;

  public ApplicationConfigurationDumper()
  {
    this.apps = IApplicationRepository.instance();
  }

  @Override
  public String name()
  {
    return "Applications";
  }

  @Override
  public void dump(DumperContext ctx)
  {
    try
    {
      dumpApplications(ctx);
    }
    catch (PersistencyException e)
    {
      // Only PersistencyException is turned into report output; any other exception from the walk
      // reaches the caller of dump.
      ctx.value("Error", e.toString());
    }
  }

  private void dumpApplications(DumperContext ctx)
  {
    for (IApplication app : apps.all())
    {
      ctx.title("Application "+app.getName());
      addAppConfig(ctx, app);
      dumpSecurity(ctx, app);
      dumpProcessModels(ctx, app);
    }
  }

  private void addAppConfig(DumperContext ctx, IApplication app)
  {
    ctx.value("Id", app.getId());
    ctx.value("Name", app.getName());
    ctx.value("ActivityState", app.getActivityStateText());
    ctx.value("File Directory", app.getFileDirectory());
  }

  private void dumpSecurity(DumperContext ctx, IApplication app)
  {
    ctx.title("Security System "+app.getName());
    // The cast requires the context to implement ISecurityContextInternal; otherwise a
    // ClassCastException escapes, since dump does not catch it.
    var securityContext = (ISecurityContextInternal)app.getSecurityContext();
    ctx.value("Id", securityContext.getId());
    ctx.value("Identity Provider", securityContext.identityProvider().name());
    // Only counts of sessions, users and roles are recorded, not their contents.
    ctx.value("Sessions", securityContext.sessions().count());
    ctx.value("Users", securityContext.users().count());
    ctx.value("Roles", securityContext.roles().count());
  }

  private void dumpProcessModels(DumperContext ctx, IApplication app)
  {
    for (IProcessModel pm : app.getProcessModels())
    {
      ctx.title("Process Model "+app.getName()+"/"+pm.getName());
      ctx.value("Id", pm.getId());
      ctx.value("Name", pm.getName());
      ctx.value("ActivityState", pm.getActivityStateText());
      dumpPmv(ctx, app, pm);
    }
  }

  private void dumpPmv(DumperContext ctx, IApplication app, IProcessModel pm)
  {
    // Runs inside the process model loop, so the version blocks appear directly after the block of
    // the model that owns them.
    for (IProcessModelVersion pmv : pm.getProcessModelVersions())
    {
      ctx.title("Process Model Version "+app.getName()+"/"+pmv.getVersionName());
      ctx.value("Id", pmv.getId());
      ctx.value("Name", pmv.getName());
      ctx.value("Version", pmv.getVersionNumber());
      ctx.value("ActivityState", pmv.getActivityStateText());
      ctx.value("ReleaseState", pmv.getReleaseState().name());
      ctx.value("Project Directory", pmv.getProjectDirectory());
      ctx.value("Project Name", pmv.getProjectDirectory());
    }
  }
}
