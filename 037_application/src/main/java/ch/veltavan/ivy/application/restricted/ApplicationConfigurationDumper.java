/*
 * Writes a plain-text diagnostic report of every application in the repository to a PrintWriter.
 * For each application it prints a titled block of basic fields, then a security block, then one
 * block per process model, each followed by one block per version of that model, so the output
 * nests application, model and version. All formatting goes through the inherited dumpTitle and
 * dumpValue helpers, and a PersistencyException thrown anywhere in the walk ends the report at
 * that point without being passed on.
 */
package ch.veltavan.ivy.application.restricted;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.error.restricted.AbstractDumper;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.identity.spi.IdentityProvider;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;

import java.io.PrintWriter;
import java.util.stream.Collectors;

@SuppressWarnings("removal")
public class ApplicationConfigurationDumper extends AbstractDumper
{
  /**
   * Source of the applications listed; apps.all() is called on each dump, not once at
   * construction.
   */
  private final IApplicationRepository apps;

  public ApplicationConfigurationDumper(IApplicationRepository apps)
  {
    super("Application Configuration");
    this.apps = apps;
  }

  @Override
  public void dump(PrintWriter pw)
  {
    // Anything already written to pw stays when a PersistencyException stops the walk part-way.
    try
    {
      dumpApplications(pw);
    }
    catch(PersistencyException ex)
    {
    }
  }

  private void dumpApplications(PrintWriter pw)
  {
    for(IApplication app : apps.all())
    {
      dumpTitle(pw, "Application "+app.getName());
      dumpValue(pw, "Id", app.getId());
      dumpValue(pw, "Name", app.getName());
      dumpValue(pw, "ActivityState", app.getActivityStateText());
      dumpValue(pw, "File Directory", app.getFileDirectory());
      dumpSecurity(pw, app);
      dumpProcessModels(pw, app);
    }
  }

  private void dumpSecurity(PrintWriter pw, IApplication app)
  {
    dumpTitle(pw, "Security System "+app.getName());
    // The cast assumes the application's security context implements ISecurityContextInternal,
    // which gives access to the providers, sessions, users and roles read below.
    var securityContext = (ISecurityContextInternal) app.getSecurityContext();
    dumpValue(pw, "Id", securityContext.getId());
    // Provider names are joined with a comma and a space, so providers named a and b print as "a,
    // b", and no providers print an empty value.
    dumpValue(pw, "Identity Providers", securityContext.identityProviders()
            .stream()
            .map(IdentityProvider::name)
            .collect(Collectors.joining(", ")));
    // Only totals are printed for sessions, users and roles, not their entries.
    dumpValue(pw, "Sessions", securityContext.sessions().count());
    dumpValue(pw, "Users", securityContext.users().count());
    dumpValue(pw, "Roles", securityContext.roles().count());
  }

  private void dumpProcessModels(PrintWriter pw, IApplication app)
  {
    for(IProcessModel pm : app.getProcessModels())
    {
      dumpTitle(pw, "Process Model "+app.getName()+"/"+pm.getName());
      dumpValue(pw, "Id", pm.getId());
      dumpValue(pw, "Name", pm.getName());
      dumpValue(pw, "ActivityState", pm.getActivityStateText());
      // Versions are dumped right after their model's own fields, so each model's versions follow
      // it in the output.
      dumpPmv(pw, app, pm);
    }
  }

  private void dumpPmv(PrintWriter pw, IApplication app, IProcessModel pm)
  {
    for(IProcessModelVersion pmv : pm.getProcessModelVersions())
    {
      dumpTitle(pw, "Process Model Version "+app.getName()+"/"+pmv.getVersionName());
      dumpValue(pw, "Id", pmv.getId());
      dumpValue(pw, "Name", pmv.getName());
      dumpValue(pw, "Version", pmv.getVersionNumber());
      dumpValue(pw, "ActivityState", pmv.getActivityStateText());
      dumpValue(pw, "ReleaseState", pmv.getReleaseState().name());
      dumpValue(pw, "Project Directory", pmv.getProjectDirectory());
      dumpValue(pw, "Project Name", pmv.getProjectDirectory());
    }
  }

}
