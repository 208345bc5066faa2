/*
 * Converts between the CMS content tree and the editor's data objects. It lists all objects with
 * values for chosen languages, reads one object, creates string or file objects, and updates or
 * deletes values and objects. All methods are stateless statics that act on the CMS passed in.
 * String values travel as plain text, and file contents as Base64 text that is decoded before
 * writing. Write and delete operations on URIs that do not exist are skipped without error.
 */
package ch.veltavan.ivy.cms.editor.lsp.impl;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectChildAccessor;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.ContentObjectWriter;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.cms.editor.lsp.protocol.args.CmsDeleteValueRequest;
import ch.veltavan.ivy.cms.editor.lsp.protocol.args.CmsUpdateValuesRequest;
import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsData;
import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsDataFileDataObject;
import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsDataObject;
import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsEditorDataContext;
import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsFileDataObject;
import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsFolderDataObject;
import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsReadFileDataObject;
import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsStringDataObject;
import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsValueDataObject;
import ch.veltavan.ivy.lsp.websocket.error.LspError;
import ch.veltavan.util.mime.MimeTypeEvaluator;

import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CmsDataIO
{

  /**
   * Only requested tags that the CMS has are kept, in request order: for tags [de, fr] and CMS
   * locales {de, en}, only de is returned. Objects are listed depth-first, each parent before its
   * children, starting below the root.
   */
  public static CmsData supplyData(ContentManagementSystem cms, CmsEditorDataContext context, Set<String> languageTags)
  {
    Set<Locale> presentLocales = cms.locales();
    List<Locale> localesToReturn = languageTags.stream()
            .map(Locale::forLanguageTag)
            .filter(presentLocales::contains)
            .toList();
    List<CmsDataObject> data = cms.root().children().stream()
            .flatMap(CmsDataIO::flatten)
            .map(co -> mapCmsDataObject(co, localesToReturn))
            .toList();
    return new CmsData(context, data);
  }

  /**
   * Pre-order walk: the object itself first, then each child subtree in turn.
   */
  private static Stream<ContentObject> flatten(ContentObject contentObject)
  {
    return Stream.concat(Stream.of(contentObject), contentObject.children().stream().flatMap(CmsDataIO::flatten));
  }

  private static CmsDataObject mapCmsDataObject(ContentObject contentObject, List<Locale> locales)
  {
    String uri = contentObject.uri();
    // For files, each locale reports only whether a value exists (true or false), not the content.
    // Folders carry no values, and strings carry their text.
    return switch (contentObject.meta().contentObjectType())
    {
      case FILE -> CmsDataFileDataObject.builder()
              .uri(uri)
              .values(values(contentObject, locales,
                      (co, locale) -> co.values().stream().anyMatch(value -> value.locale().equals(locale))))
              .fileExtension(contentObject.meta().fileExtension())
              .mimeType(MimeTypeEvaluator.ofFileExtension(contentObject.meta().fileExtension()))
              .build();
      case FOLDER -> CmsFolderDataObject.builder()
              .uri(uri)
              .build();
      case STRING -> CmsStringDataObject.builder()
              .uri(uri)
              .values(values(contentObject, locales, (co, locale) -> co.value().get(locale).read().string()))
              .build();
    };
  }

  /**
   * Builds a map from language tag to value. Locales for which the resolver returns null are left
   * out, which also keeps Collectors.toMap from failing on null values. The file resolver returns
   * false rather than null, so every requested locale appears for files.
   */
  private static <V> Map<String, V> values(ContentObject co, List<Locale> locales,
          BiFunction<ContentObject, Locale, V> valueResolver)
  {
    return locales.stream()
            .map(locale -> {
              V value = valueResolver.apply(co, locale);
              return value != null ? Map.entry(locale.toLanguageTag(), value) : null;
            })
            .filter(Objects::nonNull)
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
  }

  public static void createString(ContentManagementSystem cms, CmsStringDataObject co)
  {
    create(cms, co, childAccessor -> childAccessor.string(co.getUri()), ContentObjectWriter::string);
  }

  public static void createFile(ContentManagementSystem cms, CmsFileDataObject co)
  {
    create(cms, co, childAccessor -> childAccessor.file(co.getUri(), co.getFileExtension()),
            (writer, value) -> writer.bytes(Base64.getDecoder().decode(value)));
  }

  /**
   * Creation is skipped when the URI already exists, so existing values are not overwritten here.
   * Only an IllegalArgumentException from creating the object becomes an LSP error; failures while
   * writing values propagate unchanged.
   */
  private static void create(ContentManagementSystem cms, CmsValueDataObject<String> co,
          Function<ContentObjectChildAccessor, ContentObject> contentObjectCreator,
          BiConsumer<ContentObjectWriter, String> valueWriter)
  {
    if (cms.get(co.getUri()).isPresent())
    {
      return;
    }
    ContentObject newContentObject;
    try
    {
      newContentObject = contentObjectCreator.apply(cms.root().child());
    }
    catch (IllegalArgumentException ex)
    {
      throw LspError.toLspResponseErrorException(ex);
    }
    // Writes one value for each language tag in the request, through the given writer.
    co.getValues().forEach((locale, value) -> valueWriter.accept(newContentObject.value().get(Locale.forLanguageTag(locale)).write(), value));
  }

  /**
   * Returns null when no object has the URI; the server then answers with its undefined
   * placeholder.
   */
  public static CmsDataObject read(ContentManagementSystem cms, String uri)
  {
    return cms.get(uri)
            .map(CmsDataIO::mapCmsReadObject)
            .orElse(null);
  }

  private static CmsDataObject mapCmsReadObject(ContentObject co)
  {
    String uri = co.uri();
    ContentObjectType contentObjectType = co.meta().contentObjectType();
    return switch (contentObjectType)
    {
      // Unlike the listing, file values here are links to each stored value, built without macro
      // expansion, rather than content.
      case FILE -> CmsReadFileDataObject.builder()
              .uri(uri)
              .values(values(co, value -> ContentManagementManager.linkWithoutMacroExpansion(value).toUri()))
              .fileExtension(co.meta().fileExtension())
              .mimeType(MimeTypeEvaluator.ofFileExtension(co.meta().fileExtension()))
              .build();
      case STRING -> CmsStringDataObject.builder()
              .uri(uri)
              .values(values(co, value -> value.read().string()))
              .build();
      // Folders have no readable values, so reading one fails the request.
      default -> throw new IllegalStateException("Unexpected content object type: " + contentObjectType);
    };
  }

  /**
   * Keys come from the locales of the values stored on the object, not from the CMS locale list.
   */
  private static <V> Map<String, V> values(ContentObject contentObject, Function<ContentObjectValue, V> valueReader)
  {
    return contentObject.values().stream().collect(Collectors.toMap(value -> value.locale().toLanguageTag(),
            valueReader::apply));
  }

  public static void updateStringValues(ContentManagementSystem cms, List<CmsUpdateValuesRequest> updateRequests)
  {
    updateValues(cms, updateRequests, ContentObjectWriter::string);
  }

  public static void updateFileValues(ContentManagementSystem cms, List<CmsUpdateValuesRequest> updateRequests)
  {
    updateValues(cms, updateRequests, (writer, value) -> writer.bytes(Base64.getDecoder().decode(value)));
  }

  /**
   * Requests with an unknown URI are ignored; the rest are applied in list order.
   */
  private static void updateValues(ContentManagementSystem cms, List<CmsUpdateValuesRequest> updateRequests,
          BiConsumer<ContentObjectWriter, String> valueWriter)
  {
    updateRequests.forEach(updateRequest -> cms.get(updateRequest.uri())
            .ifPresent(co -> updateValues(co, updateRequest.values(), valueWriter)));
  }

  private static void updateValues(ContentObject contentObject, Map<String, String> values,
          BiConsumer<ContentObjectWriter, String> valueWriter)
  {
    // Only the listed languages are written; other stored values stay untouched.
    values.forEach((languageTag, value) -> valueWriter.accept(contentObject.value().get(Locale.forLanguageTag(languageTag)).write(), value));
  }

  /**
   * A missing URI is a no-op; otherwise only the value for that one language is deleted.
   */
  public static void deleteValue(ContentManagementSystem cms, CmsDeleteValueRequest deleteObject)
  {
    cms.get(deleteObject.uri())
            .ifPresent(co -> co.value().get(Locale.forLanguageTag(deleteObject.languageTag())).delete());
  }

  /**
   * Unknown URIs are skipped, and the remaining objects are deleted in list order.
   */
  public static void delete(ContentManagementSystem cms, List<String> uris)
  {
    uris.forEach(uri -> {
      cms.get(uri).ifPresent(ContentObject::delete);
    });
  }
}
