/*
 * Persists test input mappings for one web service operation in the project's Eclipse preferences.
 * The factory builds the key from the configuration id and the operation name joined by a dot, and
 * resolves the Eclipse project that the configurator belongs to. The constructor gets the
 * project-scoped preference node from the persistency service. loadFromPrefs turns the stored text
 * back into Mappings or returns the caller's default. storeToPrefs writes the text and flushes it
 * at once.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.ws.call.test;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.persistence.IResourcePersistencyService;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.config.activity.call.ws.WebServiceCallConfigurator;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.project.IIvyProject;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Stores test data for a Web Service configuration locally on the context of the project.
 */
public class WsClientTestData
{
  private static final Logger LOGGER = Logger.getLogger(WsClientTestData.class);

  private final IEclipsePreferences processUiPrefs;
  private final String key;

  public static WsClientTestData create(WebServiceCallConfigurator configurator)
  {
    // A config id "cfg1" and operation "getUser" give the key "cfg1.getUser", so each operation of
    // a configuration keeps its own entry.
    var key = configurator.getConfigId()+"."+configurator.getOperationName();
    return new WsClientTestData(IIvyProject.of(IProcessModelVersion.of(configurator.project)).getProject(), key);
  }

  public WsClientTestData(IProject project, String key)
  {
    var fileService = DiCore.getGlobalInjector().getInstance(IResourcePersistencyService.class);
    IScopeContext scope = fileService.getProjectPreferenceScopeContext(project);
    processUiPrefs = scope.getNode("ch.veltavan.ivy.designer.process.ui.test.data");
    this.key = key;
  }

  public Mappings loadFromPrefs(Mappings defaultIfNotPersistent)
  {
    // The null default tells a missing key apart from a stored value; only a missing key yields
    // the caller's default.
    String value = processUiPrefs.get(key, null);
    if (value == null)
    {
      return defaultIfNotPersistent;
    }
    Mappings mappings = MappingsConverter.fromActionTableScript(value);
    return mappings;
  }

  public void storeToPrefs(Mappings mappings)
  {
    String value = MappingsConverter.toAspect(mappings);
    processUiPrefs.put(key, value);
    // Flushing after every put writes the value to the backing store at once, not at some later
    // save.
    syncFileLayer();
  }

  private void syncFileLayer()
  {
    try
    {
      processUiPrefs.flush();
    }
    catch (BackingStoreException ex)
    {
      // A flush failure is logged and not rethrown, so storeToPrefs still returns normally.
      LOGGER.error("Failed to access persistent Test Data", ex);
    }
  }

}
