/*
 * Turns a web page into html mail content. execute downloads the page and rewrites it in four
 * passes: img sources, stylesheet links, url(...) inside inline style attributes, and anchor
 * hrefs. It then builds an EmailConfiguration whose subject comes from the page title. Images are
 * downloaded to temporary files and referenced as "cid:" content ids, stylesheets are inlined as
 * style blocks, and root-relative links are expanded to external URLs. The attachments map caches
 * downloads across all passes, and close deletes the temporary files, so the Result's attachments
 * must be used before closing.
 */
package ch.veltavan.ivy.system.email.internal.convert;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.config.EmailConfiguration;
import ch.veltavan.ivy.mail.MailAttachment;
import ch.veltavan.log.Logger;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

/**
 * The HtmlPageToHtmlMailConverter is a class to create mails using output of pages and task.
 */
public class HtmlPageToHtmlMailConverter implements AutoCloseable {

  /**
   * Prefix of the temporary files that downloadAttachment creates and close deletes.
   */
  public static final String PREFIX_TEMPORARY_MAIL_ATTACHMENT = "MailAttachment_";

  private static final Logger LOGGER = Logger.getPackageLogger(HtmlPageToHtmlMailConverter.class);

  /**
   * Case-insensitive matching lets IMG and img both match, and DOTALL lets a tag span line breaks.
   * Only patterns built through compile get these flags.
   */
  private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;

  
  /**
   * Matches the image URLs, 3 groups are done: First group contain all characters before the
   * URL
   * Second group is the URL itself
   * Third group is the closing HTML tags
   */
//@formatter:off
public static final Pattern PATTERN_IMAGE = compile(
    "(" + 
      "<\\s*?IMG" +
    "[^<^>]+?" +
      "SRC\\s*?=\\s*?" +
    ")" +
    "(" + 
     "\"[^\"]*\"|'[^']*'" +
    ")" + 
    "([^<]*?" +
    ">" +
    ")");

  /**
   * Matches the stylesheet URLs, 3 groups are done: First group contain all characters before
   * the URL
   * Second group is the URL itself
   * Third group is the closing HTML tags
   */
  public static final Pattern PATTERN_STYLESHEET = compile(
      "(" + 
        "<\\s*?LINK" +
      "[^<^>]+?" +
        "HREF\\s*?=\\s*?" +
      ")" +
      "(" + 
        "\"[^\"]*\"|'[^']*'" +
      ")" + 
      "([^<]*?" +
      ">" +
      ")");

  /**
   * Matches the image URLs in inline CSS styles, 3 groups are done: First group contain all HTML
   * starting Tag
   * Second group is the URL itself
   * Third group is the closing HTML tag
   */
  public static final Pattern PATTERN_INLINE_CSS_IMAGES = compile(
      "(" + 
        "<\\s*?\\w+?" +
      "[^<^>]+?" +
        "STYLE\\s*?=\\s*?\"" +
      "[^<^>]+?" +
        "url\\s*?\\(" +
      ")" +
      "([^<^>]+?)" + 
      "(" +
        "\\)" +
      "[^<^>]*?" +
        "\"[^<]*?" +
      ">" +
      ")");

  /**
   * Matches the text hyperlink URLs, 3 groups are done: First group contain all characters
   * before the URL
   * Second group is the URL itself
   * Third group is the closing HTML tags
   */
    public static final Pattern PATTERN_LINK = compile(
       "(" + 
         "<\\s*?A" +
       "[^<^>]+?" +
         "HREF\\s*?=\\s*?" +
       ")" +
       "(" +
         "\"[^\"]*\"|'[^']*'" +
       ")" +
       "([^<]*?" +
       ">" +
       ")");
//@formatter:on

  private static final Pattern HTML_PAGE_TITLE_PATTERN = compile("<\\s*?title(?:\\s+?[^<>]+?)?\\s*?>(.*?)<\\s*?/\\s*?title\\s*?>");
  
  /**
   * Finds url(...) in downloaded CSS. Group 1 is the raw argument, which may still carry quotes,
   * and it stops before any } or >.
   */
  private static final Pattern PATTERN_CSS_URLS = compile("url\\s*?\\(([^}>]+?)\\)");
  
