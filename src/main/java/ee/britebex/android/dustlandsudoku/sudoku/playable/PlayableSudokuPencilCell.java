/*
 * A pencil-mark variant of the playable cell that keeps the solution digit and a sorted list of
 * candidate digits 1–9 with no duplicates. It has no entered value, so getValue reports null and
 * the cell counts as empty. Its text form is "PPC,<supposed>" followed by one segment per
 * candidate, and fromString rebuilds it through addDigit so the same checks apply. toggleDigit,
 * addAllPencilValues and clearPencilValues change the list through contains, addDigit and
 * removeDigit.
 */
package ee.britebex.android.dustlandsudoku.sudoku.playable;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayableSudokuPencilCell extends PlayableSudokuCell {

	public static final String IDENTITY_STRING = "PPC";

	private List<Integer> digits;

	public PlayableSudokuPencilCell(int supposedValue) {
		super(supposedValue);
		constructDigitList();
	}

	/**
	 * Converting from a plain playable cell keeps its supposed digit but starts with no
	 * candidates.
	 */
	public PlayableSudokuPencilCell(PlayableSudokuCell other) {
		super(other);
		constructDigitList();
	}

	public PlayableSudokuPencilCell(PlayableSudokuPencilCell other) {
		super(other);
		// Copies the list, so later edits to this cell's candidates leave the source cell
		// unchanged.
		this.digits = new ArrayList<>(other.digits);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		
		if (!super.equals(o)) {
			return false;
		}

		PlayableSudokuPencilCell that = (PlayableSudokuPencilCell) o;

		if (getSupposedValue() != that.getSupposedValue()) {
			return false;
		}
		
		// List equality depends on order, and addDigit keeps the list sorted, so equal candidate
		// sets compare equal.
		return digits.equals(that.digits);

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + digits.hashCode();
		return result;
	}

	@Override
	public String toString() {
		String string = IDENTITY_STRING + SEPARATOR + getSupposedValue();
		for (Integer i : digits) {
			string += SEPARATOR + i;
		}
		return string;
	}

	public static PlayableSudokuPencilCell fromString(String s) throws InvalidParameterException {
		String[] segments = s.split(SEPARATOR);
		if (!IDENTITY_STRING.equals(segments[0])) {
			throw new InvalidParameterException("Wrong identity segment.");
		}
		if (segments.length < 2) {
			throw new InvalidParameterException("Too little segments in argument.");
		}
		int supposedValue;
		try {
			supposedValue = Integer.valueOf(segments[1]);
			if (!(supposedValue >= 1 && supposedValue <= 9)) {
				throw new Exception();
			}
		} catch (Exception e) {
			throw new InvalidParameterException("Invalid 'supposed value' segment.");
		}

		PlayableSudokuPencilCell cell = new PlayableSudokuPencilCell(supposedValue);
		// Each candidate goes through addDigit, so a value outside 1–9 or a non-number raises the
		// indexed error. A repeated digit, as in "PPC,3,2,2", is stored once.
		for (int i = 2; i < segments.length; ++i) {
			try {
				int digit = Integer.valueOf(segments[i]);
				cell.addDigit(digit);
			} catch (Exception e) {
				throw new InvalidParameterException("Invalid 'pencil cell' segment at index " + i + ".");
			}
		}
		return cell;
	}

	@Override
	public Integer getValue() {
		return null;
	}

	public void addDigit(int digit) {
		if (digit < 1 || digit > 9) {
			throw new InvalidParameterException("Invalid digit: " + digit);
		}
		if (!contains(digit)) {
			digits.add(digit);
			Collections.sort(digits);
		}
	}

	public boolean contains(int digit) {
		return digits.contains(digit);
	}
	
	public boolean removeDigit(int digit) {
		// Boxing matters here: remove(Integer) deletes by value, whereas remove(int) deletes by
		// position, so removing 2 from [1, 2, 7] would otherwise drop the 7.
		Integer boxedDigit = new Integer(digit);
		return digits.remove(boxedDigit);
	}
	
	public void toggleDigit(int digit) {
		if (contains(digit)) {
			removeDigit(digit);
		} else {
			addDigit(digit);
		}
	}

	/**
	 * Returns the internal list itself rather than a copy.
	 */
	public List<Integer> getDigits() {
		return digits;
	}

	public void addAllPencilValues() {
		for (int i = 1; i <= 9; ++i) {
			addDigit(i);
		}
	}

	public void clearPencilValues() {
		digits.clear();
	}

	private void constructDigitList() {
		digits = new ArrayList<>();
	}
}
