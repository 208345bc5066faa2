package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.util;

/**
 * Constants used by elements of the logic editor.
 */
public interface ILogicBrowserConstants
{

  /**
   * The open bracket.
   */
  public static final String OPEN_BRACKET = "("; //$NON-NLS-1$

  /**
   * The close bracket.
   */
  public static final String CLOSE_BRACKET = ")"; //$NON-NLS-1$

  /**
   * The colon.
   */
  public static final String COLON = ":"; //$NON-NLS-1$

  /**
   * Title of the event and method browser dialog.
   */
  public static final String DIALOG_TITLE = "Event and method browser"; //$NON-NLS-1$

  /**
   * Title of the start method browser dialog.
   */
  public static final String DIALOG_START_METHOD_TITLE = "Start method browser"; //$NON-NLS-1$

  /**
   * Text for the type column of the logic tree.
   */
  public static final String LOGIC_COLUMN_TITTLE = "Event/Method Name"; //$NON-NLS-1$

  /**
   * Text for the type column of the logic tree in the start method editor.
   */
  public static final String METHOD_COLUMN_TITLE = "Method Name"; //$NON-NLS-1$

  /** The comma. */
  public static final String COMMA = ",";
 }
