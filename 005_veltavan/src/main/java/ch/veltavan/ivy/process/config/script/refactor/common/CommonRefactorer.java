/*
 * Dispatches script refactoring for one element configurator to every matching specialised
 * refactorer. The static refactor entry point walks a fixed registry. Each entry checks whether
 * the configurator implements its configurable interface; if it does, the entry builds a
 * refactorer from the cast configurator and the shared visitor and runs it at once. Subclasses
 * receive the converted configurator and the visitor through the constructor, and implement
 * refactor() to push their element's values through the visitor.
 */
package ch.veltavan.ivy.process.config.script.refactor.common;

import ch.veltavan.ivy.process.config.activity.call.ProcessCallConfigurator;
import ch.veltavan.ivy.process.config.activity.call.dialog.CallConfigurator;
import ch.veltavan.ivy.process.config.activity.call.ws.CachableConfigurator;
import ch.veltavan.ivy.process.config.activity.pi.TechnicalTimeoutConfigurator;
import ch.veltavan.ivy.process.config.element.AbstractElementHolder;
import ch.veltavan.ivy.process.config.element.ElementConfigurator;
import ch.veltavan.ivy.process.config.element.casemodifier.CaseModifierConfigurator;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputConfigurator;
import ch.veltavan.ivy.process.config.event.intermediate.EventExpiryConfigurator;
import ch.veltavan.ivy.process.config.event.intermediate.EventIdConfigurator;
import ch.veltavan.ivy.process.config.event.start.InputParamConfigurator;
import ch.veltavan.ivy.process.config.event.start.ResultConfigurator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierConfigurator;
import ch.veltavan.ivy.process.config.script.refactor.ScriptRefactorVisitor;

import java.util.List;
import java.util.function.BiFunction;

public abstract class CommonRefactorer<C extends AbstractElementHolder<?>> {

  /**
   * Registry order is run order, so a configurator implementing several configurable interfaces is
   * handled by each matching refactorer in turn. For example, one that is both
   * ConfigurableProcessCall and ConfigurableCall goes through ProcessCallRefactorer and then
   * CallRefactorer. A new configurable type takes effect only once it is added here.
   */
  private static final List<Refactorer<?>> COMMON_REFACTORINGS = List.of(
      new Refactorer<>(ScriptableOutputConfigurator.ConfigurableScriptOutput.class, ScriptOutputRefactorer::new),
      new Refactorer<>(InputParamConfigurator.ConfigurableInputParams.class, InputParamsRefactorer::new),
      new Refactorer<>(ResultConfigurator.ConfigurableResult.class, ResultRefactorer::new),
      new Refactorer<>(ProcessCallConfigurator.ConfigurableProcessCall.class, ProcessCallRefactorer::new),
      new Refactorer<>(CallConfigurator.ConfigurableCall.class, CallRefactorer::new),
      new Refactorer<>(CachableConfigurator.ConfigurableCache.class, CacheRefactorer::new),
      new Refactorer<>(CaseModifierConfigurator.ConfigurableCaseModifier.class, CaseRefactorer::new),
      new Refactorer<>(TaskModifierConfigurator.ConfigurableTaskModifier.class, TaskRefactorer::new),
      new Refactorer<>(TechnicalTimeoutConfigurator.ConfigurableTechnicalTimeout.class, TechnicalTimeoutRefactorer::new),
      new Refactorer<>(EventIdConfigurator.ConfigurableEventId.class, EventIdRefactorer::new),
      new Refactorer<>(EventExpiryConfigurator.ConfigurableEventExpiry.class, EventExpiryRefactorer::new)
    );
 
  protected final C configurator;
  protected final ScriptRefactorVisitor visitor;

  protected CommonRefactorer(C configurator, ScriptRefactorVisitor visitor) {
    this.configurator = configurator;
    this.visitor = visitor;
  }

  /**
   * Package-private, so only refactorers in this package can implement it. It is called from
   * Refactorer.refactor straight after construction.
   */
  abstract void refactor();

  public static void refactor(ElementConfigurator<?> configurator, ScriptRefactorVisitor visitor) {
    COMMON_REFACTORINGS.forEach(refactorer -> refactorer.refactor(configurator, visitor));
  }

  /** Applies its refactorer only to configurators implementing the given configurable type. */
  private static final class Refactorer<T> {
    private final Class<T> configurable;
    private final Constructor<T> constructor;

    private Refactorer(Class<T> configurable, Constructor<T> constructor) {
      this.configurable = configurable;
      this.constructor = constructor;
    }

    private void refactor(Object configurator, ScriptRefactorVisitor visitor) {
      // Matches on the runtime class, so any implementor or subclass of the configurable type
      // qualifies. A null configurator throws a NullPointerException here.
      if (configurable.isAssignableFrom(configurator.getClass())) {
        var refactorer = constructor.apply(configurable.cast(configurator), visitor);
        refactorer.refactor();
      }
    }
  }

  /**
   * Gives the constructor references in the registry a named type that takes the configurable type
   * T and the visitor and yields any CommonRefactorer.
   */
  private static interface Constructor<T> extends BiFunction<T, ScriptRefactorVisitor, CommonRefactorer<?>>{
  }
}
