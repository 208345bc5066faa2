package ch.veltavan.ivy.bpm.engine.restricted.model;

import ch.veltavan.api.API;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Set of process data for process outputs.
 * 
 * Allows creation of data for one or several outputs at the same time.
 * 
 * Allows the definition of a default output.
 *
 */
public class OutputProcessDataSet {

	/**
	 * A single shared instance is used for every empty set. Its map is Collections.emptyMap(), so
	 * no caller can change it.
	 */
	private static final OutputProcessDataSet EMTPY = new OutputProcessDataSet();
	private final Map<OutputName, Object> processDatas;
	
	/**
	 * @return A empty output data holder. Must be used if no output is connected to the process element.
	 */
	public static OutputProcessDataSet createEmpty() {
		return EMTPY;
	}

	/**
	 * Convenient method for process elements that only have exactly one output that is the default.
	 * 
	 * @param processDataForOutput
	 *            the {@link IExecutionModel} process data to pass to this default output.
	 * @return new instance of an OutputProcessDataSet with the default output set.
	 */
	public static OutputProcessDataSet createDefaultOut(Object processDataForOutput) {
		return createBuilder().addOutput(OutputName.FLOW_DEFAULT, processDataForOutput).create();
	}

	/**
	 * Convenient method for process elements that only have exactly one output that is NOT the default one.
	 * 
	 * @param outputOrdinal
	 *            0 based number of the output in the list of all possible outputs.
	 * @param processDataForOutput
	 *            the {@link IExecutionModel} process data to pass to this output.
	 * @return new instance of an OutputProcessDataSet with the given output set.
	 */
	public static OutputProcessDataSet createSingleOut(int outputOrdinal, Object processDataForOutput) {
		// The ordinal becomes FLOW_PREFIX plus the number. createSingleOut(0, d) therefore stores
		// d under "out0", not under OutputName.FLOW_DEFAULT.
		return createBuilder().addOutput(outputOrdinal, processDataForOutput).create();
	}

	/**
	 * Creates a builder to set several output datas.
	 * @return new instance of an {@link OutputProcessDataSetBuilder}
	 */
    public static OutputProcessDataSetBuilder createBuilder() {
        return new OutputProcessDataSetBuilder();
    }

    private OutputProcessDataSet() {
        this.processDatas = Collections.emptyMap();
    }

    private OutputProcessDataSet(HashMap<OutputName, Object> outputs) {
		// The wrapper is a read-only view of a copy of the builder's map. Calling addOutput on
		// the same builder after create() does not change sets that were already returned.
		processDatas = Collections.unmodifiableMap(new HashMap<>(outputs));
    }

    /**
     * @return All outputs that have define a {@link IExecutionModel} process data. Does not include outputs without data connected.
     */
    public Iterable<OutputName> getOutputNames() {
    	return processDatas.keySet();
    }
    
    /**
     * @return the defined data for the default {@link OutputName}. Might be null.
     */
    public Object getProcessDataForDefaultOutput() {
    	// This returns null both when no default output was set and when it was set with null
    	// data.
    	return processDatas.get(OutputName.FLOW_DEFAULT);
    }

    /**
     * Get the data for the given output. 
     * 
     * @param outputName
     * @return the value or null
     */
    public Object getProcessDataFor(OutputName outputName) {
		return processDatas.get(outputName);
    }

	public static final class OutputProcessDataSetBuilder {

		private final HashMap<OutputName, Object> outputs = new HashMap<>();

		private OutputProcessDataSetBuilder() {
		}

		/**
		 * Set the {@link IExecutionModel} process data for the output with the given ordinal.
		 * 
		 * @param outputOrdinal
		 *            0 based number of the output in the list of all possible outputs.
		 * @param processDataForOutput the data to pass to the next element.
		 * @return {@link OutputProcessDataSetBuilder}
		 */
		public OutputProcessDataSetBuilder addOutput(int outputOrdinal, Object processDataForOutput) {
			return addOutput(new OutputName(OutputName.FLOW_PREFIX, outputOrdinal), processDataForOutput);
		}

		/**
		 * Set the process data for the given named output.
		 * 
		 * @param outputName the output name to set data for
		 * @param processDataForOutput the data to pass to the next element.
		 * @return {@link OutputProcessDataSetBuilder}
		 */
		public OutputProcessDataSetBuilder addOutput(OutputName outputName, Object processDataForOutput) {
			API.checkNotNull(outputName, "outputName");

			// A second call for the same name replaces the earlier data. Null data is kept, so
			// that name still appears in getOutputNames.
			outputs.put(outputName, processDataForOutput);
			return this;
		}

		public OutputProcessDataSet create() {
			// An empty builder returns the shared EMTPY instance instead of a new set.
			if (outputs.isEmpty()) {
				return EMTPY;
			} else {
				return new OutputProcessDataSet(outputs);
			}
		}

	}
}
