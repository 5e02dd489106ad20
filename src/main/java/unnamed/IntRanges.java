package unnamed;

public interface IntRanges {
	
	/**
	 * These arrays are final, but any caller can still overwrite their elements.
	 */
	public final static int[] leftRange = { 0, 10 };
	public final static int[] shiftRange = { 255, 261120 };
	public final static int[] keyRange = { 8, 18 };
	public final static int[] codeRange = { 9, 19 };
}
