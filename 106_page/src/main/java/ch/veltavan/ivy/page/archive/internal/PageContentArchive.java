package ch.veltavan.ivy.page.archive.internal;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.workflow.IPageElement;
import ch.veltavan.ivy.workflow.ITask;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * This class wraps all logic needed to capture the created html page to the archive as html page, along with the form
 * input data.
 */
class PageContentArchive {
  /** the complete page content recollected from the addPageContent methods. */
  private StringBuffer pageContent = new StringBuffer(2000);

  /** The content type of the archived page part. */
  private String pageContentType;

  /**
   * A {@link Map} as form data. The map value can have the type of {@link String} or {@link String[]}. The keys are
   * unique.
   */
  private Map<String, Object> formData;

  private ITask task;

  private IPageElement pageElement;

  private String requestUri;

  private String name;

  PageContentArchive(ITask workflowTask, IPageElement page, String uri, String name) {
    this.task = workflowTask;
    this.pageElement = page;
    requestUri = uri;
    this.name = name;
  }

  /**
   * Every call returns a new wrapper, but all of them record into this one archive.
   */
  HttpServletResponse getHttpServletResponse(HttpServletResponse originalResponse) {
    return new PageContentArchiveHttpServletResponse(originalResponse, this);
  }

  void setFormData(Map<String, Object> formData) {
    this.formData = formData;
  }

  /**
   * Persists whatever was captured so far; the content type stays null if setContentType was never
   * called on the wrapper.
   */
  void store() throws PersistencyException, IOException {
    pageElement.createPageArchive(task,
            pageContent.toString(),
            pageContentType,
            FormDataConverterUtil.formData2String(formData),
            requestUri,
            name);
  }

  /**
   * off and len select a slice of c; only that slice is appended.
   */
  void addPageContent(char[] c, int off, int len) {
    pageContent.append(c, off, len);
  }

  void addPageContent(int i) {
    // a single written character, not its numeric code
    pageContent.append((char) i);
  }

  /**
   * off and len count from the start of str, as in Writer.write(String, int, int).
   */
  void addPageContent(String str, int off, int len) {
    pageContent.append(str.toCharArray(), off, len);
  }

  void setPageContentType(String pageContentType) {
    this.pageContentType = pageContentType;
  }

}
