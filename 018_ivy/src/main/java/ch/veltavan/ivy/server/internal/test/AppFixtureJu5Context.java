/*
 * Keeps a stack of app fixtures in the JUnit store of an extension context, created lazily the
 * first time get is called for that context. Each push adds a fresh fixture for an application, a
 * pop removes the newest fixture and rolls back its changes, and getFixture returns the newest
 * fixture. Popping or reading an empty stack throws IllegalStateException.
 */
package ch.veltavan.ivy.server.internal.test;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.environment.AppFixture;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * <p>Is in scope between <em>"@BeforeEach"</em> and <em>"@AfterEach"</em> phases of an JUnit5 test.</p>
 */
public class AppFixtureJu5Context {

  /**
   * The namespace keeps this store entry apart from those of other extensions.
   */
  private static final ExtensionContext.Namespace NAMESPACE = ExtensionContext.Namespace.create(AppFixtureJu5Context.class);

  private final List<AppFixtureImpl> fixtures;

  private AppFixtureJu5Context() {
    fixtures = new ArrayList<>();
  }

  public static AppFixtureJu5Context get(ExtensionContext context) {
    // Returns the same instance for each later get on this store.
    return context.getStore(NAMESPACE).getOrComputeIfAbsent(
            AppFixtureJu5Context.class.getName(),
            key -> new AppFixtureJu5Context(),
            AppFixtureJu5Context.class);
  }

  void createAndPushFixture(IApplication application) {
    fixtures.add(new AppFixtureImpl(application));
  }

  void popAndRollbackFixture() {
    if (fixtures.isEmpty()) {
      throw new IllegalStateException("No fixture available to pop and rollback");
    }

    // Removes the last element, the fixture pushed most recently.
    AppFixtureImpl fixture = fixtures.remove(fixtures.size()-1);
    fixture.rollback();
  }

  public AppFixture getFixture() {
    if (fixtures.isEmpty()) {
      throw new IllegalStateException("No fixture available");
    }

    return fixtures.get(fixtures.size()-1);
  }

}
