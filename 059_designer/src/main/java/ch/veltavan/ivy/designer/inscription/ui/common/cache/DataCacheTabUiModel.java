/*
 * Builds the UI model behind the data cache tab, exposing radios and script editors whose getters
 * and setters read and write the CacheConfig held by the Cachable model. Every setter funnels
 * through set, which fetches the current config, applies a change function and stores the returned
 * config back; group and entry edits nest one more step through setGroup or setEntry. Visibility
 * and enabling follow the selected Mode, and the time editors also follow the chosen Invalidation.
 * Validation of names and times is delegated to a CachableValidator through modelValidation. The
 * order of addChild calls fixes the order of the widgets in the tab.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.cache;

import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.activity.call.ws.CachableConfigurator;
import ch.veltavan.ivy.process.config.activity.call.ws.CachableValidator;
import ch.veltavan.ivy.process.model.element.Cachable;
import ch.veltavan.ivy.process.model.element.activity.value.CacheArtifact;
import ch.veltavan.ivy.process.model.element.activity.value.CacheArtifact.Invalidation;
import ch.veltavan.ivy.process.model.element.activity.value.CacheConfig;
import ch.veltavan.ivy.process.model.element.activity.value.CacheConfig.Mode;
import ch.veltavan.ivy.process.model.element.activity.value.CacheConfig.Scope;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.ui.model.UiScriptEditorModel;
import ch.veltavan.ui.model.UiGroupModel;
import ch.veltavan.ui.model.UiRadioModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Function;

/**
 * The edited model is a Cachable, and the configurator supplies the script model shared by all
 * script editors.
 */
public class DataCacheTabUiModel extends UiModel<Cachable, CachableConfigurator>
{
  /**
   * The root control: all other children declare a dependency on this radio, so their visibility
   * and enabling track its value.
   */
  public final UiRadioModel<CacheConfig.Mode> mode;
  public final UiGroupModel scopeGroup;
  public final UiRadioModel<CacheConfig.Scope> scope;
  public final UiGroupModel groupGroup;
  public final UiScriptEditorModel groupName;
  public final UiRadioModel<CacheArtifact.Invalidation> groupInvalidation;
  /**
   * This and the lifetime editor bind the same getter and setter, so both edit the single
   * invalidation time of the group; only the visibility predicate differs between them.
   */
  public final UiScriptEditorModel groupInvalidationFixedTime;
  public final UiScriptEditorModel groupInvalidationLifetime;
  public final UiGroupModel entryGroup;
  public final UiScriptEditorModel entryName;
  public final UiScriptEditorModel entryInvalidationFixedTime;
  public final UiScriptEditorModel entryInvalidationLifetime;
  public final UiRadioModel<CacheArtifact.Invalidation> entryInvalidation;
  /**
   * Lazily filled copies of the selected invalidation; null means not yet read from the model.
   */
  private CacheArtifact.Invalidation entryInvalidationValue;
  private CacheArtifact.Invalidation groupInvalidationValue;

  /**
   * Assigned before any child is created, so validators that run while the children are being
   * built find it set.
   */
  private final UiModelValidation<CachableValidator> modelValidation;
  
