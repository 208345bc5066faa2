/*
 * Produces a default-configured instance of a node's type by adding a new element of that type to
 * a throwaway in-memory process. The one-argument form caches the result per concrete class, so
 * repeated lookups return the same instance. The two-argument form builds a fresh default on every
 * call and lets the caller adjust it before it is returned.
 */
package ch.veltavan.ivy.process.io.acl;

import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.model.memory.MemoryProcessFactory;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessElementFactory;
import ch.veltavan.ivy.process.model.element.ThirdPartyElement;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.util.GuidUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

public class DefaultNodeService {
  /**
   * Keyed by runtime class; the map allows concurrent callers, and each cached instance is shared
   * by every caller that asks for that class.
   */
  private static final Map<Class<? extends NodeElement>, NodeElement> CACHE = new ConcurrentHashMap<>();

  public static NodeElement defaultOf(NodeElement node) {
    // Only the first node of a class builds the cached default; for third-party elements the
    // implementation class also comes from that first node.
    return CACHE.computeIfAbsent(node.getClass(), type -> defaultOf(node, null));
  }

  /**
   * compute a {@link NodeElement} default of the node's type in a temporary process
   *
   * @param configModifier applied to the new default, may be null
   */
  public static NodeElement defaultOf(NodeElement node, Consumer<NodeElement> configModifier) {
    var env = MemoryProcessFactory.MemoryProcessEnvironment.create()
        .guid("DEF" + GuidUtil.generateID())
        .toEnvironment();
    var proc = ProcessZ.createFromEnv(env);
    // Carries the result out of the lambda, which can only capture effectively final locals.
    var defaultElement = new AtomicReference<NodeElement>();
    MemoryProcessFactory.runInEnvironment(proc, env, () -> {
      var def = addDefault(node, proc);
      if (configModifier != null) {
        configModifier.accept(def);
      }
      defaultElement.set(def);
    });
    return defaultElement.get();
  }

  private static NodeElement addDefault(NodeElement node, ch.veltavan.ivy.process.model.Process proc) {
    var type = ProcessElementFactory.getTypeFor(node);
    // Third-party types also need the implementation class name, and boundary events are added
    // with null as the second argument.
    if (ThirdPartyElement.class.isAssignableFrom(type)) {
      String impl = node.getLegacyAPI().getZClass().getName();
      return proc.add().thirdPartyElement(type.asSubclass(ThirdPartyElement.class), impl);
    } else if (BoundaryEvent.class.isAssignableFrom(type)) {
      return proc.add().boundaryEvent(type.asSubclass(BoundaryEvent.class), null);
    }
    return proc.add().element(type.asSubclass(NodeElement.class));
  }
}
