package ch.veltavan.ivy.bpm.engine.restricted.model;

/**
 * A named {@link IExecutionModel} process output.
 */
public class OutputName extends ConnectorPointName {

	/**
	 * The default process flow output.
	 */
	public static final String FLOW_PREFIX = "out";
	/**
	 * The default flow output is the bare prefix with no ordinal. FLOW_DEFAULT ("out") is
	 * therefore a different name from the first numbered output, "out0".
	 */
	private static final String FLOW_DEFAULT_NAME = FLOW_PREFIX;
	public static final OutputName FLOW_DEFAULT = new OutputName(FLOW_DEFAULT_NAME);

	/**
	 * The default process output for embedded process End events.
	 */
	public static final String EMBEDDED_ENTRY_PREFIX = "embeddedEntry";
	private static final String EMBEDDED_END_DEFAULT_NAME = "embeddedEnd";
	public static final OutputName EMBEDDED_END_DEFAULT = new OutputName(EMBEDDED_END_DEFAULT_NAME);
    
    /**
     * Creates new {@link OutputName} from string
     * 
     * @param name any string
     */
    public OutputName(String name) {
        super(name);
    }

    /**
     * Creates new {@link OutputName} from string as result of {@code prefix} and {@code ordinal}
     * @param prefix
     * @param ordinal
     */
    public OutputName(String prefix, int ordinal) {
    	// For example, ("out", 2) gives "out2". Negative ordinals are not rejected and give names
    	// such as "out-1".
    	super(prefix + Integer.toString(ordinal));
	}
}
