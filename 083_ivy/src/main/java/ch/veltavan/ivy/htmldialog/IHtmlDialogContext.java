package ch.veltavan.ivy.htmldialog;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.htmldialog.internal.HtmlDialogContext;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.scripting.objects.File;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ITask;

/**
 * Init environment of a dialog invocation.<br>
 * Has ability to generate specific links<br>
 * Provides access to the current user session<br>
 * Provides access to the ivy environment
 */
@PublicAPI
public interface IHtmlDialogContext
{

  /**
   * Gets a request parameter of the HTTP request.
   * @param paramName name of the HTTP request parameter
   * @return the request parameter or null if there's none.
   */
  @PublicAPI
  String get(String paramName);

  /**
   * Gets a request parameter of the HTTP request or if the parameter is not set the specified default value.
   * @param name name of the parameter
   * @param deflt default value if parameter not set
   */
  @PublicAPI
  String get(String name, String deflt);

  /**
   * Gets the associated java object for a HTTP request parameter.
   * @param name name of the HTTP request parameter
   * @return the associated object or <code>null</code>
   */
  @PublicAPI
  Object getObject(String name);

  /**
   * Gets a reference to WEB link for a process start. This is the same as calling the method with the same name and
   * signature and passing in the second parameter a <code>false</code>.
   * <p>
   * Deprecated as of Ivy 11.3<br>
   * Instead use {@link #startLink(String)}
   *
   * @param start the name of the linked process start.
   * @return a reference to WEB link for a process start
   */
  @Deprecated(since = "11.3", forRemoval = true)
  @PublicAPI
  String ref(String start);

  /**
   * Gets a reference to WEB link for a process start.
   * @param start the name of the linked process start.
   * @param secure true, if a secure link is required, false otherwise Note that a secure link will only be returned if
   *        the http server from which this link is called uses the secure protocol.
   * @return a reference to WEB link for a process start
   * @deprecated since 9.1 use {@link #ref(String)} and prefix process start link with <tt>.</tt>
   */
  @Deprecated(since = "9.1", forRemoval = true)
  @PublicAPI
  default String ref(String start, boolean secure)
  {
    // The secure flag is ignored; the result is always the same as ref(start).
    return ref(start);
  }

  /**
   * Gets a reference to the download URL of a file.
   * <p>
   * Deprecated as of Ivy 11.3<br>
   * Instead use {@link #fileLink(File)} and forward the link target in the first task action step.
   * 
   * @param file file to reference
   * @return reference to the file
   */
  @Deprecated(since = "11.3")
  @PublicAPI
  String fileref(File file);
  
  /**
   * Get the link to a file where the file is generated at the time of calling this method. 
   * The content of the file will be generated or accessed at the moment the user clicks on
   * link. Eventual globalvars fetched from the file will be the actual ones of the user at
   * that moment.
   * @param file
   * @return The WebLink to the file.
   */
  WebLink fileLink(File file);

  /**
   * Gets a reference to the download URL of a file with specific protocol support.
   * <p>
   * Deprecated as of Ivy 11.3<br>
   * Instead use {@link #fileLink(String, boolean)} with same parameter and forward the link target in the first task action step.
   * @param uri cm uri file identifier
   * @param secure whether to return a secure link to the file. Note that a secure link will only be returned if the
   *        uri in the file variable <code>cms.global.file-X</code> is already using the https protocol.
   * @return reference to the file
   */
  @Deprecated(since = "11.3")
  @PublicAPI
  String fileref(String uri, boolean secure);

  /**
   * Gets a WebLink to the download URL of a file with specific protocol support.
   *
   * @param uri cm uri file identifier
   * @param secure whether to return a secure link to the file. Note that a secure link will only be returned if the
   *        uri in the file variable <code>cms.global.file-X</code> is already using the https protocol.
   * @return WebLink to the file
   */
  @PublicAPI
  WebLink fileLink(String uri, boolean secure);