  protected DataCacheTabUiModel(CachableConfigurator configurator) {
    super(configurator);

    // Each validation run gets a fresh CachableValidator bound to this configurator and the
    // validation object passed in.
    modelValidation = new UiModelValidation<>(validation -> new CachableValidator(configurator, validation));
    
    mode = create()
            .radio(this::getMode, this::setMode, Mode.values());
    scopeGroup = create()
            .group()
            .dependsOnValueOf(mode)
            .withVisibility(this::isCacheOrInvalidationMode);
    // If the model supplies no scope, the radio falls back to APPLICATION.
    scope = create()
            .radio(this::getScope, this::setScope, Scope.values())
            .dependsOnValueOf(mode)
            .withDefaultValue(Scope.APPLICATION);
    groupGroup = create()
            .group()
            .dependsOnValueOf(mode)
            .withVisibility(this::isCacheOrInvalidationMode);
    // Has no enabler, so it stays editable in every mode; it is hidden only with its enclosing
    // group when the mode is DO_NOT_CACHE.
    groupName = create()
            .scriptExpressionEditor(this::getGroupName, this::setGroupName, configurator.scriptModel)
            .dependsOnValueOf(mode)
            .withValidator(this::validateGroupName);
    // Enabled only in CACHE mode; in other non-DO_NOT_CACHE modes the group stays visible but this
    // radio is disabled.
    groupInvalidation = create()
            .radio(this::getGroupInvalidation, this::setGroupInvalidation, Invalidation.values())
            .dependsOnValueOf(mode)
            .withEnabler(this::isCacheMode);
    // Depends on both the mode and the invalidation radio, because it is enabled by the former and
    // shown only when the latter is FIXED_TIME.
    groupInvalidationFixedTime = create()
            .scriptExpressionEditor(this::getGroupInvalidationTime, this::setGroupInvalidationTime, configurator.scriptModel)
            .dependsOnValueOf(mode)
            .dependsOnValueOf(groupInvalidation)
            .withEnabler(this::isCacheMode)
            .withVisibility(this::isGroupInvalidationFixedTimeSelected)
            .withValidator(this::validateGroupInvalidationFixedTime);
    groupInvalidationLifetime = create()
            .scriptExpressionEditor(this::getGroupInvalidationTime, this::setGroupInvalidationTime, configurator.scriptModel)
            .dependsOnValueOf(mode)
            .dependsOnValueOf(groupInvalidation)
            .withEnabler(this::isCacheMode)
            .withVisibility(this::isGroupInvalidationLifetimeSelected)
            .withValidator(this::validateGroupInvalidationLifetime);
    entryGroup = create()
            .group()
            .dependsOnValueOf(mode)
            .withVisibility(this::isCacheOrInvalidationMode);
    entryName = create()
            .scriptExpressionEditor(this::getEntryName, this::setEntryName, configurator.scriptModel)
            .dependsOnValueOf(mode)
            .withValidator(this::validateEntryName);
    entryInvalidation = create()
            .radio(this::getEntryInvalidation, this::setEntryInvalidation, Invalidation.values())
            .dependsOnValueOf(mode)
            .withEnabler(this::isCacheMode);
    entryInvalidationFixedTime = create()
            .scriptExpressionEditor(this::getEntryInvalidationTime, this::setEntryInvalidationTime, configurator.scriptModel)
            .dependsOnValueOf(mode)
            .dependsOnValueOf(entryInvalidation)
            .withEnabler(this::isCacheMode)
            .withVisibility(this::isEntryInvalidationFixedTimeSelected)
            .withValidator(this::validateEntryInvalidationFixedTime);
    entryInvalidationLifetime = create()
            .scriptExpressionEditor(this::getEntryInvalidationTime, this::setEntryInvalidationTime, configurator.scriptModel)
            .dependsOnValueOf(mode)
            .dependsOnValueOf(entryInvalidation)
            .withEnabler(this::isCacheMode)
            .withVisibility(this::isEntryInvalidationLifetimeSelected)
            .withValidator(this::validateEntryInvalidationLifetime);
    
    // Each group header is added directly before the controls it heads, so reordering these calls
    // changes the tab layout.
    tab.addChild(mode)
      .addChild(scopeGroup)
      .addChild(scope)
      .addChild(groupGroup)
      .addChild(groupName)
      .addChild(groupInvalidation)
      .addChild(groupInvalidationFixedTime)
      .addChild(groupInvalidationLifetime)
      .addChild(entryGroup)
      .addChild(entryName)
      .addChild(entryInvalidation)
      .addChild(entryInvalidationFixedTime)
      .addChild(entryInvalidationLifetime);
  }

  
  private CacheConfig.Mode getMode() {
    return model.getCacheConfig().getMode();
  }
  
  private void setMode(Mode mode) {
    set(c -> c.setMode(mode));
  }

  /**
   * The config returned by the function, not the one fetched, is passed to setCacheConfig, so a
   * change function must return the config it wants stored.
   */
  private void set(Function<CacheConfig, CacheConfig> setter) {
    CacheConfig config = model.getCacheConfig();
    config = setter.apply(config);
    model.setCacheConfig(config);
  }
  
  private CacheConfig.Scope getScope() {
    return model.getCacheConfig().getScope();
  }
  
  private void setScope(Scope scope) {
    set(c -> c.setScope(scope));
  }

  /**
   * True for any mode except DO_NOT_CACHE; it controls visibility of the three groups.
   */
  private boolean isCacheOrInvalidationMode() {
    return getMode() != Mode.DO_NOT_CACHE;
  }
  
  /**
   * Narrower than isCacheOrInvalidationMode: only CACHE enables the invalidation radios and time
   * editors.
   */
  private boolean isCacheMode() {
    return getMode() == Mode.CACHE;
  }

  private IvyScriptExpression getGroupName() {
    return model.getCacheConfig().getGroup().getName();
  }

  private void setGroupName(IvyScriptExpression groupName) {
    setGroup(g -> g.setName(groupName));
  }
  
