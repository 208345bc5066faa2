/*
 * A JSF custom scope map shared across process model versions. put stores a bean in the scope of
 * the version that declared the bean's class. get looks first in its own objects and then in the
 * scopes of every version this one requires, and subclasses supply the scope instance for a given
 * version. The stored objects are dropped as a whole when a value from a different class loader is
 * put, or when a value on a deprecated class loader is read. notifyCreate and notifyDestroy
 * publish the JSF scope lifecycle events under the scope name.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.scope;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.application.loader.ClassLoaderService;
import ch.veltavan.ivy.application.restricted.ProcessModelVersionMapper;
import ch.veltavan.ivy.security.exec.Sudo;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.faces.context.FacesContext;
import javax.faces.event.PostConstructCustomScopeEvent;
import javax.faces.event.PreDestroyCustomScopeEvent;
import javax.faces.event.ScopeContext;

public abstract class IvyScope implements Map<String, Object> {

  private boolean notifyCreateSent = false;
  private final String scopeName;
  /**
   * Held weakly, so the scope does not keep its version reachable. Once the reference is cleared,
   * put routes every bean to getScopeForPmv and get searches only the local objects.
   */
  private final Reference<IProcessModelVersion> pmvReference;
  private final Map<String, Object> scopeObjects = new ConcurrentHashMap<>();
  /**
   * Class loader of the last stored value, compared by identity.
   */
  private ClassLoader latestUsedClassLoader;

  public IvyScope(String scopeName, IProcessModelVersion relatedPmv) {
    this.pmvReference = new WeakReference<>(relatedPmv);
    this.scopeName = scopeName;
  }

  @Override
  public Object put(String key, Object value) {
    // A null value, or one whose class has no known version, throws IllegalArgumentException. A
    // null scope from getScopeForPmv turns the put into a no-op that returns null.
    var beanScope = getBeanScope(value);
    if (beanScope == null) {
      // cannot be stored
      return null;
    }
    return beanScope.putLocal(key, value);
  }

  private IvyScope getBeanScope(Object value) {
    IProcessModelVersion mBeanPmv = getDeclaringPmv(value);
    // A bean whose class belongs to a required version is stored in that version's scope, where
    // this scope's get still finds it through the required-scope search.
    if (mBeanPmv.equals(pmvReference.get())) {
      return this;
    }

    return getScopeForPmv(mBeanPmv);
  }

  /**
   * Tries to obtain the {@link IProcessModelVersion} of the bean if it has been declared in from
   * within a project.
   *
   * @return pmv of the bean
   * @throws IllegalArgumentException if the bean is null or its project is not known
   */
  private IProcessModelVersion getDeclaringPmv(Object bean) {
    IProcessModelVersion pmv = bean != null
            ? ProcessModelVersionMapper.from(bean.getClass())
            : null;
    if (pmv == null) {
      throw new IllegalArgumentException("This scope can only store project managed beans");
    }
    return pmv;
  }

  protected abstract IvyScope getScopeForPmv(IProcessModelVersion mBeanPmv);

  private Object putLocal(String key, Object value) {
    // A value from a different class loader empties the whole map first, e.g. the first bean put
    // after a project reload evicts every old bean.
    clearScopeIfClassLoaderHasChanged(value);
    return scopeObjects.put(key, value);
  }

  private void clearScopeIfClassLoaderHasChanged(Object value) {
    if (value == null) {
      return;
    }

    var classLoader = value.getClass().getClassLoader();
    if (classLoader != latestUsedClassLoader) {
      // clear objects
      scopeObjects.clear();
      latestUsedClassLoader = classLoader;
    }
  }

  @Override
  public Object get(Object key) {
    // Check if bean is in the current scope
    var mBean = getLocal(key);
    if (mBean != null) {
      return mBean;
    }

    // Check all scopes of all required processModelVersions
    var requiredBeanScopes = getAllRequiredBeanScopes();
    // Scopes are searched in the order of the related versions, the LinkedHashSet dropping
    // repeated scope instances, and the first non-null hit wins.
    for (var requiredScope : requiredBeanScopes) {
      mBean = requiredScope.getLocal(key);
      if (mBean != null) {
        return mBean;
      }
    }

    return null;
  }

  private Object getLocal(Object key) {
    var value = scopeObjects.get(key);
    // A value on a deprecated class loader empties the whole map and is reported as a miss.
    if (ClassLoaderService.hasDeprecatedClassLoader(value)) {
      scopeObjects.clear();
      return null;
    }
    return scopeObjects.get(key);
  }

  private Set<IvyScope> getAllRequiredBeanScopes() {
    var scopes = new LinkedHashSet<IvyScope>();
    var pmv = pmvReference.get();
    if (pmv != null) {
      var requiredPmvs = getAllRelatedPmvsAsSystem(pmv);
      for (var requiredPmv : requiredPmvs) {
        scopes.add(getScopeForPmv(requiredPmv));
      }
    }
    return scopes;
  }

  private List<IProcessModelVersion> getAllRelatedPmvsAsSystem(IProcessModelVersion pmv) {
    return Sudo.get(() -> pmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED));
  }

  public synchronized void notifyCreate(final FacesContext ctx) {
    // The create event is published once per instance, and synchronization stops two concurrent
    // calls from both publishing. notifyDestroy has no such guard and publishes on every call.
    if (notifyCreateSent) {
      return;
    }
    var context = new ScopeContext(scopeName, this);
    ctx.getApplication().publishEvent(ctx, PostConstructCustomScopeEvent.class, context);
    notifyCreateSent = true;
  }

  public void notifyDestroy(final FacesContext ctx) {
    var scopeContext = new ScopeContext(scopeName, this);
    ctx.getApplication().publishEvent(ctx, PreDestroyCustomScopeEvent.class, scopeContext);
  }

  @Override
  public int size() {
    return scopeObjects.size();
  }

  @Override
  public boolean isEmpty() {
    return scopeObjects.isEmpty();
  }

  @Override
  public boolean containsKey(Object key) {
    // The remaining Map methods act on this instance's own objects only. Unlike get they do not
    // search required scopes, and unlike put they neither route by version nor check class
    // loaders, so containsKey can be false while get returns a bean.
    return scopeObjects.containsKey(key);
  }

  @Override
  public boolean containsValue(Object value) {
    return scopeObjects.containsValue(value);
  }

  @Override
  public Object remove(Object key) {
    return scopeObjects.remove(key);
  }

  @Override
  public void putAll(Map<? extends String, ? extends Object> m) {
    scopeObjects.putAll(m);
  }

  @Override
  public void clear() {
    scopeObjects.clear();
  }

  @Override
  public Set<String> keySet() {
    return scopeObjects.keySet();
  }

  @Override
  public Collection<Object> values() {
    return scopeObjects.values();
  }

  @Override
  public Set<Map.Entry<String, Object>> entrySet() {
    return scopeObjects.entrySet();
  }
}