  /**
   * Gets a link to an existing task.
   *
   * @param task the base task
   * @return a reference to the link that when following it will execute the task
   */
  @Deprecated(since = "9.1")
  @PublicAPI
  String taskStartRef(ITask task);

  /**
   * Gets a link to an existing task.
   *
   * @param task the base task
   * @return a reference to the link that when following it will execute the task
   */
  @PublicAPI
  @Deprecated(since = "8.0")
  String taskstartref(ITask task);

  /**
   * Gets a link to an existing task that display the target page inside the task view.
   *
   * @param task the base task
   * @return a reference to the link that when following it will execute the task
   */
  @Deprecated(since = "9.1")
  @PublicAPI
  String taskStartInFrameRef(ITask task);

  /**
   * Gets anSrc-Attribute of an URL for a start computer element. Convenience-Method to generate the href for a
   * <form>-tag to start a new task. The same as {@link #startLink(String)}
   * <p>
   * To post data to this start just name the input fields just like it is done with
   * {@link #taskStartRef(ITask)}. Your request will look like this<br>
   * POST /process/processRd-0000002/2418EDB79764DA95/startTask/f01.iwp.start HTTP/1.1<br>
   * <br>
   * <b>Example:</b><br>
   * <code>&lt;form action=&quot;&lt;%=ivy.html.startRef('admindata')%&gt;&quot;&gt;<br>
   *	...<br>
   * &lt;/form&gt;</code>
   * </p>
   *
   * @param start The start computer element identifier (e.g. <code>pardon.pardon</code>)
   * @return a string containing the <tt>./startstarter/...</tt> part of the start url
   * @deprecated since 11.3 use {@link #startLink(String)}
   */
  @Deprecated(since = "11.3")
  @PublicAPI
  String startRef(String start);

  /**
   * Gets a Link with the start parameter.
   *
   * @param start the name of the linked process start.
   * @return a Link with the start parameter
   */
  @PublicAPI
  WebLink startLink(String start);
  
  /**
   * Gets an SRC-Attribute of an URL for a start computer element. Convenience-Method to generate the href for a
   * <form>-tag to start a new task. The same as {@link #startRef(String)}.
   * <p>
   * To post data to this start just name the input fields just like it is done with
   * {@link #taskStartRef(ITask)}. Your request will look like this<br>
   * POST /process/processRd-0000002/2418EDB79764DA95/startTask/f01.iwp.start HTTP/1.1<br>
   * <br>
   * <b>Example:</b><br>
   * <code>&lt;form action=&quot;&lt;%=ivy.html.startref('admindata')%&gt;&quot;&gt;<br>
   *    ...<br>
   * &lt;/form&gt;</code>
   * </p>
   *
   * @param start The start computer element identifier (e.g. <code>pardon.pardon</code>)
   * @return a string containing the <tt>./startstarter/...</tt> part of the start url
   * @deprecated since 8.0 use {@link #startRef(String)} and prefix starter id with <tt>.</tt>
   */
  @PublicAPI
  @Deprecated(since = "8.0")
  String startref(String start);
  
  /**
   * Gets an Src-Attribute of an URL for a start computer element. Convenience-Method to generate the href for a
   * <form>-tag to start a new task. The same as {@link #startref(String)} with inFrame set to true. Note
   * that isGlobalWizard(, dialogName) is true, the dialog will fill the whole browser frame. Otherwise it will be shown 
   * inside the process area.<br>
   * <i>If called from a global dialog the created process 
   * will fill the complete frame. If called from a process dialog, the created process 
   * will be contained in the process dialog area (right)</i>
   * 
   * @param start The start computer element identifier (e.g. <code>pardon.pardon</code>)
   * @return a string containing the <tt>./startstarter/...</tt> part of the start url
   */
  @PublicAPI
  String startInFrameRef(String start);

  /**
   * Gets a Link with the start parameter. Note, that isGlobalWizard(, dialogName) is true, the dialog will fill the
   * whole browser frame. Otherwise it will be shown inside the process area.<br>
   * <i>If called from a global dialog the created process
   * will fill the complete frame. If called from a process dialog, the created process
   * will be contained in the process dialog area (right)</i>
   *
   * @param start The start computer element identifier (e.g. <code>admindata</code>)
   * @return the appropriate HTML fragment
   */
  @PublicAPI
  WebLink startInFrameLink(String start);
  
