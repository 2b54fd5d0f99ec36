/*
 * A player-editable cell that pairs the solution digit with the digit the player entered, which
 * stays null while the cell is blank. Its text form is "PC,<supposed>,<value>", and a blank cell
 * writes "null" there. fromString restores that "null" as null, because the inner parse fails and
 * the failure is ignored, while a bad supposed digit is rejected.
 */
package ee.britebex.android.dustlandsudoku.sudoku.playable;

import java.security.InvalidParameterException;

public class PlayableSudokuCell extends SudokuCell {

	public static final String IDENTITY_STRING = "PC";

	private int supposedValue;

	private Integer value;

	public PlayableSudokuCell(int supposedValue) {
		this.supposedValue = supposedValue;
	}

	public PlayableSudokuCell(PlayableSudokuCell other) {
		this.supposedValue = other.supposedValue;
		this.value = other.value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		PlayableSudokuCell that = (PlayableSudokuCell) o;

		if (supposedValue != that.supposedValue) {
			return false;
		}
		// Compares the entered values with null handling, so two blank cells with the same
		// supposed digit are equal.
		return value != null ? value.equals(that.value) : that.value == null;
	}

	@Override
	public int hashCode() {
		int result = supposedValue;
		result = 31 * result + (value != null ? value.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return IDENTITY_STRING + SEPARATOR + supposedValue + SEPARATOR + value;
	}

	public static PlayableSudokuCell fromString(String s) throws InvalidParameterException {
		String[] segments = s.split(SEPARATOR);
		if (!IDENTITY_STRING.equals(segments[0])) {
			throw new InvalidParameterException("Wrong identity segment.");
		}
		if (segments.length != 3) {
			throw new InvalidParameterException("Wrong number of segments in string.");
		}
		// The outer handler turns any failure, including the 1–9 range check, into the
		// supposed-value error. A malformed third segment never reaches this handler, because the
		// inner catch swallows it and leaves the value null.
		try {
			int supposedValue = Integer.valueOf(segments[1]);
			if (!(supposedValue >= 1 && supposedValue <= 9)) {
				throw new Exception();
			}

			Integer value = null;
			try {
				value = Integer.valueOf(segments[2]);
			} catch (Exception e) {
				// ignore, just can't parse integer
			}

			PlayableSudokuCell cell = new PlayableSudokuCell(supposedValue);
			cell.setValue(value);

			return cell;
		} catch (Exception e) {
			throw new InvalidParameterException("Invalid 'supposed value' segment.");
		}
	}

	@Override
	public Integer getValue() {
		return value;
	}

	/**
	 * A blank cell counts as valid; otherwise the entered digit must match, so supposed 4 with
	 * value 7 gives false.
	 */
	public boolean isValid() {
		if (value == null) {
			return true;
		} else {
			return value.intValue() == supposedValue;
		}
	}

	public int getSupposedValue() {
		return supposedValue;
	}

	public void setValue(Integer value) {
		this.value = value;
	}
}
