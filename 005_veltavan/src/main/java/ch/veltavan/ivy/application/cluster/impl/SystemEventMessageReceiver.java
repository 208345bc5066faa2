/*
 * Handles a SystemEventClusterMessage on the receiving node: it finds the application by id, picks
 * a classloader for the parameter, rebuilds the event, and passes it only to local listeners
 * through sendInternal, so the event is not sent on to other nodes again.
 */
package ch.veltavan.ivy.application.cluster.impl;

import ch.veltavan.ivy.application.app.ApplicationRepository;
import ch.veltavan.ivy.application.classloader.ProjectClassLoader;
import ch.veltavan.ivy.application.project.ProjectRepository;
import ch.veltavan.ivy.cluster.restricted.ClusterMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterResponse;
import ch.veltavan.ivy.cluster.restricted.IClusterChannelMessageReceiver;
import ch.veltavan.util.IvyRuntimeException;

public class SystemEventMessageReceiver implements IClusterChannelMessageReceiver
{
  private final ProjectRepository projects;
  private final ClassLoader myClassLoader = SystemEventMessageReceiver.class.getClassLoader();

  public SystemEventMessageReceiver(ProjectRepository projects)
  {
    this.projects = projects;
  }

  @Override
  public ClusterResponse receive(ClusterMessage message, ClusterMessageContext ctx)
  {
    var msg = (SystemEventClusterMessage) message;
    // An unknown app id fails with IvyRuntimeException instead of dropping the message silently.
    var app = ApplicationRepository.instance().findById(msg.appId())
            .orElseThrow(() -> new IvyRuntimeException("Missing app with id " + msg.appId()));
    var classLoader = toClassLoader(msg);
    ((AppSystemEventDispatcher) app.systemEventDispatcher())
            .sendInternal(msg.systemEvent(classLoader));
    // No response is returned to the sender.
    return null;
  }

  private ClassLoader toClassLoader(SystemEventClusterMessage msg)
  {
    var projectId = msg.projectId();
    if (projectId != null)
    {
      var project = projects.findById(projectId);
      if (project != null)
      {
        return ProjectClassLoader.of(project);
      }
    }
    // Used when no project id was sent or no project matches it: the loader of this class itself.
    return myClassLoader;
  }
}
