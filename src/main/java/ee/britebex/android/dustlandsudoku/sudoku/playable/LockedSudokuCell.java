/*
 * Holds a fixed digit that the player cannot change, since the value has no setter. The cell
 * converts to and from a comma-separated text form such as "LC,5". fromString rebuilds the cell
 * after checking the tag, the number of segments and the 1–9 range.
 */
package ee.britebex.android.dustlandsudoku.sudoku.playable;

import java.security.InvalidParameterException;

public class LockedSudokuCell extends SudokuCell {

	public static final String IDENTITY_STRING = "LC";

	private int value;

	public LockedSudokuCell(int value) {
		this.value = value;
	}

	public LockedSudokuCell(LockedSudokuCell other) {
		this.value = other.value;
	}

	@Override
	public Integer getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		LockedSudokuCell that = (LockedSudokuCell) o;

		return value == that.value;

	}

	@Override
	public int hashCode() {
		return value;
	}

	@Override
	public String toString() {
		return IDENTITY_STRING + SEPARATOR + value;
	}

	/**
	 * The tag is checked before the count, so "LC" alone passes the tag check and then fails on
	 * length. A non-number such as "LC,x" and an out-of-range "LC,0" both end in the same 'value'
	 * error, because the inner throw is caught by the same handler.
	 */
	public static LockedSudokuCell fromString(String s) throws InvalidParameterException {
		String[] segments = s.split(SEPARATOR);
		if (!IDENTITY_STRING.equals(segments[0])) {
			throw new InvalidParameterException("Wrong identity segment.");
		}
		if (segments.length != 2) {
			throw new InvalidParameterException("Wrong number of segments in string.");
		}
		try {
			int value = Integer.valueOf(segments[1]);
			if (!(value >= 1 && value <= 9)) {
				throw new Exception();
			}

			return new LockedSudokuCell(value);
		} catch (Exception e) {
			throw new InvalidParameterException("Invalid 'value' segment.");
		}
	}
}
