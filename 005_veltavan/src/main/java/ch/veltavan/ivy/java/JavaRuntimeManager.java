package ch.veltavan.ivy.java;

import ch.veltavan.di.DI;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.java.internal.AppClassLoader;
import ch.veltavan.ivy.java.internal.JavaRuntimeManagerImpl;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

import com.google.inject.ImplementedBy;

/**
 * Manages the Java runtimes of projects and applications.
 */
@ImplementedBy(JavaRuntimeManagerImpl.class)
public interface JavaRuntimeManager extends IManager {

  /**
   * get the script engine that is initialized for this project.
   * @return the script engine.
   */
  IIvyScriptEngine getOrCreateIvyScriptEngine(ProjectModel project);


  /**
   * Access to the {@link AppClassLoader}.
   * @param app of the class loader
   * @return the dynamic application class loader
   */
  AppClassLoader appClassLoader(Application app);

  /**
   * @return the JavaRuntimeManager instance
   */
  public static JavaRuntimeManager instance()
  {
    // Looked up through DI on every call. Without another binding, @ImplementedBy makes Guice use
    // JavaRuntimeManagerImpl.
    return DI.get(JavaRuntimeManager.class);
  }

}
