/*
 * Base for board cells, which report a value; null or zero counts as empty.
 */
package ee.britebex.android.dustlandsudoku.sudoku.playable;

public abstract class SudokuCell {

	public static final String SEPARATOR = ",";

	public abstract Integer getValue();

	public boolean isEmpty() {
		return getValue() == null || getValue() == 0;
	}
}
