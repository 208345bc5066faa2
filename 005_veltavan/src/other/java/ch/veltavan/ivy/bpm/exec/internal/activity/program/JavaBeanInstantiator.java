/*
 * Creates the Java bean configured on a program element. An empty class setting yields a
 * do-nothing ProgramExecutor. Otherwise the class is loaded and initialised through the class
 * loader of the project's Java runtime and built with its no-argument constructor. Load and
 * construction failures are written to the project's process runtime log and then rethrown to the
 * caller.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.program;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.java.JavaRuntime;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;
import ch.veltavan.ivy.process.program.activity.ProgramExecutor;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;

class JavaBeanInstantiator {

  @Inject
  private Project project;
  @Inject
  private IProcessElement processElement;

  public Object instantiateBean(JavaClass javaClass) throws ClassNotFoundException, ReflectiveOperationException {
    if (javaClass.isEmpty()) {
      // The anonymous executor overrides nothing, so callers still get a usable bean when no class
      // name is configured.
      return new ProgramExecutor() {};
    }
    try {
      JavaRuntime javaRuntime = JavaRuntime.of(project.model());
      return Class.forName(javaClass.getClassName(), true, javaRuntime.getClassLoader())
              .getDeclaredConstructor().newInstance();
    } catch (ClassNotFoundException ex) {
      // The element's raw process id is logged with the class so the element holding the bad
      // setting can be found.
      getRuntimeLog().error("Cannot load java class {0} configured in process element {1}", ex,
              javaClass, processElement.getId().getRawPid());
      throw ex;
    } catch (ReflectiveOperationException ex) {
      // ClassNotFoundException is a subtype of ReflectiveOperationException, so it has to be
      // caught in the branch above. This branch gets the other failures: a missing constructor,
      // denied access, or an exception thrown by the constructor.
      getRuntimeLog().error("Cannot create process extension {0}", ex, javaClass);
      throw ex;
    }
  }

  private Logger getRuntimeLog() {
    return project.getRuntimeLog(RuntimeLogCategory.PROCESS);
  }
}