  private ValidationState validateGroupName() {
    return modelValidation.validateWith(validator -> validator.validateGroupName());
  }

  /**
   * Example: setGroupName(x) runs set with a function that takes c.getGroup(), applies
   * g.setName(x), puts the result into c.setGroup, and the resulting config is then stored by
   * setCacheConfig.
   */
  private void setGroup(Function<CacheArtifact, CacheArtifact> setter) {
    set(c -> c.setGroup(
            setter.apply(c.getGroup())));
  }
  
  /**
   * After the first read the cached field is returned without consulting the model again;
   * setGroupInvalidation keeps it in step with what this model writes.
   */
  private CacheArtifact.Invalidation getGroupInvalidation() {
    if (groupInvalidationValue == null) {
      groupInvalidationValue = model.getCacheConfig().getGroup().getInvalidation();
    }
    return groupInvalidationValue;
  }
  
  /**
   * The cached field is updated before the model write, so visibility checks made after the change
   * see the new selection.
   */
  private void setGroupInvalidation(Invalidation invalidation) {
    groupInvalidationValue = invalidation;
    setGroup(g -> g.setInvalidation(invalidation));
  }

  private boolean isGroupInvalidationFixedTimeSelected() {
    return getGroupInvalidation() == Invalidation.FIXED_TIME;
  }
  
  private boolean isGroupInvalidationLifetimeSelected() {
    return getGroupInvalidation() == Invalidation.LIFETIME;
  }

  /**
   * Shared by the fixed time and lifetime editors; switching invalidation keeps the same
   * expression.
   */
  private IvyScriptExpression getGroupInvalidationTime() {
    return model.getCacheConfig().getGroup().getInvalidationTime();
  }

  private void setGroupInvalidationTime(IvyScriptExpression groupInvalidationTime) {
    setGroup(g -> g.setInvalidationTime(groupInvalidationTime));
  }
  
  private ValidationState validateGroupInvalidationFixedTime() {
    return modelValidation.validateWith(validator -> validator.validateGroupInvalidationFixedTime());
  }
  
  private ValidationState validateGroupInvalidationLifetime() {
    return modelValidation.validateWith(validator -> validator.validateGroupInvalidationLifetime());
  }

  private IvyScriptExpression getEntryName() {
    return model.getCacheConfig().getEntry().getName();
  }

  private void setEntryName(IvyScriptExpression entryName) {
    setEntry(g -> g.setName(entryName));
  }
  
  private ValidationState validateEntryName() {
    return modelValidation.validateWith(validator -> validator.validateEntryName());
  }

  /**
   * Same nesting as setGroup, applied to the entry artifact instead of the group.
   */
  private void setEntry(Function<CacheArtifact, CacheArtifact> setter) {
    set(c -> c.setEntry(
            setter.apply(c.getEntry())));
  }
  
  /**
   * Same lazy caching as getGroupInvalidation, for the entry.
   */
  private CacheArtifact.Invalidation getEntryInvalidation() {
    if (entryInvalidationValue == null) {
      entryInvalidationValue = model.getCacheConfig().getEntry().getInvalidation();
    }
    return entryInvalidationValue;
  }
  
  private void setEntryInvalidation(Invalidation invalidation) {
    entryInvalidationValue = invalidation;
    setEntry(g -> g.setInvalidation(invalidation));
  }

  private IvyScriptExpression getEntryInvalidationTime() {
    return model.getCacheConfig().getEntry().getInvalidationTime();
  }
  
  private void setEntryInvalidationTime(IvyScriptExpression entryInvalidationTime) {
    setEntry(g -> g.setInvalidationTime(entryInvalidationTime));
  }
  
  /**
   * The fixed time and lifetime editors share one time value but call separate validator methods.
   */
  private ValidationState validateEntryInvalidationFixedTime() {
    return modelValidation.validateWith(validator -> validator.validateEntryInvalidationFixedTime());
  }
  
  private ValidationState validateEntryInvalidationLifetime() {
    return modelValidation.validateWith(validator -> validator.validateEntryInvalidationLifetime());
  }

  /**
   * Example: with entry invalidation LIFETIME this returns false, so the fixed time editor is
   * hidden and the lifetime editor is shown.
   */
  private boolean isEntryInvalidationFixedTimeSelected() {
    return getEntryInvalidation() == Invalidation.FIXED_TIME;
  }
  
  private boolean isEntryInvalidationLifetimeSelected() {
    return getEntryInvalidation() == Invalidation.LIFETIME;
  }
}
