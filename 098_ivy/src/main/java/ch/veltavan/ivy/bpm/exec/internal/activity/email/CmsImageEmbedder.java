/*
 * Rewrites HTML so that IMG tags whose SRC points to a CMS image use cid: references, and reports
 * which CMS paths must be sent as inline attachments under which content ids. inline() scans the
 * content once and returns a Result that pairs the rewritten HTML with the list of InlineImage
 * entries.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.email;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CmsImageEmbedder
{
  private static final Pattern PATTERN_IMAGE =
          Pattern.compile("(<\\s*?IMG[^<^>]+?SRC\\s*?=\\s*?)(\"[^\"]*\"|'[^']*')([^<]*?>)", Pattern.CASE_INSENSITIVE
                  | Pattern.DOTALL);
  /**
   * Matches a '$', a path and a query; for "$app/Images/logo.png?l=en" group 2 is "/Images/logo",
   * the text from the first slash up to the first dot.
   */
  private static final Pattern PATTERN_CMS_IMAGE_URL = Pattern.compile("\\$[^/]*((/[^\\.]*)[^\\?]*)\\?\\w");

  private final String content;

  CmsImageEmbedder(String content)
  {
    this.content = content;
  }

  Result inline()
  {
    var images = new ArrayList<InlineImage>();
    var newContent = new StringBuilder();
    var matcher = PATTERN_IMAGE.matcher(content);
    while (matcher.find())
    {
      var url = matcher.group(2).trim();
      var urlMatcher = PATTERN_CMS_IMAGE_URL.matcher(url);
      // A SRC value that doesn't match is not replaced; appendReplacement and appendTail copy it
      // over unchanged.
      if (urlMatcher.find())
      {
        var cmsPath = urlMatcher.group(2);
        String contentId = "";
        // Repeated references to the same path reuse one content id, so each image is attached
        // once.
        var image = find(images, cmsPath);
        if (image.isPresent())
        {
          contentId = image.get().contentId;
        }
        else
        {
          contentId = UUID.randomUUID().toString();
          images.add(new InlineImage(contentId, cmsPath));
        }

        // Groups 1 and 3 keep the tag text around the quoted value and only that value is
        // replaced; quoteReplacement stops a '$' or '\' in the id from being read as a group
        // reference.
        matcher.appendReplacement(newContent, "$1\""
                + Matcher.quoteReplacement("cid:" + contentId) + "\"$3");
      }
    }
    matcher.appendTail(newContent);
    return new Result(newContent.toString(), images);
  }

  private static Optional<InlineImage> find(List<InlineImage> images, String cmsPath)
  {
    return images.stream().filter(image -> image.cmsPath.equals(cmsPath)).findAny();
  }

  static class Result
  {
    final String newContent;
    final List<InlineImage> images;

    private Result(String newContent, List<InlineImage> images)
    {
      this.newContent = newContent;
      this.images = images;
    }
  }

  static class InlineImage
  {
    final String contentId;
    final String cmsPath;

    private InlineImage(String contentId, String cmsPath)
    {
      this.contentId = contentId;
      this.cmsPath = cmsPath;
    }
  }
}
