/*
 * Maps a CaseConfig to and from a JSON object with optional name, description, category, attach
 * flag and custom fields, each handled by its own adapter. The attach-to-business-case flag only
 * matters when the caller enables it through canControlBusinessCaseAttach before toJson; otherwise
 * it is never written. Reading treats a missing flag as true and drops a config that holds nothing
 * beyond that default, so an absent case and an empty one read back the same.
 */
package ch.veltavan.ivy.process.io.acl.config.value.wf;

import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.value.JMacroExpression;
import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.value.CaseConfig;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.process.model.element.value.task.CategoryPath;
import ch.veltavan.ivy.process.model.element.value.task.CustomField;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;

import java.util.List;
import java.util.Optional;

public class JCaseConfig implements JsonValueObjectAdapter<CaseConfig> {

  private static final boolean ATTACH_DEFAULT = true;
  /**
   * Set by canControlBusinessCaseAttach and false until then, so the attach flag is never written
   * unless a caller opts in.
   */
  private boolean canDetachCase = false;

  /**
   * Enables attach control only when the node is a RequestStart; any other node, including null,
   * disables it.
   */
  public JCaseConfig canControlBusinessCaseAttach(NodeElement node) {
    canControlBusinessCaseAttach(node instanceof RequestStart);
    return this;
  }

  public JCaseConfig canControlBusinessCaseAttach(boolean canControl) {
    this.canDetachCase = canControl;
    return this;
  }

  @Override
  public Optional<JsonNode> toJson(CaseConfig caseConfig) {
    // With attach control on, even an otherwise empty config yields an object, so a detached case
    // can still be recorded.
    if (caseConfig == null || (isEmpty(caseConfig) && !canDetachCase)) {
      return Optional.empty();
    }

    var jCase = new NodeWriter();

    new JMacroExpression().toJson(caseConfig.name())
      .ifPresent(jCase.field(Key.NAME)::write);

    new JMacroExpression().toJson(caseConfig.description())
      .ifPresent(jCase.field(Key.DESCRIPTION)::write);

    new JCategoryPath().toJson(caseConfig.category())
      .ifPresent(jCase.field(Key.CATEGORY)::write);

    // Only the non-default value false is written; an attached case leaves the key out.
    if (canDetachCase && !caseConfig.shouldAttachToBusinessCase()) {
      BooleanNode attach = jCase.jNode.booleanNode(false);
      jCase.field(Key.ATTACH_TO_BUSINESS_CASE).write(attach);
    }

    new JCustomFields().toJson(caseConfig.customFields())
      .ifPresent(jCase.field(Key.CUSTOM_FIELDS)::write);

    return Optional.of(jCase.jNode);
  }

  @Override
  public Optional<CaseConfig> toValue(JsonNode jCase) {
    if (jCase == null || !jCase.isObject()) {
      return Optional.empty();
    }

    var caseConfig = CaseConfig.EMPTY;

    Optional<String> name = new JMacroExpression().toValue(jCase.get(Key.NAME))
      .map(MacroExpression::getRawMacro);
    if (name.isPresent()) {
      caseConfig = caseConfig.setName(name.get());
    }

    Optional<String> description = new JMacroExpression().toValue(jCase.get(Key.DESCRIPTION))
      .map(MacroExpression::getRawMacro);
    if (description.isPresent()) {
      caseConfig = caseConfig.setDescription(description.get());
    }

    Optional<CategoryPath> category = new JCategoryPath().toValue(jCase.get(Key.CATEGORY));
    if (category.isPresent()) {
      caseConfig = caseConfig.category(category.get());
    }

    // A present key is converted with asBoolean, so it never falls back to the default; only a
    // missing key gives true.
    var attach = Optional.ofNullable(jCase.get(Key.ATTACH_TO_BUSINESS_CASE))
      .map(JsonNode::asBoolean)
      .orElse(ATTACH_DEFAULT);
    caseConfig = caseConfig.attachToBusinessCase(attach);

    Optional<List<CustomField>> fields = new JCustomFields().toValue(jCase.get(Key.CUSTOM_FIELDS));
    if (fields.isPresent()) {
      caseConfig = caseConfig.customFields(fields.get());
    }

    // A config that holds only a false attach flag differs from this baseline and is kept.
    if (CaseConfig.EMPTY.attachToBusinessCase(ATTACH_DEFAULT).equals(caseConfig)) {
      return Optional.empty(); // we ignore to store an empty case
    }
    return Optional.of(caseConfig);
  }

  /**
   * Empty: nothing but the attach flag set.
   */
  private static boolean isEmpty(CaseConfig caseConfig) {
    // Compares against EMPTY carrying the same attach flag, so the flag itself never makes a
    // config non-empty.
    return CaseConfig.EMPTY.attachToBusinessCase(caseConfig.shouldAttachToBusinessCase()).equals(caseConfig);
  }

  private interface Key {
    String NAME = "name";
    String DESCRIPTION = "description";
    String CATEGORY = "category";
    String ATTACH_TO_BUSINESS_CASE = "attachToBusinessCase";
    String CUSTOM_FIELDS = "customFields";
  }

}