  /**
   * Gets a reference to a ContentObject.
   * <p>
   * Deprecated as of Ivy 11.3<br>
   * Instead use {@link #coLink(ContentObject)} and forward the link as first HTML dialog step or call
   * <tt>ivy.html.cm.coLink(ContentObjecty)</tt>.
   *
   * @param object CM content object
   * @return a reference to the ContentObject
   */
  @Deprecated(since = "11.3")
  @PublicAPI
  String coref(ContentObject object);
  
  /**
   * Gets a WebLink to a ContentObject.
   *
   * @param object CM content object
   * @return a WebLink to the contentObject
   */
  @PublicAPI
  WebLink coLink(ContentObject object);
  
  /**
   * Gets a reference to a URI of a ContentObject.
   * <p>
   * Deprecated as of Ivy 11.3<br>
   * Instead use {@link #coLink(String)} and forward the link as first HTML dialog step or call
   * <tt>ivy.html.cm.coLink(String)</tt> in quirk mode.
   *
   * @param uri CM reference
   * @return a reference to the ContentObject
   */
  @Deprecated(since = "11.3")
  @PublicAPI
  String coref(String uri);
  
  /**
   * Gets a WebLink to a URI in the ContentManager.
   *
   * @param uri CM reference
   * @return a WebLink to the uri
   */
  @PublicAPI
  WebLink coLink(String uri);
  
  /**
   * Writes the html encoded version of the text to the response.
   * @param text
   * @return the string that is appended to the response
   */
  @PublicAPI
  String wr(String text);

  /**
   * Gets the URI of the current and active web dialog. The dialog can be specified relative to the current one
   * (relative means <code>./dialog.html</code>), an absolute dialog (<code>/ch/ivy/sample/Module/ABC/dialog.html</code>).
   * Remote dialogs are not supported.
   *
   * @return an empty string
   */
  @Deprecated(since = "9.4", forRemoval = true)
  @PublicAPI
  default String getCurrentContentPageUri()
  {
    // Always the empty string, whatever dialog is active.
    return "";
  }

  /**
   * Gets a reference to WEB link that displays the current task list.
   * <p>
   * Deprecated as of Ivy 11.3<br>
   * Instead use {@link #taskListLink()} and forward the link as first task action step.
   *
   * @return a reference to WEB link that displays the current task list
   */
  @Deprecated(since = "11.3")
  @PublicAPI
  String taskListRef();

  /**
   * Gets the link to the current task list.
   *
   * @return the appropriate WebLink
   */
  @PublicAPI
  WebLink taskListLink();

  /**
   * Gets a reference to WEB link that displays the current process/task-start list.
   * <p>
   * Deprecated as of Ivy 11.3<br>
   * Instead use {@link #processStartListLink()} and forward the link as first HTML dialog step.
   *
   * @return a reference to WEB link that displays the current process/task-start list
   */
  @Deprecated(since = "11.3")
  @PublicAPI
  String processStartListRef();

  /**
   * Gets the link to the current process/task-start list.
   *
   * @return the appropriate WebLink
   */
  @PublicAPI
  WebLink processStartListLink();

  /**
   * Gets a reference to WEB link that displays the current application home.
   * <p>
   * Deprecated as of Ivy 11.3<br>
   * Instead use {@link #applicationHomeLink()} and forward the link as first HTML dialog step.
   *
   * @return a reference to WEB link that displays the current application home
   */
  @Deprecated(since = "11.3")
  @PublicAPI
  String applicationHomeRef();
  
  /**
   * Gets the link to the current application home.
   *
   * @return the appropriate WebLink
   * @deprecated since 12.0.10, because this {@link WebLink} points to default html dialog index page
   *             <code>[public html dialog root]/index.html</code> and therefore is <code>null</code> if the index page
   *             does not exist. Use {@link #appHomeLink()} instead!
   */
  @Deprecated(since = "12.0.10")
  @PublicAPI
  WebLink applicationHomeLink();
  
