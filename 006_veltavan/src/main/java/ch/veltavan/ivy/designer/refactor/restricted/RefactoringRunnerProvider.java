package ch.veltavan.ivy.designer.refactor.restricted;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.jface.viewers.ISelection;

/**
 * Singleton, which represents the entry point to register custom refactoring runners for certain refactoring operations ({@link RefactoringOperation}) on an
 * object {@link ISelection}.
 *
 */
public final class RefactoringRunnerProvider {

  private static final RefactoringRunnerProvider INSTANCE = new RefactoringRunnerProvider();
  /**
   * Runners for each operation, in registration order. Access is not synchronized.
   */
  private final Map<RefactoringOperation, List<IRefactoringRunner>> registeredRunners = new HashMap<>();

  private RefactoringRunnerProvider() {
  }

  /**
   * Singleton instance of the {@link RefactoringRunnerProvider provider}.
   *
   * @return the {@link RefactoringRunnerProvider} instance
   */
  public static RefactoringRunnerProvider getInstance() {
    return INSTANCE;
  }

  /**
   * Wrapper to register refactoring operations with their runners. Check{@link #registerRefactoringRunner(RefactoringOperation, IRefactoringRunner)
   * here} for further details.
   *
   * @param refactoringRunners map of {@link RefactoringOperation operations} with runners
   */
  public static void registerRefactoringRunners(Map<RefactoringOperation, IRefactoringRunner> refactoringRunners) {
    // The map holds one runner for each operation, so this registers at most one runner per
    // operation.
    refactoringRunners.entrySet().stream()
        .forEach(entrySet -> getInstance().registerRefactoringRunner(entrySet.getKey(), entrySet.getValue()));
  }

  /**
   * Wrapper to unregister refactoring operations with their runners. Check{@link #registerRefactoringRunner(RefactoringOperation, IRefactoringRunner)
   * here} for further details.
   *
   * @param refactoringRunners map of {@link RefactoringOperation operations} with runners
   */
  public static void unregisterRefactoringRunners(Map<RefactoringOperation, IRefactoringRunner> refactoringRunners) {
    refactoringRunners.entrySet().stream()
        .forEach(entrySet -> getInstance().unregisterRefactoringRunner(entrySet.getKey(), entrySet.getValue()));
  }

  /**
   * Registers a certain {@link IRefactoringRunner refactoring runner} for a certain {@link RefactoringOperation operation}. Runners will be registered in order
   * of their appearance and cannot overwritten for the same operation. Register the {@link IRefactoringRunner runner} oncem, it will be taken into
   * account, if it {@link IRefactoringRunner#canRefactor(RefactoringOperation, ISelection) can refactor} the operation.
   * {@link #getRefactoringRunner(RefactoringOperation, ISelection)} will return the runner with the highest priority, which can handle the {@link RefactoringOperation} with the design time {@link ISelection selection}.
   *
   * @param operation of the refactoring to run
   * @param runner that will handle the refactoring operation
   */
  public void registerRefactoringRunner(RefactoringOperation operation, IRefactoringRunner runner) {
    List<IRefactoringRunner> runners = registeredRunners.get(operation);
    if (runners == null) {
      runners = new ArrayList<>();
      registeredRunners.put(operation, runners);
    }
    // No duplicate check: registering the same runner twice adds it twice, and one unregister
    // removes only one of the entries.
    runners.add(runner);
  }

  /**
   * Unregisters a certain {@link IRefactoringRunner refactoring runner} for a certain {@link RefactoringOperation operation}. Unregistering an unregistered
   * operation will no have effect.
   *
   * @param operation of the refactoring to run
   * @param runner that will handle the refactoring operation
   */
  public void unregisterRefactoringRunner(RefactoringOperation operation, IRefactoringRunner runner) {
    // For an operation that was never registered, removing from the empty default list does
    // nothing and does not throw. A list emptied this way stays in the map.
    List<IRefactoringRunner> runners = registeredRunners.getOrDefault(operation, Collections.emptyList());
    runners.remove(runner);
  }

  /**
   * Fetches the runner with the highest priority, which can handle a {@link RefactoringOperation} with a given {@link ISelection selection}.
   *
   * @param operation of the refactoring to run
   * @param selection for the refactoring operation
   * @return the registered runner for the operation or an empty {@link Optional} if no registered runner can handle the refactoring operation
   */
  public Optional<IRefactoringRunner> getRefactoringRunner(RefactoringOperation operation, ISelection selection) {
    List<IRefactoringRunner> runners = registeredRunners.getOrDefault(operation, Collections.emptyList());
    // Highest priority first. The sort is stable, so runners with equal priority keep their
    // registration order. canRefactor is called only until the first runner accepts.
    return runners.stream()
            .sorted(Comparator.comparing(IRefactoringRunner::priority)
            .reversed())
            .filter(runner -> runner.canRefactor(operation, selection))
            .findFirst();
  }
}