  /**
   * Non-greedy, so each tag is stripped separately. Without DOTALL, a tag that spans a line break
   * is not matched.
   */
  private static final Pattern ALL_HTML_TAGS = Pattern.compile("<.*?>");
  
  private static final Pattern NEW_LINE_TAGS = Pattern.compile("(\r\n|\n)");
  

  private final UriConfiguration uriConfiguration;

  private final Locale contentLocale;

  /**
   * Keyed by the expanded local URL, so each resource is downloaded once per converter. Being a
   * HashMap, it does not keep the order in which attachments were found.
   */
  private final Map<String, MailAttachment> attachments = new HashMap<>();

  /**
   * Every temporary file created so far, deleted in close.
   */
  private final List<File> attachmentFiles = new ArrayList<>();

  /**
   * Creates a converter for the page described by the given uri configuration
   *
   * @param uriConfiguration of request to generate a valid html response
   * @param contentLocale to use for converting the page
   */
  public HtmlPageToHtmlMailConverter(UriConfiguration uriConfiguration, Locale contentLocale) {
    API.checkNotNull(uriConfiguration, "uriConfiguration");
    this.uriConfiguration = uriConfiguration;
    this.contentLocale = contentLocale;
  }

  public Result convert() {
    try {
      // Any checked failure from download or rewriting is rethrown wrapped in an unchecked
      // RuntimeException.
      return execute();
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  private Result execute() throws Exception {
    HttpDownloader.StringResult result = getPageSource();
    // A redirect that was not followed leaves no usable page, so no pass runs and the empty result
    // reports no content.
    if (result.wasRedirected()) {
      return Result.EMPTY;
    }
    String originalContent = result.content();

    // Each pass works on the output of the one before. Stylesheets are therefore replaced by
    // inlined blocks before the inline-style and link passes see the markup.
    String newContent = processImageTags(originalContent);
    newContent = processStyleSheets(newContent);
    newContent = processCssImages(newContent);
    newContent = processLinks(newContent);

    var config = new EmailConfiguration();
    config.setMessageContent(newContent);
    config.setAttachments(attachmentsIds());
    // The title is read from the unmodified download, not from the rewritten content.
    String subject = parseTitleFromHtmlPage(originalContent);
    config.setSubject(subject);
    return new Result(config, attachments(), true);
  }
  
  private List<MailAttachment> attachments() {
    return this.attachments.values().stream().collect(Collectors.toList());
  }
  
  private String[] attachmentsIds() {
    return this.attachments.values().stream()
      .map(MailAttachment::contentId)
      .toArray(String[]::new);
  }

  HttpDownloader.StringResult getPageSource() throws IOException {
    HttpDownloader downloader = createDownloader();
    return downloader.downloadAsString();
  }

  private HttpDownloader createDownloader() {
    return new HttpDownloader(uriConfiguration.contentUri, contentLocale);
  }

  /**
   * Group 2 is the quoted URL, quotes included. The replacement puts double quotes around the cid
   * reference and keeps groups 1 and 3, so <img alt=x src='/a.png'> becomes <img alt=x
   * src="cid:ID">, where ID is the attachment's content id. If a URL is not embedded or its
   * download fails, appendReplacement is skipped, and the match is copied unchanged by the next
   * append.
   */
  private String processImageTags(String content) {
    Matcher m = PATTERN_IMAGE.matcher(content);
    StringBuilder newContent = new StringBuilder();
    while (m.find()) {
      ResourceUrl url = ResourceUrl.create(m.group(2));
      if (url.needsToBeEmbedded()) {
        cacheAttachment(url).ifPresent(replacementUrl -> {
          // quoteReplacement keeps a $ or \ in the URL from being read as a group reference, while
          // $1 and $3 are meant as references.
          m.appendReplacement(newContent, new StringBuilder("$1\"").
                  append(Matcher.quoteReplacement(replacementUrl)).
                  append("\"$3").toString());
        });
      }
    }
    m.appendTail(newContent);
    return newContent.toString();
  }

  private String processStyleSheets(String content) throws Exception {
    Matcher m = PATTERN_STYLESHEET.matcher(content);
    StringBuilder newContent = new StringBuilder();
    while (m.find()) {
      ResourceUrl url = ResourceUrl.create(m.group(2));
      if (url.needsToBeEmbedded()) {
        // The stylesheet is fetched and its image URLs are embedded before it is inlined, and the
        // whole link tag is replaced by a style block. A failed stylesheet download propagates and
        // fails the conversion, unlike a failed image download.
        String css = getProcessedCss(url);
        String inlineCss = new StringBuilder("<style type=\"text/css\">")
                .append("\n")
                .append(css)
                .append("\n")
                .append("</style>")
                .toString();
        // The CSS text is quoted as a whole because it may contain $ or backslashes.
        m.appendReplacement(newContent, Matcher.quoteReplacement(inlineCss));
      }
    }
    m.appendTail(newContent);
    return newContent.toString();
  }

  private String processCssImages(String content) {
    Matcher m = PATTERN_INLINE_CSS_IMAGES.matcher(content);
    StringBuilder newContent = new StringBuilder();
    while (m.find()) {
      // Here group 2 is the bare url() argument, so the replacement adds no quotes.
      ResourceUrl url = ResourceUrl.create(m.group(2));
      if (url.needsToBeEmbedded()) {
        cacheAttachment(url).ifPresent(replacementUrl -> {
          m.appendReplacement(newContent,
                  new StringBuilder("$1").
                  append(Matcher.quoteReplacement(replacementUrl)).
                  append("$3").toString());
        });
      }
    }
    m.appendTail(newContent);
    return newContent.toString();
  }

  private String processLinks(String content) {
    Matcher m = PATTERN_LINK.matcher(content);
    StringBuilder newContent = new StringBuilder();
    while (m.find()) {
      // Only URLs whose cleaned form starts with "/" are expanded. All other forms stay as
      // written.
      ResourceUrl url = ResourceUrl.createAndRemoveLocalHost(m.group(2));
      if (url.url().startsWith("/")) {
        try {
          var replacementUrl = this.uriConfiguration.expandToExternalUrl(url.url());
          m.appendReplacement(newContent, new StringBuilder("$1\"").
                  append(Matcher.quoteReplacement(replacementUrl)).
                  append("\"$3").toString());
        } catch (Exception ex) {
          // On failure the original link stays in the content and the pass continues.
          LOGGER.error("Failed to replace relative URL (''{0}'') in mail content with an absolute one. Probably URL violates RFC 2396", ex, url);
        }
      }
    }
    m.appendTail(newContent);
    return newContent.toString();
  }

  /**
   * Only the first title element is used. Its text is trimmed, entities are decoded, and then any
   * tags and line breaks are turned into spaces. Because decoding runs first, an escaped &lt;b&gt;
   * is also stripped.
   */
  private static String parseTitleFromHtmlPage(String htmlContent) {
    Matcher titelMatcher = HTML_PAGE_TITLE_PATTERN.matcher(htmlContent);
    if (titelMatcher.find() && titelMatcher.groupCount() >= 1) {
      String title = titelMatcher.group(1).trim();
      title = StringEscapeUtils.unescapeHtml4(title);
      title = ALL_HTML_TAGS.matcher(title).replaceAll(" ");
      title = NEW_LINE_TAGS.matcher(title).replaceAll(" ");      
      // Titles over 500 characters are cut to their trimmed first 250 plus "...". A 600-character
      // title thus ends up at no more than 253 characters, while one of 400 is kept whole.
      if (title.length() > 500) {
        title = new StringBuilder(StringUtils.trim(title.substring(0, 250)))
                .append("...").toString();
      }
      return title;
    } else {
      LOGGER.warn("Could not parse title tag for mail subject. Note, that html-tag "
      		+ "inside the title-tags are not allowed!");
    }
    // This fallback is not empty, so HtmlPageSender's default subject is not used when no title is
    // found.
    return "No mail subject found";
  }

  /**
   * The stylesheet is fetched through its local URL and always decoded as UTF-8. Each embeddable
   * url(...) is rewritten, so "background:url(/img/x.png)" becomes "background:url(cid:ID)".
   */
  private String getProcessedCss(ResourceUrl cssUrl) throws Exception {
    StringBuilder result = new StringBuilder();
    HttpDownloader downloader =
            new HttpDownloader(new URI(this.uriConfiguration.expandToLocalUrl(cssUrl.url())),
                    contentLocale);
    String css = new String(downloader.downloadAsByteArray().content(), StandardCharsets.UTF_8);

    Matcher m = PATTERN_CSS_URLS.matcher(css);
    while (m.find()) {
      ResourceUrl url = ResourceUrl.create(m.group(1));
      // URLs that need no embedding get no appendReplacement, so they are copied unchanged.
      if (url.needsToBeEmbedded()) {
        if (url.isSupportedInCss()) {
          cacheAttachment(url).ifPresentOrElse(
              replacementUrl -> m.appendReplacement(result, new StringBuilder("url(").
                      append(Matcher.quoteReplacement(replacementUrl)).
                      append(")").toString()),
              () -> m.appendReplacement(result, ""));
        }
        else {
          // An embeddable URL of an unsupported content type is removed entirely.
          m.appendReplacement(result, "");
          LOGGER.debug("URL ''{0}'' in stylesheet references not supported content type. Only images are supported.", url);
        }
      }
    }
    m.appendTail(result);
    return result.toString();
  }

  /**
   * Returns "cid:" plus the content id. Download and URI errors are logged and give an empty
   * Optional, which callers treat as "leave as is" in html and "drop" in CSS.
   */
  private Optional<String> cacheAttachment(ResourceUrl url) {
    try {
      return Optional.of(new StringBuilder("cid:").append(createAttachment(url).contentId()).toString());
    } catch (IOException | URISyntaxException ex) {
      LOGGER.error(new StringBuilder("Attachment download failed for url '").append(url.url()).append("'.").toString(), ex);
    }
    return Optional.empty();
  }

  private MailAttachment createAttachment(ResourceUrl realUrl) throws IOException, URISyntaxException {
    // The key is the expanded local URL, so two references that expand to the same address share
    // one download and one content id.
    String fullUrl = this.uriConfiguration.expandToLocalUrl(realUrl.url());
    MailAttachment attachment = attachments.get(fullUrl);
    if (attachment != null) {
      return attachment;
    }
    attachment = downloadAttachment(ResourceUrl.create(fullUrl));
    attachments.put(fullUrl, attachment);
    return attachment;
  }

  private MailAttachment downloadAttachment(ResourceUrl url) throws IOException, URISyntaxException {
    // The id is the three-digit count of attachments stored so far, then "_" and the filename. The
    // first gets "000_" and the third "002_", which keeps ids distinct when filenames repeat.
    String attachmentId = new StringBuilder(String.format("%03d", attachments.size())).append("_").append(url.filename()).toString();
    // The attachment id is used as the temporary file's suffix.
    File tempFile = File.createTempFile(PREFIX_TEMPORARY_MAIL_ATTACHMENT, attachmentId);
    HttpDownloader downloader = new HttpDownloader(new URI(url.url()), this.contentLocale);
    downloader.downloadToFile(tempFile);
    attachmentFiles.add(tempFile);
    // The inline content id equals the id written into the cid: reference, which ties the
    // attachment to its place in the html.
    return MailAttachment.create().inline(attachmentId).file(tempFile.toPath()).toMailAttachment();
  }

  @Override
  public void close() {
    // Files are deleted quietly, and the lists are cleared, so a second close does nothing.
    attachmentFiles.forEach(FileUtils::deleteQuietly);
    attachmentFiles.clear();
    attachments.clear();
  }

  private static Pattern compile(String pattern) {
    return Pattern.compile(pattern, FLAGS);
  }

  public static class Result {
    
    /**
     * EMPTY has a null config, so callers must check isMailContentAvailable before calling
     * config().
     */
    private static final Result EMPTY = new Result(null, List.of(), false);

    private final EmailConfiguration config;
    private final List<MailAttachment> attachments;
    private final boolean isMailContentAvailable;

    public Result(EmailConfiguration config, List<MailAttachment> attachments, boolean isMailContentAvailable) {
      this.config = config;
      // The list is copied, so clearing the converter's map on close does not empty an existing
      // Result.
      this.attachments = List.copyOf(attachments);
      this.isMailContentAvailable = isMailContentAvailable;
    }

    public EmailConfiguration config() {
      return this.config;
    }

    public List<MailAttachment> attachments() {
      return this.attachments;
    }

    public boolean isMailContentAvailable() {
      return isMailContentAvailable;
    }
  }
}
