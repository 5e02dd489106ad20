/*
 * Each mask is 255 << shift (255 << 10 = 261120), and the flip bits sit at shift + 8 and shift +
 * 9.
 */
package unnamed;

public interface IntRanges {
	
	public final static int[] layerShifts = { 0, 10 };
	public final static int[] layerMasks = { 255, 261120 };
	public final static int[] flipXBits = { 8, 18 };
	public final static int[] flipYBits = { 9, 19 };
}