  /**
   * Gets the link to the current application home. The returned link uses the configured html application end point
   * that by default is the systems default index page <code>[public html dialog root]/index.html</code>
   *
   * @return the appropriate WebLink
   */
  @PublicAPI
  WebLink appHomeLink();
  
  /**
   * Gets the link that points to the applications html page root directory
   *
   * @return the appropriate WebLink
   */
  @PublicAPI
  WebLink appBaseLink();
  
  /**
   * Gets the link to the engines base directory
   *
   * @return the appropriate WebLink
   */
  @PublicAPI
  WebLink baseLink();
  
  /**
   * Gets the link to the users home page of the process engine HTML file server.
   * The URI points to the home folder below <code>designerweb</code> folder.
   * 
   * <p>
   * Examples
   * <ul>
   * <li>http://localhost:8080/iva/plugins/xdesignerWeb/home/myTestUser</li>
   * </ul>
   *
   * @return the appropriate WebLink
   */
  @PublicAPI
  WebLink homeLink();

  /**
   * Creates a link to the view in the current ivy project
   * without any parameter.
   * 
   * e.g. <code>view('dialogs/Link.jsf')</code> creates the WebLink
   * to the dialog located under <code>src_hd/dialogs/Link.jsf</code>
   * 
   * @param viewPath - path to the view
   * @return the appropriate WebLink
   */
  @PublicAPI
  WebLink viewLink(String viewPath);
  
  /**
   * Gets a reference to WEB link that displays the current user login page.
   * <p>
   * Deprecated as of Ivy 11.3<br>
   * Instead use {@link #loginLink()} and forward the link as first HTML dialog step if the user
   * should be redirected to the login page.
   *
   * @return a reference to WEB link that displays the current user login page
   */
  @Deprecated(since = "11.3")
  @PublicAPI
  String loginRef();
  
  /**
   * Get the link to the current loginPage.
   *
   * @return the appropriate WebLink
   */
  @PublicAPI
  WebLink loginLink();
  
  /**
   * Get the link to the current notification settings
   *
   * @return the appropriate WebLink
   */
  @PublicAPI
  WebLink userNotificationSettingsLink();
  
  /**
   * Gets an HTML text field.
   *
   * @param name the name of the text field
   * @return the appropriate HTML fragment
   * @deprecated The usage of 'tb' will be removed
   */
  @Deprecated(since = "9.3", forRemoval = true)
  String tb(String name);

  /**
   * Gets an HTML checkbox element.
   *
   * @param paramName the name of the checkbox
   * @param values the values that is transported when the checkbox is selected. Multiple values for the checkbox must
   *        be separated with ','. If no comma is contained, the only value is used for value and label.
   * @return the appropriate HTML fragment
   * @deprecated The usage of 'checkbox' will be removed
   */
  @Deprecated(since = "11.3", forRemoval = true)
  String checkbox(String name, String values);

  /**
   * Gets an HTML checkbox element.
   *
   * @param paramName the name of the checkbox
   * @param values the values that is transported when the checkbox is selected. Multiple values for the checkbox must
   *        be a comma-separated list.
   * @param labels the labels that are displayed next to the checkbox. The same number of labels like values are
   *        expected, separated with ','
   * @return the appropriate HTML fragment
   * @deprecated The usage of 'checkbox' will be removed
   */
  @Deprecated(since = "11.3", forRemoval = true)
  String checkbox(String name, String values, String labels);

