/*
 * Decides which web IDE REST resource classes get registered for a security context. The system
 * context gets an empty immutable set. Any other context gets a fresh set built from two
 * independent checks on its name, so both groups can apply together. Workspace and current-user
 * resources are added only for the context named "default", and only when the engine runs in demo
 * mode or the name passes the designer/dev-mode check. The project, process, form, data class,
 * dependency and configuration resources are added whenever that check passes.
 */
package ch.veltavan.ivy.web.ide.rest;

import ch.veltavan.ivy.engine.rest.service.Context;
import ch.veltavan.ivy.engine.rest.service.RestResourcesProvider;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.web.ide.rest.configuration.ConfigurationListResource;
import ch.veltavan.ivy.web.ide.rest.configuration.ConfigurationResource;
import ch.veltavan.ivy.web.ide.rest.dataclass.DataClassListResource;
import ch.veltavan.ivy.web.ide.rest.dataclass.DataClassResource;
import ch.veltavan.ivy.web.ide.rest.hd.FormListResource;
import ch.veltavan.ivy.web.ide.rest.hd.FormResource;
import ch.veltavan.ivy.web.ide.rest.hd.HtmlDialogResource;
import ch.veltavan.ivy.web.ide.rest.process.ProcessImportBpmnResource;
import ch.veltavan.ivy.web.ide.rest.process.ProcessListResource;
import ch.veltavan.ivy.web.ide.rest.process.ProcessResource;
import ch.veltavan.ivy.web.ide.rest.project.ProjectListResource;
import ch.veltavan.ivy.web.ide.rest.project.ProjectResource;
import ch.veltavan.ivy.web.ide.rest.project.dependency.DependencyListResource;
import ch.veltavan.ivy.web.ide.rest.project.dependency.DependencyResource;
import ch.veltavan.ivy.web.ide.rest.user.MeResource;
import ch.veltavan.ivy.web.ide.rest.workspace.WorkspaceListResource;
import ch.veltavan.ivy.web.ide.rest.workspace.WorkspaceResource;

import java.util.HashSet;
import java.util.Set;

public class WebIdeRestResourcesProvider implements RestResourcesProvider
{
  @Override
  public Set<Class<?>> securityContext(Context ctx)
  {
    if (ctx.isSystemContext())
    {
      return Set.of();
    }
    var securityContextName = ctx.name();
    // Only the exact, case-sensitive name "default" qualifies for the workspace group.
    var defaultCtx = "default".equals(securityContextName);
    var designerOrDevMode = ISecurityContextInternal.isDesignerOrDevMode(securityContextName);
    // The set is mutable because both groups may be added. A default context in designer or dev
    // mode ends up with all 17 classes.
    var resources = new HashSet<Class<?>>();
    // For example, "default" in demo mode but not in designer or dev mode gets just the three
    // workspace and user classes.
    if (defaultCtx && (EngineMode.is(EngineMode.DEMO) || designerOrDevMode))
    {
      resources.addAll(Set.of(WorkspaceResource.class, WorkspaceListResource.class, MeResource.class));
    }
    // This check ignores the context name's default status. A designer-mode context with another
    // name gets the 14 classes below but no workspace classes.
    if (designerOrDevMode)
    {
      resources.addAll(Set.of(
              ProjectResource.class,
              ProcessResource.class, ProcessListResource.class, ProcessImportBpmnResource.class,
              HtmlDialogResource.class,
              FormListResource.class, FormResource.class,
              ProjectListResource.class,
              DataClassListResource.class, DataClassResource.class,
              DependencyListResource.class, DependencyResource.class,
              ConfigurationListResource.class, ConfigurationResource.class
      ));
    }
    return resources;
  }
}
