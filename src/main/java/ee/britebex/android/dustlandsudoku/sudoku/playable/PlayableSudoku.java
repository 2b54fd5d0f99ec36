/*
 * Represents an 81-cell board tagged with a difficulty and saves or restores it as text. toString
 * writes the difficulty text and then each cell's own text, joined with semicolons. fromString
 * splits on semicolons, picks the cell class from the tag before the first comma, and stores each
 * parsed cell at index i - 1. Cell text uses commas while the board uses semicolons, so neither
 * level splits the other's segments. isCorrect checks only cells that hold a value the player
 * entered against their solution digits.
 */
package ee.britebex.android.dustlandsudoku.sudoku.playable;

import ee.britebex.android.dustlandsudoku.sudoku.SudokuLogic;
import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuDifficulty;

import java.security.InvalidParameterException;

public class PlayableSudoku extends SudokuLogic<SudokuCell> {

   public static final String SEPARATOR = ";";

   private SudokuDifficulty difficulty;

   @Override
   protected Integer getValueFromCellElement(SudokuCell cell) {
      return cell.getValue();
   }

   public PlayableSudoku(SudokuDifficulty difficulty) {
      this.difficulty = difficulty;
   }

   @Override
   public String toString() {
      String string = difficulty + SEPARATOR;
      for (int i = 0; i < CELLS_ON_BOARD; ++i) {
         string += getState().get(i).toString();
         // Leaving out the separator after the last cell keeps the output at exactly 82
         // semicolon-separated segments, for example "EASY;LC,5;PC,3,null;...;PPC,7,1,4".
         if (i < 80) {
            string += SEPARATOR;
         }
      }
      return string;
   }

   /**
    * Builds a grid text that starts a new line every CELLS_IN_ROW cells, prints null values as 0
    * and leaves a trailing ", " after every cell.
    */
   public String getStringAsBoard() {
      String string = "";
      for (int i = 0; i < CELLS_ON_BOARD; ++i) {
         if (i % CELLS_IN_ROW == 0) {
            string += "\n";
         }
         string += (getCell(i).getValue() == null ? 0 : getCell(i).getValue()) + ", ";
      }
      return string;
   }

   public static PlayableSudoku fromString(String s) throws InvalidParameterException {
      String[] segments = s.split(SEPARATOR);
      // difficulty segment followed by 81 cell segments
      if (segments.length != 82) {
         throw new InvalidParameterException("Invalid number (" + segments.length + ") of cell segments.");
      }

      PlayableSudoku playableSudoku = new PlayableSudoku(SudokuDifficulty.valueOf(segments[0]));
      SudokuCell cell;

      for (int i = 1; i < segments.length; ++i) {
         switch (getIdentityString(segments[i])) {
            case LockedSudokuCell.IDENTITY_STRING: cell = LockedSudokuCell.fromString(segments[i]); break;
            case PlayableSudokuCell.IDENTITY_STRING: cell = PlayableSudokuCell.fromString(segments[i]); break;
            case PlayableSudokuPencilCell.IDENTITY_STRING: cell = PlayableSudokuPencilCell.fromString(segments[i]); break;
            default:
               throw new InvalidParameterException("Invalid identity string at index " + i + ".");
         }
         playableSudoku.setCell(cell, i - 1);
      }

      return playableSudoku;
   }

   public SudokuDifficulty getDifficulty() {
      return difficulty;
   }

   /**
    * Locked cells and empty player cells are skipped, so a partly filled board counts as correct
    * when no entered digit differs from its supposed value. Pencil cells report a null value, so
    * they are skipped as well.
    */
   public boolean isCorrect() {
      for (SudokuCell cell : getState()) {
         if (cell instanceof PlayableSudokuCell) {
            PlayableSudokuCell pCell = (PlayableSudokuCell)cell;
            if (!pCell.isEmpty() && pCell.getValue() != pCell.getSupposedValue()) {
               return false;
            }
         }
      }
      return true;
   }

   private static String getIdentityString(String s) {
      return s.split(SudokuCell.SEPARATOR)[0];
   }
}