  /**
   * Gets an HTML drop down menu element.
   *
   * @param paramName the name of the parameter
   * @param values the values that are transported when the menu is selected<br>
   *        Each entry of the menu item is separated by a ';'.<br>
   *        Each menu item is a group of [label]=[value]. If no special equals sign for assignment is defined, the same
   *        value is taken for label and value.
   * @param selected item that is selected initially
   * @param optionCount number of options that are visible<br>
   *        If optionCount is 1 the menu looks like a combobox, otherwise it looks like a list box
   * @return the appropriate HTML fragment
   * @see #menu(String, String, int, String)
   * @deprecated The usage of 'menu' will be removed
   */
  @Deprecated(since = "11.3", forRemoval = true)
  String menu(String paramName, String values, int selected, String optionCount);

  /**
   * Gets an HTML drop down menu element.
   *
   * @param paramName the name of the parameter
   * @param labels the labels that are used for the menu items. The values are separated with ','
   * @param values the values that are transported when the menu is selected. The values are separated with ','
   * @param selected item that is selected initially
   * @param optionCount number of options that are visible<br>
   *        If optionCount is 1 the menu looks like a combobox, otherwise it looks like a list box
   * @param options the HTML options (written to the tag with out ' ') that are inserted in the open
   *        tag {@code <select>}. Several options are divided by ','
   * @return the appropriate HTML fragment
   * @see #menu(String, String, int, String, String)
   * @deprecated The usage of 'menu' will be removed
   */
  @Deprecated(since = "11.3", forRemoval = true)
  String menu(String paramName, String labels, int values, String selected, String optionCount);

  /**
   * Gets an HTML radio selection element.
   *
   * @param paramName the name of the radio element
   * @param values the values that are transported when the radio element is selected.<br>
   *        Each entry of the radio items is separated by a ';'.<br>
   *        Each radio item is a group of [label]=[value]. If no special equals sign for assignment is defined, the
   *        same value is taken for label and value.
   * @param selected item that is selected initially
   * @return the appropriate HTML fragment
   * @see #radioselection(String, String, int, String)
   * @deprecated The usage of 'radioselection' will be removed
   */
  @Deprecated(since = "11.3", forRemoval = true)
  String radioselection(String paramName, String values, String selected);

  /**
   * Gets an HTML radio selection element.
   *
   * @param paramName the name of the radio element
   * @param values the values that are transported when the radio element is selected.
   * @param columns number of columns of the radio element
   * @param selected item that is selected initially
   * @return the appropriate HTML fragment
   * @see #radioselection(String, String, int, String, String)
   * @deprecated The usage of 'radioselection' will be removed
   */
  @Deprecated(since = "11.3", forRemoval = true)
  String radioselection(String paramName, String values, int columns, String selected);

  /**
   * Gets an HTML radio selection element.
   *
   * @param paramName the name of the radio element
   * @param values the values that are transported when the radio element is selected.
   * @param columns number of columns of the radio element
   * @param selected item that is selected initially
   * @param options additional HTML options of the radio element
   * @return the appropriate HTML fragment
   * @deprecated The usage of 'radioselection' will be removed
   */
  @Deprecated(since = "11.3", forRemoval = true)
  String radioselection(String paramName, String values, int columns, String selected, String options);

  /**
   * Gets an HTML checkbox selection element.
   *
   * @param paramName the name of the radio element
   * @param values the values that are transported when the radio element is selected.<br>
   *        Each entry of the radio items is separated by a ';'.<br>
   *        Each radio item is a group of [label]=[value]. If no special equals sign for assignment is defined, the
   *        same value is taken for label and value.
   * @param selected item that is selected initially
   * @return the appropriate HTML fragment
   * @see #checkboxselection(String, String, int, String)
   * @deprecated The usage of 'checkboxselection' will be removed
   */
  @Deprecated(since = "11.3", forRemoval = true)
  String checkboxselection(String paramName, String values, String selected);

  /**
   * Gets an HTML checkbox selection element.
   *
   * @param paramName the name of the checkbox element
   * @param values the values that are transported when the checkbox element is selected.
   * @param columns number of columns of the checkbox element
   * @param selected item that is selected initially
   * @return the appropriate HTML fragment
   * @see #checkboxselection(String, String, int, String, String)
   * @deprecated The usage of 'checkboxselection' will be removed
   */
  @Deprecated(since = "11.3", forRemoval = true)
  String checkboxselection(String paramName, String values, int columns, String selected);

