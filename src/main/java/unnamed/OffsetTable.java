/*
 * Holds one shared array of 16 ints as an implicitly static, final interface field.
 */
package unnamed;

public interface OffsetTable {
    int[] offsets = {0, 0, 0, -1, -1, 0, 0, 10, 10, 5, 5, 0, 14, 1, 1, 0};
}
