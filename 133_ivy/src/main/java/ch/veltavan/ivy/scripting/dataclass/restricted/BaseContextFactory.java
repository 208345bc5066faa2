/*
 * Supplies one lazily built scripting context per process model version, with application,
 * processModel and processModelVersion declared and bound to that version's objects. get fetches
 * the ContextCreator held in the version's scope, which builds the context on the first request
 * and returns the same instance afterwards.
 */
package ch.veltavan.ivy.scripting.dataclass.restricted;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.di.ProcessModelVersionScopeUtil;
import ch.veltavan.ivy.scripting.dataclass.mapper.IvyScriptClassRepositoryMapper;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import jakarta.inject.Singleton;

/**
 * A common location to setup scripting base context instances
 */
public class BaseContextFactory {
	
  /**
   * Synchronized on the class, so the unguarded null check and assignment in getOrCreate run one
   * thread at a time.
   */
  public static synchronized IIvyScriptContext get(IProcessModelVersion pmv) {
    var ctxtCreator = ProcessModelVersionScopeUtil.getScopedObject(pmv, ContextCreator.class);
    return ctxtCreator.getOrCreate(pmv);
  }
  
  @Singleton
  private static class ContextCreator {
    
    private IIvyScriptContext context;
    
    public IIvyScriptContext getOrCreate(IProcessModelVersion pmv) {
      if (context == null) {
        // The repository is used only while creating; a cached context is returned without
        // touching it.
        var repo = IvyScriptClassRepositoryMapper.from(pmv.project());
        context = create(pmv, repo.getThreadLocalClassRepository());
      }
      return context;
    }
    
    private static IIvyScriptContext create(IProcessModelVersion pmv, IIvyScriptClassRepository repo) {
      try {
        var ctxt = IvyScriptContextFactory.createIvyScriptContext();
        ctxt.declareVariable("application", repo.getIvyClassForType(IApplication.class));
        ctxt.setObject("application", pmv.getApplication());
        ctxt.declareVariable("processModel", repo.getIvyClassForType(IProcessModel.class));
        ctxt.setObject("processModel", pmv.getProcessModel());
        ctxt.declareVariable("processModelVersion", repo.getIvyClassForType(IProcessModelVersion.class));
        ctxt.setObject("processModelVersion", pmv);
        return ctxt;
      } catch (IvyScriptException ex) {
        throw new RuntimeException("Failed to setup scripting context for "+pmv, ex);
      }
    }
  }
  
}
