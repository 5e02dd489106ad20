/*
 * Holds one shared array of 22 ints as an implicitly static, final interface field.
 */
package unnamed;

public interface DirectionTable {
    int[] deltas = {0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 2, 2, 5, 5, 0, 1, 0, 4, 0, 1, 1, -1};
}