  /**
   * Gets an HTML checkbox selection element.
   *
   * @param paramName the name of the checkbox element
   * @param values the values that are transported when the checkbox element is selected.
   * @param columns number of columns of the checkbox element
   * @param selected item that is selected initially
   * @param options additional HTML options of the checkbox element
   * @return the appropriate HTML fragment
   * @deprecated The usage of 'checkboxselection' will be removed
   */
  @Deprecated(since = "11.3", forRemoval = true)
  String checkboxselection(String paramName, String values, int columns, String selected, String options);

  /**
   * Escape the best version of the passed string for the current request.<br>
   * Currently supported is<br>
   * <i>Escape.MINIMAL_HTML</i> for Normal request<br>
   * <i>Escape.JAVA_SCRIPT_STRING</i> for &lt;JSON>-Requests
   * 
   * @param value to escape for a safest use in a list
   * @return the appropriate string
   */
  @PublicAPI
  public String escape(Object value);
  
  /**
   * Escape the best version of the passed string for the current request.<br>
   * Currently supported is<br>
   * <i>Escape.MINIMAL_HTML</i> for Normal request<br>
   * <i>Escape.JAVA_SCRIPT_STRING</i> for &lt;JSON>-Requests
   * 
   * @param value to escape for a safest use in a list
   * @return the appropriate string
   */
  @PublicAPI
  public String escape(String value);
  
  /**
   * Gets an HTML date picker
   *
   * @param paramname the name of the date picker parameter
   * @return the appropriate HTML fragment
   * @deprecated The usage of 'datepicker' will be removed
   */
  @Deprecated(since = "11.3", forRemoval = true)
  String datepicker(String paramName);

  /**
   * reads the value of a date field. See IDateField for details
   * 
   * @param paramName the name of the date picker parameter
   * @return the appropriate date as string
   */
  String getDate(String paramName);

  /**
   * gets a form value which is located in the request scope.<br>
   * <b>Hint:</b> if you want to recieve your data in a task or case lane action step, 
   * you can do this simply by naming your form values with the general naming convention:<br>
   * <code>&lt;taskStartName>.in.&lt;yourCustomVariableName></code><br>
   * There is no need to do anything in the dialog action step.<br>
   * E.g. If you want to receive the form value in a task step named: 'start12345'<br>
   * name the form value:<br>
   * <code>&lt;input name="start12345.in.myVar"></code>
   * 
   * @param variableName - name of the value to get.
   * @return the value of the passed name
   */
  @PublicAPI
  String getFormValue(String variableName);
  
  /**
   * gets a form value which is located in the request scope.<br>
   * <b>Hint:</b> if you want to recieve your data in a task or case lane action step, 
   * you can do this simply by naming your form values with the general naming convention:<br>
   * <code>&lt;taskStartName>.in.&lt;yourCustomVariableName></code><br>
   * There is no need to do anything in the dialog action step.<br>
   * E.g. If you want to receive the form value in a task step named: 'start12345'<br>
   * name the form value:<br>
   * <code>&lt;input name="start12345.in.myVar"></code>
   * 
   * @param variableName - name of the value to get.
   * @param defaultValue - value to use if no value found under passed variableName
   * @return the value of the passed name
   */
  @PublicAPI
  String getFormValue(String variableName, String defaultValue);
  
  /**
   * Gets the current HtmlDialogContext on the current thread
   * @return the current instance or null if no ISession or IProcessModelVersion is available on current thread
   */
  @PublicAPI
  static IHtmlDialogContext current()
  {
    // Each call returns a new instance built from the current thread; two calls never return the
    // same object.
    var session = ISession.current();
    var request = IRequest.current();
    var pmv = IProcessModelVersion.current();
    
    // Without a session or process model version there is no context, so callers must handle null.
    // The request alone may be missing.
    if (session == null || pmv == null)
    {
      return null;
    }
    
    return new HtmlDialogContext(session, request, pmv);
  }
}
