/*
 * Checks the cache settings of the element behind a CachableConfigurator and adds one error
 * message per problem to the validation context's result. validate runs the group checks, then the
 * entry checks. Each check reads the current CacheConfig through the configurator and returns
 * early when the cache mode or invalidation kind makes the setting irrelevant. It reports an empty
 * expression with a fixed text; otherwise it hands the expression to an
 * IvyScriptInscriptionValidator that requires a String, Number or Time result. Message paths start
 * at cache, then group or entry, then name or time.
 */
package ch.veltavan.ivy.process.config.activity.call.ws;

import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.process.model.element.activity.value.CacheArtifact;
import ch.veltavan.ivy.process.model.element.activity.value.CacheConfig;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

public class CachableValidator {

  /**
   * Root path; group and entry extend it, and each check appends name or time as the last segment
   * so messages point at the offending setting.
   */
  private static final ProjectValidatorResult.Path where =
          ProjectValidatorResult.Path.of("cache");
  private static final ProjectValidatorResult.Path group = where.add("group");
  private static final ProjectValidatorResult.Path entry = where.add("entry");

  private final ProcessValidationContext ctx;
  private final CachableConfigurator configurator;

  public CachableValidator(CachableConfigurator configurator, ProcessValidationContext ctx) {
    this.configurator = configurator;
    this.ctx = ctx;
  }

  public void validate() {
    validateGroup();
    validateEntry();
  }

  private void validateGroup() {
    validateGroupName();
    validateGroupInvalidationFixedTime();
    validateGroupInvalidationLifetime();
  }
  
  /**
   * Runs for every mode except DO_NOT_CACHE, so unlike the invalidation checks it also applies to
   * modes other than CACHE.
   */
  public void validateGroupName() {
    if(getCacheConfig().getMode() == CacheConfig.Mode.DO_NOT_CACHE) {
      return;
    }
    IvyScriptExpression groupName = getCacheConfig().getGroup().getName();
    // An empty name stops here with its own message, so the expression validator is only given a
    // non-empty expression.
    if(groupName.isEmpty()) {
      var msg = ProjectValidatorResult.Message.error(group.add("name"))
          .text("Data cache group name must not be empty");
      ctx.result().add(msg);
      return;
    }
    getNameValidator(group).withValidationText("Data cache group name: {0}")
      .validateExpression(groupName);
  }

  /**
   * Each call builds a fresh validator bound to path plus name that demands the expression yield a
   * String; group and entry names share it.
   */
  private IvyScriptInscriptionValidator getNameValidator(ProjectValidatorResult.Path path) {
    return new IvyScriptInscriptionValidator(ctx, configurator.scriptModel)
            .withJson(path.add("name"))
            .withRequiredReturnType(IIvyScriptClassRepository::getStringClass);
  }

  /**
   * Checked only in CACHE mode with LIFETIME invalidation; the lifetime expression must yield a
   * Number, as getLifetimeValidator requires.
   */
  public void validateGroupInvalidationLifetime() {
    if(getCacheConfig().getMode() != CacheConfig.Mode.CACHE) {
      return;
    }
    if(getCacheConfig().getGroup().getInvalidation() != CacheArtifact.Invalidation.LIFETIME) {
      return;
    }
    IvyScriptExpression lifetime = getCacheConfig().getGroup().getInvalidationTime();
    if(lifetime.isEmpty()) {
      var msg = ProjectValidatorResult.Message.error(group.add("time"))
              .text("Data cache group invalidation lifetime must not be empty");
      ctx.result().add(msg);
      return;
    }
    getLifetimeValidator(group).withValidationText("Data cache group invalidation lifetime: {0}")
      .validateExpression(lifetime);
  }
  
