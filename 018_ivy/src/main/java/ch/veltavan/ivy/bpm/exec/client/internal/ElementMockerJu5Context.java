/*
 * Holds the mocking state that the process-test extension keeps in a JUnit store. It keeps a list
 * of element mockers added while BpmClient parameters are resolved; these are removed and cleared
 * after each test. It also keeps a counter so that only the first mockUiElementsOf call on an
 * instance mocks the UI elements of the deployed projects. Callers obtain the instance through
 * get, which creates it lazily under a fixed key.
 */
package ch.veltavan.ivy.bpm.exec.client.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.client.Mocker;
import ch.veltavan.ivy.bpm.engine.client.restricted.DefaultUiMocker;
import ch.veltavan.ivy.bpm.engine.client.restricted.ProcessElementMocker;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.server.internal.test.ProjectDeployerJu5Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Encapsulates the scoped mocking status of the {@link IvyProcessTestJu5Ext} which is shared
 * inside an {@link ExtensionContext} store
 */
public class ElementMockerJu5Context
{
  /**
   * The namespace is built from the ProjectDeployerJu5Context class, not from this class, and the
   * class-name key in get keeps this entry distinct within it.
   */
  private static final ExtensionContext.Namespace NAMESPACE = ExtensionContext.Namespace.create(ProjectDeployerJu5Context.class);

  /**
   * Counts calls to mockUiElementsOf, and UI mocking runs only while it is still zero.
   */
  private int nested;
  private final List<ProcessElementMocker> mockers = new ArrayList<>();

  public static ElementMockerJu5Context get(ExtensionContext context)
  {
    // The instance is created on first lookup, and JUnit also searches parent stores, so a nested
    // test class's context gets the instance of its enclosing class.
    return context.getStore(NAMESPACE).getOrComputeIfAbsent(ElementMockerJu5Context.class.getName(),
            key -> new ElementMockerJu5Context(), ElementMockerJu5Context.class);
  }

  public void registerMocker(Mocker mocker)
  {
    // The Mocker must be a ProcessElementMocker, or the cast throws ClassCastException.
    mockers.add((ProcessElementMocker) mocker);
  }

  public void removeMocks()
  {
    // Every mocker is removed and the list is then cleared, so the next test starts with no
    // registered mockers and a repeated call does nothing.
    mockers.forEach(ProcessElementMocker::remove);
    mockers.clear();
  }

  void mockUiElementsOf(List<IIvyProject> ivyProjects)
  {
    if (nested == 0)
    {
      ivyProjects.forEach(ElementMockerJu5Context::mockUiElementsOf);
    }
    nested++;
  }

  /**
   * Mocks the UI elements of the process model version of the given project.
   */
  private static void mockUiElementsOf(IIvyProject ivyProject)
  {
    var pmv = IProcessModelVersion.of(ivyProject.project());
    var bpmEngine = IBpmEngineManager.instance().getBpmEngine(pmv);
    new DefaultUiMocker(bpmEngine).mockUiElements();
  }

}
