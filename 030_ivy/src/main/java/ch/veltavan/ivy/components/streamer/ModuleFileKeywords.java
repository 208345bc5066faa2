package ch.veltavan.ivy.components.streamer;

/**
 * This interface contains only constants.
 */
public interface ModuleFileKeywords
{
  /**
   * The latest format version.
   */
  public static final String FORMAT_VERSION = "11.1.0";

  String CS = "veltavan/system/cs";
  /**
   * The literals are interned already; calling intern() also keeps these from being compile-time
   * constants inlined into other classes. Reference comparisons such as the parser's check against
   * MODULE depend on this identity.
   */
  String MODULE = "module".intern();
  String NEW_CLASS = "zClass".intern();
  String NEW_FIELD = "zField".intern();
  String FRIENDS = "friends".intern();
  String INHERIT = "inherit".intern();
  String SINGLETON = "singleton".intern();
  String PROCESS = "process".intern();
  String VALENCY = "valency".intern();
  String CLASS_INFO = "cInfo".intern();
  String CONNECT = "connect".intern();
  String NODE_RECTANGLE = "rect".intern();
  String TXT = "txt".intern();
  String FIELD_ICON = "fIcon".intern();
  /** It replaces the FIELD_ICON in cases where a decorator icon is set to a icon field. */
  String FIELD_DECORATOR_ICON = "fDecoratorIcon".intern();
  String FIELD_FOOT = "fFoot".intern();
  String NODE_STYLE = "nodeStyle".intern();
  String TRANSPARENCY = "transp".intern();
  String IV_RECT = "ivRect".intern();
  String ARC_ENDS = "arcP".intern();
  String ADD_KINK = "addKink".intern();
  String ARC_STYLE = "arcStyle".intern();
  String ARC_DASH_PATTERN = "arcDashPattern".intern();
  String ARC_LABEL_POSITION = "arcLabel".intern();

  /** Set a arc type to a arc connection. */
  String ARC_TYPE = "arcType".intern();

  /** Set required value for an input, output or an attribute of a process element connection. */
  String REQUIRED = "required".intern();

}
