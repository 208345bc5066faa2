package ch.veltavan.ivy.webservice.exec.cxf.feature.policy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.cxf.Bus;
import org.apache.cxf.ws.policy.PolicyInterceptorProvider;
import org.apache.cxf.ws.policy.PolicyInterceptorProviderRegistry;
import org.apache.cxf.ws.policy.PolicyInterceptorProviderRegistryImpl;

/**
 * Allows to add individual {@link PolicyInterceptorProvider} into the 
 * current {@link Bus}.
 * The policies will only be applied to the current thread.
 */
public class ThreadLocalPolicyInterceptorProviderRegistry 
extends PolicyInterceptorProviderRegistryImpl
{
  /**
   * Each thread gets its own map, created on first access. The shared providers of the superclass
   * are not affected.
   */
  private final ThreadLocal<Map<QName, Set<PolicyInterceptorProvider>>> providers 
    = ThreadLocal.withInitial(HashMap::new);
  
  /**
   * Installs a {@link ThreadLocalPolicyInterceptorProviderRegistry}
   * on the given {@link Bus}.<br>
   * @param bus the shared bus to adapt
   * @return the installed registry to apply policies
   */
  public static ThreadLocalPolicyInterceptorProviderRegistry install(Bus bus)
  {
    // Installation is idempotent: an already installed instance is returned instead of being
    // replaced.
    PolicyInterceptorProviderRegistry installed = bus.getExtension(PolicyInterceptorProviderRegistry.class);
    if (!(installed instanceof ThreadLocalPolicyInterceptorProviderRegistry))
    {
      installed = new ThreadLocalPolicyInterceptorProviderRegistry(bus);
      bus.setExtension(installed, PolicyInterceptorProviderRegistry.class);
    }
    return (ThreadLocalPolicyInterceptorProviderRegistry) installed;
  }
  
  /**
   * Private, so instances only come from install and are always registered on a bus.
   */
  private ThreadLocalPolicyInterceptorProviderRegistry(Bus bus)
  {
    super(bus);
  }
  
  /**
   * Add the {@link PolicyInterceptorProvider} for the given {@link QName policy}
   * to the current {@link Thread}.
   * @param interceptor to apply in the current {@link Thread}
   */
  public void registerLocal(PolicyInterceptorProvider interceptor)
  {
    // This is the current thread's own map, so additions accumulate across calls until clearLocal.
    Map<QName, Set<PolicyInterceptorProvider>> copy = this.providers.get();
    for(QName name : interceptor.getAssertionTypes())
    {
      Set<PolicyInterceptorProvider> interceptors = copy.get(name);
      if (interceptors == null)
      {
        interceptors = new HashSet<>();
        copy.put(name, interceptors);
      }
      interceptors.add(interceptor);
    }
    this.providers.set(copy);
  }

  /**
   * Removes any thread local {@link PolicyInterceptorProvider}s.
   */
  public void clearLocal()
  {
    providers.set(new HashMap<>());
  }
  
  /**
   * Thread-local providers are added before the shared ones. A new set is returned on each call,
   * so callers never modify either source.
   */
  @Override
  public Set<PolicyInterceptorProvider> get(QName qn)
  {
    Set<PolicyInterceptorProvider> merged = new HashSet<>();
    Set<PolicyInterceptorProvider> threadLocals = this.providers.get().get(qn);
    if (threadLocals != null)
    {
      merged.addAll(threadLocals);
    }
    merged.addAll(super.get(qn));
    return merged;
  }

}
