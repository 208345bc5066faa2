/*
 * Rewrites HTML so that image tags whose source points to a CMS resource reference a content id
 * instead, and collects the CMS paths to attach as inline parts. Each distinct CMS path gets one
 * random UUID content id, which is reused for repeated references. Images with other sources stay
 * as they are.
 */
package ch.veltavan.ivy.mail.bpm.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CmsImageEmbedder {

  /**
   * Group 1 is the tag start up to the equals sign, group 2 is the quoted source value including
   * its quotes, and group 3 is the rest up to the closing bracket.
   */
  private static final Pattern PATTERN_IMAGE = Pattern.compile("(<\\s*?IMG[^<^>]+?SRC\\s*?=\\s*?)(\"[^\"]*\"|'[^']*')([^<]*?>)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  /**
   * Matches a source with a dollar-prefixed segment followed by "?" and a word character. Group 2
   * runs from the first slash up to the first dot, so "$x/Images/logo.png?v=1" gives /Images/logo.
   */
  private static final Pattern PATTERN_CMS_IMAGE_URL = Pattern.compile("\\$[^/]*((/[^\\.]*)[^\\?]*)\\?\\w");

  private final String content;

  CmsImageEmbedder(String content) {
    this.content = content;
  }

  Result inline() {
    List<InlineImage> images = new ArrayList<>();
    StringBuilder newContent = new StringBuilder();
    Matcher matcher = PATTERN_IMAGE.matcher(content);
    while (matcher.find()) {
      String url = matcher.group(2).trim();
      Matcher UrlMatcher = PATTERN_CMS_IMAGE_URL.matcher(url);

      if (UrlMatcher.find()) {
        String cmsPath = UrlMatcher.group(2);
        String contentId = "";
        Optional<InlineImage> image = find(images, cmsPath);
        if (image.isPresent()) {
          contentId = image.get().contentId;
        } else {
          contentId = UUID.randomUUID().toString();
          images.add(new InlineImage(contentId, cmsPath));
        }
        // Tags whose source is not a CMS URL are not replaced; appendReplacement and appendTail
        // copy that skipped text unchanged. The id is passed through quoteReplacement so it cannot
        // be read as a group reference.
        matcher.appendReplacement(newContent,
          "$1" + "\"" + Matcher.quoteReplacement("cid:" + contentId) + "\"" + "$3");
      }
    }
    matcher.appendTail(newContent);

    return new Result(newContent.toString(), images);
  }

  private static Optional<InlineImage> find(List<InlineImage> images, String cmsPath) {
    return images.stream()
      .filter(image -> image.cmsPath.equals(cmsPath))
      .findAny();
  }

  static class Result {
    final String newContent;
    final List<InlineImage> images;

    private Result(String newContent, List<InlineImage> images) {
      super();
      this.newContent = newContent;
      this.images = images;
    }

  }

  static class InlineImage {

    final String contentId;
    final String cmsPath;

    private InlineImage(String contentId, String cmsPath) {
      super();
      this.contentId = contentId;
      this.cmsPath = cmsPath;
    }

  }

}
