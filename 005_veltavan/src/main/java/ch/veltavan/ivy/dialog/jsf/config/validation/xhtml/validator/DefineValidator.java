package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.validator;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationCode;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationResult;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.JsfAttribute;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.JsfElement;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.XhtmlPathResolver;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.XhtmlValidationContext;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlAttribute;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlDocument;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlElement;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.util.io.resource.FileResource;

import java.time.Instant;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Checks that a name given in an attribute matches an insert name in the template used by the
 * nearest enclosing composition or decorate element. It searches that template first and then,
 * recursively, the composition templates it declares. Parsed template data is cached per file URI
 * in a static map and reused while the file's last-modified time is unchanged. The attribute and
 * the document context fixed at construction determine which element is inspected and where paths
 * resolve from.
 */
public class DefineValidator implements AttributeValidator {

  /**
   * inserts holds the insert name values found in one template file, and templates holds the
   * composition template paths it declares.
   */
  private record TemplateInfo(List<String> inserts, List<String> templates) {
  }

  private record CachedTemplateInfo(Instant timeStamp, TemplateInfo info) {
  }

  public static final ValidationCode VALIDATOR_ID = new ValidationCode("define-validator");
  public static final String MSG_TEMPLATE_MISSING_TEMPLATE = "No template found";
  public static final String MSG_TEMPLATE_RESOLVE_TEMPLATE = "Could not resolve template '%s'";
  public static final String MSG_TEMPLATE_INVALID_PARAMETER = "No corresponding insert tag found for '%s'";

  private static final JsfAttribute FACELETS_INSERT_NAME = JsfElement.INSERT.attribute("name");
  private static final JsfAttribute FACELETS_COMPOSITION_TEMPLATE = JsfElement.COMPOSITION.attribute("template");

  /**
   * Shared by all instances and threads and keyed by URI string. Entries are only added or
   * replaced here.
   */
  private static final Map<String, CachedTemplateInfo> TEMPLATE_INFO_CACHE = new ConcurrentHashMap<>();

  private final XmlAttribute attribute;
  private final XhtmlValidationContext documentContext;

  public DefineValidator(
          XmlAttribute attribute,
          XhtmlValidationContext documentContext) {
    this.attribute = attribute;
    this.documentContext = documentContext;
  }

  @Override
  public List<ValidationResult> validate(String value, Set<String> disabledValidators) {
    if (disabledValidators.contains(VALIDATOR_ID.code())) {
      return List.of();
    }
    var container = this.getWrapper(this.attribute.ownerElement());
    // With no composition or decorate ancestor, or one without a template attribute, there is
    // nothing to check against, so a warning is returned.
    if (container == null || !container.hasAttribute("template")) {
      return List.of(new ValidationResult(ProjectValidatorResult.Message.warn(0, value.length())
              .text(MSG_TEMPLATE_MISSING_TEMPLATE.formatted(value), 0, value.length()),
              VALIDATOR_ID, null, VALIDATOR_ID.code()));
    }
    String templatePath = container.attributeValue("template").trim();
    // The template path is resolved relative to the file being validated.
    Optional<FileResource> file = new XhtmlPathResolver(templatePath, documentContext.project(), documentContext.filePath()).resolve();
    if (file.isEmpty()) {
      // A path that cannot be resolved but is in XhtmlPathValidator.KNOWN_PATHS is accepted
      // without a warning.
      if (XhtmlPathValidator.KNOWN_PATHS.contains(templatePath)) {
        return List.of();
      }
      return List.of(new ValidationResult(ProjectValidatorResult.Message.warn(0, value.length())
              .text(MSG_TEMPLATE_RESOLVE_TEMPLATE.formatted(templatePath)),
              VALIDATOR_ID, null, VALIDATOR_ID.code()));
    }

    if (!this.isValidName(file.get(), value, getTemplateInfo(file.get()))) {
      return List.of(new ValidationResult(ProjectValidatorResult.Message.warn(0, value.length())
              .text(MSG_TEMPLATE_INVALID_PARAMETER.formatted(value)),
              VALIDATOR_ID, null, VALIDATOR_ID.code()));
    }
    return List.of();
  }

  /**
   * Get the enclosing composition or decorate tag for a given element,
   * the element itself included. If none found, return null.
   */
  public XmlElement getWrapper(XmlElement element) {
    // The element itself counts as a wrapper. Otherwise the search climbs through parents and
    // returns null once it passes the root.
    if (JsfElement.COMPOSITION.isElement(element) || JsfElement.DECORATE.isElement(element)) {
      return element;
    }
    var parent = element.parent();
    if (parent == null) {
      return null;
    }
    return getWrapper(parent);
  }

  private boolean isValidName(FileResource file, String value, TemplateInfo templateInfo) {
    // A fresh visited set is used for each validation, so one call's cycle guard does not leak
    // into the next.
    return this.isValidName(file, value, templateInfo, new HashSet<>());
  }

  private boolean isValidName(FileResource file, String value, TemplateInfo templateInfo, Set<String> visited) {
    // A file that was already visited answers false. If A declares template B and B declares
    // template A, the search stops at the second visit to A instead of looping.
    if (!visited.add(file.uri().toString())) {
      return false;
    }
    // A direct match in this file's inserts settles it, and its templates are not searched.
    if (templateInfo.inserts().contains(value)) {
      return true;
    }
    boolean found = false;
    // Every declared template is tried, with no early exit. Templates that cannot be resolved
    // count for nothing instead of causing a warning.
    for (String template : templateInfo.templates()) {
      // Nested template paths resolve relative to the template file that declares them, not the
      // page being validated.
      Optional<FileResource> templateFile = new XhtmlPathResolver(template, documentContext.project(), file.uri().getPath()).resolve();
      // only count if at least one template is found, don't warn if non resolved
      if (templateFile.isPresent() && this.isValidName(templateFile.get(), value, getTemplateInfo(templateFile.get()), visited)) {
        found = true;
      }
    }
    return found;
  }

  private TemplateInfo getTemplateInfo(FileResource file) {
    try {
      Instant lastModified = file.lastModifiedTime();
      CachedTemplateInfo entry = TEMPLATE_INFO_CACHE.get(file.uri().toString());
      // The cached entry is reused only if its timestamp equals the file's current last-modified
      // time. Any other time triggers a re-parse.
      if (entry != null && entry.timeStamp().equals(lastModified)) {
        return entry.info();
      }

      XmlDocument document = documentContext.xmlParser().parse(file);
      List<JsfAttribute> attributes = List.of(FACELETS_INSERT_NAME, FACELETS_COMPOSITION_TEMPLATE);
      // The whole template document is scanned, so insert and composition tags at any depth are
      // collected.
      Map<JsfAttribute, List<String>> extractedData = new DOMAttributeExtractor(document.documentElement(), attributes).extract();
      TemplateInfo templateInfos = new TemplateInfo(
              extractedData.getOrDefault(FACELETS_INSERT_NAME, List.of()),
              extractedData.getOrDefault(FACELETS_COMPOSITION_TEMPLATE, List.of()));
      // The new entry replaces any stale one for the same URI.
      TEMPLATE_INFO_CACHE.put(file.uri().toString(), new CachedTemplateInfo(lastModified, templateInfos));
      return templateInfos;

    }
    catch (Exception e) {
      // Any failure, including a parse error, yields empty info, so the name is not found in that
      // file. Failures are not cached, so the next call tries again.
      return new TemplateInfo(List.of(), List.of());
    }
  }
}
