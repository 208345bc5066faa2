/*
 * Handles system event messages from other cluster nodes by looking up the target application and
 * sending the event again inside it. The event parameter is deserialized with the class loader of
 * the message's process model version when that version exists here, and with this class's own
 * loader otherwise.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.internal.app.Application;
import ch.veltavan.ivy.application.loader.PmvClassLoader;
import ch.veltavan.ivy.cluster.restricted.ClusterMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterResponse;
import ch.veltavan.ivy.cluster.restricted.IClusterChannelMessageReceiver;
import ch.veltavan.util.IvyRuntimeException;

public final class SystemEventMessageReceiver implements IClusterChannelMessageReceiver
{

  private final ApplicationConfigurationManager appConfigManager;
  private final ClassLoader myClassLoader = SystemEventMessageReceiver.class.getClassLoader();

  public SystemEventMessageReceiver(ApplicationConfigurationManager appConfigManager)
  {
    this.appConfigManager = appConfigManager;
  }

  public ClusterResponse receive(ClusterMessage message, ClusterMessageContext ctx)
  {
    // The cast needs this receiver to get only system event messages; any other type raises
    // ClassCastException.
    var msg =  (SystemEventClusterMessage)message;
    // An unknown application id fails the call with IvyRuntimeException rather than dropping the
    // event.
    var app = (Application)IApplicationRepository.instance().findById(msg.appId())
            .orElseThrow(() -> new IvyRuntimeException("Missing app with id "+msg.appId()));
    ClassLoader classLoader = toClassLoader(msg);
    app.sendSystemEventInternal(msg.systemEvent(classLoader));
    // No response is sent back to the sender.
    return null;
  }

  /**
   * Returns the classloader of the message's pmv to deserialize a system event object,
   * or the own classloader if there is no such pmv
   * @param msg received system event message
   */
  private ClassLoader toClassLoader(SystemEventClusterMessage msg)
  {
    Long pmvId = msg.pmvId();
    // Falls back to the own loader both when the message carries no version id and when the id is
    // unknown here.
    if (pmvId != null)
    {
      var pmv = appConfigManager.getProcessModelVersion(pmvId);
      if (pmv != null)
      {
        return PmvClassLoader.of(pmv);
      }
    }
    return myClassLoader;
  }

}