  /**
   * Reads the same getInvalidationTime expression as the lifetime check, but validates it as a
   * Time when invalidation is FIXED_TIME. Switching the invalidation kind therefore changes which
   * result type the same expression must have.
   */
  public void validateGroupInvalidationFixedTime() {
    if(getCacheConfig().getMode() != CacheConfig.Mode.CACHE) {
      return;
    }
    if(getCacheConfig().getGroup().getInvalidation() != CacheArtifact.Invalidation.FIXED_TIME) {
      return;
    }
    IvyScriptExpression fixedTime = getCacheConfig().getGroup().getInvalidationTime();
    if(fixedTime.isEmpty()) {
      var msg = ProjectValidatorResult.Message.error(group.add("time"))
              .text("Data cache group invalidation fixed time must not be empty");
      ctx.result().add(msg);
      return;
    }
    getTimeValidator(group).withValidationText("Data cache group invalidation fixed time: {0}")
      .validateExpression(fixedTime);
  }

  private void validateEntry() {
    validateEntryName();
    validateEntryInvalidationFixedTime();
    validateEntryInvalidationLifetime();
  }
  
  /**
   * In CACHE mode an empty entry name is an error. In any other mode except DO_NOT_CACHE, an empty
   * name is not reported and goes straight to the String expression validator.
   */
  public void validateEntryName() {
    var mode = getCacheConfig().getMode();
    if(mode == CacheConfig.Mode.DO_NOT_CACHE) {
      return;
    }
    IvyScriptExpression entryName = getCacheConfig().getEntry().getName();
    if(mode == CacheConfig.Mode.CACHE && entryName.isEmpty()) {
      var msg = ProjectValidatorResult.Message.error(entry.add("name"))
          .text("Data cache entry name must not be empty");
      ctx.result().add(msg);
      return;
    }
    getNameValidator(entry).withValidationText("Data cache entry name: {0}")
      .validateExpression(entryName);
  }
  
  public void validateEntryInvalidationLifetime() {
    if(getCacheConfig().getMode() != CacheConfig.Mode.CACHE) {
      return;
    }
    if(getCacheConfig().getEntry().getInvalidation() != CacheArtifact.Invalidation.LIFETIME) {
      return;
    }
    IvyScriptExpression lifetime = getCacheConfig().getEntry().getInvalidationTime();
    if(lifetime.isEmpty()) {
      var msg = ProjectValidatorResult.Message.error(entry.add("time"))
              .text("Data cache entry invalidation lifetime must not be empty");
      ctx.result().add(msg);
      return;
    }
    getLifetimeValidator(entry).withValidationText("Data cache entry invalidation lifetime: {0}")
      .validateExpression(lifetime);
  }

  /**
   * Lifetime expressions are attached to path plus time and must yield a Number.
   */
  private IvyScriptInscriptionValidator getLifetimeValidator(ProjectValidatorResult.Path path) {
    return new IvyScriptInscriptionValidator(ctx, configurator.scriptModel)
      .withJson(path.add("time"))
      .withRequiredReturnType(IIvyScriptClassRepository::getNumberClass);
  }

  public void validateEntryInvalidationFixedTime() {
    if(getCacheConfig().getMode() != CacheConfig.Mode.CACHE) {
      return;
    }
    if(getCacheConfig().getEntry().getInvalidation() != CacheArtifact.Invalidation.FIXED_TIME) {
      return;
    }
    IvyScriptExpression fixedTime = getCacheConfig().getEntry().getInvalidationTime();
    if(fixedTime.isEmpty()) {
      var msg = ProjectValidatorResult.Message.error(entry.add("time"))
              .text("Data cache entry invalidation fixed time must not be empty");
      ctx.result().add(msg);
      return;
    }
    getTimeValidator(entry).withValidationText("Data cache entry invalidation fixed time: {0}")
      .validateExpression(fixedTime);
  }

  /**
   * Fixed-time expressions are attached to path plus time like lifetimes, but must yield a Time.
   */
  private IvyScriptInscriptionValidator getTimeValidator(ProjectValidatorResult.Path path) {
    return new IvyScriptInscriptionValidator(ctx, configurator.scriptModel)
      .withJson(path.add("time"))
      .withRequiredReturnType(IIvyScriptClassRepository::getTimeClass);
  }
  
  /**
   * Read again on every call rather than kept in a field, so each check sees the element's current
   * cache configuration.
   */
  private CacheConfig getCacheConfig() {
    return configurator.getElement().getCacheConfig();
  }


}
