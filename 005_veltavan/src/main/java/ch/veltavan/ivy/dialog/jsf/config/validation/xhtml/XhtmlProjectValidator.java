/*
 * Validates xhtml files, either every file in a project or a single given file. Each call builds a
 * fresh Validator with its own result builder, so results never mix between calls. For each file
 * the validator parses the document, then adds three kinds of messages: parse errors, unknown
 * element and attribute warnings, and EL expression findings. Every range is converted through an
 * offset mapper built from the parsed content. If a file throws, it gets one warning and the
 * remaining files are still validated.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.ElMethodArgumentsValidator;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.impl.CompositeContentModelRepository;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.impl.JdkContentModelRepository;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.impl.JdkXhtmlValidationContext;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.impl.JdkXmlAttributeDocumentationCatalog;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.impl.JdkXmlDocumentParser;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.impl.JdkXmlElementCatalog;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.validator.DisabledValidatorCollector;
import ch.veltavan.ivy.project.validation.ProjectValidator;
import ch.veltavan.ivy.project.validation.ProjectValidatorContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.ResultBuilder;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.RootFolder;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public class XhtmlProjectValidator implements ProjectValidator<FileResource>
{
  public static final String ID = "xhtml";

  /**
   * Built once when the class is loaded and shared by all validations. Only the per-call composite
   * adds project-specific content.
   */
  private static final JdkContentModelRepository STATIC_CONTENT_MODEL =
          new JdkContentModelRepository(ClasspathCatalogProvider.catalogUri());

  @Override
  public String id()
  {
    return ID;
  }

  @Override
  public ProjectValidatorResult validate(ProjectValidatorContext ctx)
  {
    return new Validator(ctx).validate();
  }

  @Override
  public ProjectValidatorResult validate(ProjectValidatorContext ctx, FileResource data)
  {
    return new Validator(ctx).validate(data);
  }

  /**
   * Holds the state of a single validation run. It must not be reused across calls, because the
   * result builder keeps accumulating messages.
   */
  private static class Validator
  {
    private final ProjectValidatorContext ctx;
    private final ResultBuilder result;
    private final CompositeContentModelRepository contentModel;

    private Validator(ProjectValidatorContext ctx)
    {
      this.ctx = ctx;
      this.result = ProjectValidatorResult.create();
      // Project content models are layered over the shared classpath model. The same composite
      // serves both the element catalog and the attribute documentation catalog.
      this.contentModel = new CompositeContentModelRepository(STATIC_CONTENT_MODEL, ctx.project());
    }

    private ProjectValidatorResult validate()
    {
      findXhtmlFiles().forEach(this::validateFile);
      return result.toResult();
    }

    private List<FileResource> findXhtmlFiles()
    {
      RootFolder root = ctx.project().fs().root();
      // Missing folders are dropped through Optional::stream, so a project with neither folder
      // yields an empty list and an empty result.
      return Stream.of("webContent", "dialog")
              .map(root::findFolder)
              .flatMap(Optional::stream)
              .flatMap(FolderResource::allFiles)
              .filter(file -> file.name().endsWith(".xhtml"))
              .toList();
    }

    private ProjectValidatorResult validate(FileResource file)
    {
      validateFile(file);
      return result.toResult();
    }

    private void validateFile(FileResource file)
    {
      // This runs before the try block, so the file is recorded in the result even when parsing or
      // validation throws.
      result.file(file.uri());

      try
      {
        var parser = new JdkXmlDocumentParser();
        var document = parser.parse(file);
        var parseErrors = parser.parseErrors();
        // The mapper is built from the parsed text and converts the offset ranges of all three
        // message kinds below.
        var mapper = OffsetPositionMapper.of(parser.content());

        // Parse errors are reported as errors, but validation continues on whatever document the
        // parser produced.
        parseErrors.forEach(err ->
                result.add(Message.withRange(
                        Message.error("xhtml").file(file.uri()).text(err.message()),
                        err.range(), mapper)));

        var context = new JdkXhtmlValidationContext(ctx.project(), ctx.javaIndex(), file.uri(), document);
        var elementCatalog = new JdkXmlElementCatalog(this.contentModel);

        var xhtmlValidation = new XhtmlValidationCollector(elementCatalog).collect(document);
        xhtmlValidation.forEach(r ->
                result.add(Message.withRange(r, r.location().range(), mapper)));

        var documentationCatalog = new JdkXmlAttributeDocumentationCatalog(this.contentModel);
        var typeExtractor = new AttributeTypeExtractor(context.elTypes(), documentationCatalog);

        // Validators disabled inside the file are collected once here and passed on, so the EL
        // collector can skip them.
        var fileDisabledValidators = DisabledValidatorCollector.collectFile(document);
        var elValidation = new ElValidationCollector(context,
                typeExtractor,
                ElMethodArgumentsValidator.NO_METHOD_ARGUMENTS_VALIDATION,
                fileDisabledValidators,
                elementCatalog).collect();
        // r.range() is already absolute in the file (see XhtmlValidationResult.of), unlike the
        // message's own location.
        elValidation.forEach(r ->
                result.add(Message.withRange(r.result().message(), r.range(), mapper)));
      }
      catch (Exception ex)
      {
        var msg = Message.warn("xhtml").file(file.uri()).text("Failed to validate xhtml file " + file.uri());
        result.add(msg);
      }
    }
  }
}
