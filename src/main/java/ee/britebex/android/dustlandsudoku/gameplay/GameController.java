/*
 * Coordinates a sudoku screen: the board view, digit picker and buttons report taps here, and the
 * controller turns them into cell edits, highlights, undo history and finished or validated
 * callbacks. The views must be attached through the setters before prepareGame or any input
 * arrives, since the handlers use them without null checks. Every value edit goes through setCell,
 * which pushes the old cell and any pencil marks it removed onto mHistory, so that undo can
 * restore both. Once a solved state is reported and a finish listener is set, mIsLocked stops
 * digit, cell-selection and state-change handling until prepareGame resets it.
 */
package ee.britebex.android.dustlandsudoku.gameplay;

import android.content.Context;
import android.view.View;

import com.chengzipie.AppManager;

import ee.britebex.android.dustlandsudoku.OnPromptListener;
import ee.britebex.android.dustlandsudoku.R;
import ee.britebex.android.dustlandsudoku.data.settings.SettingsKt;
import ee.britebex.android.dustlandsudoku.data.unfinished.UnfinishedSudoku;
import ee.britebex.android.dustlandsudoku.data.unfinished.UnfinishedSudokuUtilsKt;
import ee.britebex.android.dustlandsudoku.sudoku.SudokuBoard;
import ee.britebex.android.dustlandsudoku.sudoku.generator.HumanStrategySolver;
import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuDifficulty;
import ee.britebex.android.dustlandsudoku.sudoku.playable.LockedSudokuCell;
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudoku;
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudokuCell;
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudokuPencilCell;
import ee.britebex.android.dustlandsudoku.sudoku.playable.SudokuCell;
import ee.britebex.android.dustlandsudoku.ui.prompt.SimplePromptArgs;
import ee.britebex.android.dustlandsudoku.view.button.ButtonView;
import ee.britebex.android.dustlandsudoku.view.digitselection.DigitSelectionView;
import ee.britebex.android.dustlandsudoku.view.sudokuboard.SudokuBoardView;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class GameController implements SudokuBoardView.OnStateChangedListener,
        SudokuBoardView.OnCellSelectedListener, SudokuBoardView.OnCellDoubleTappedListener,
        SudokuBoardView.OnCellLongPressedListener,
        DigitSelectionView.OnDigitSelectedListener {

    private static final String TAG = GameController.class.getSimpleName();

    private Context mContext;

    private SudokuBoardView mSudokuBoard;
    private DigitSelectionView mDigitSelection;
    private ButtonView mRestartButton;
    private ButtonView mPencilButton;
    private ButtonView mValidateButton;
    private ButtonView mUndoButton;

    /**
     * Last-in, first-out record of edits, one entry per setCell call that passes the locked-cell
     * check; prepareGame and a confirmed restart replace it with a new stack rather than clearing
     * it.
     */
    private Stack<CellState> mHistory;

    private OnGameFinishedListener mGameFinishedListener;

    private OnValidationCheckCorrectListener mValidationCheckCorrectListener;

    private OnPromptListener mPromptListener;

    /**
     * Set to true only in onGameFinished and back to false only in prepareGame.
     */
    private boolean mIsLocked;
    /**
     * These setting flags are read once in the constructor and pushed into each view when it is
     * attached, so a settings change has no effect on an existing controller.
     */
    private boolean mAreAnimationsEnabled;
    private boolean mDoShowSameDigits;
    private boolean mDoShowRemainingDigits;
    private boolean mIsDoubleTapEraseEnabled;
    private boolean mIsHoldToEraseEnabled;
    private boolean mIsAutomaticPencilRemovalEnabled;
    private boolean mShowLockedCells;



    /**
     * Every digit picked in onDigitSelected is fed to insert, and every cell selection clears it;
     * the action takes the board state, lets HumanStrategySolver insert pencil values into it, and
     * sets it back on the board.
     */
    private Cheat pencilCheat = new Cheat("55601479", new Function0<Unit>() {
        @Override
        public Unit invoke() {
            PlayableSudoku state = getState();
            HumanStrategySolver.insertAllPencilValues(state);
            setState(state);

            return Unit.INSTANCE;
        }
    });

    public GameController(Context context) {
        mContext = context;
        mHistory = new Stack<>();

        // Load all settings
        mAreAnimationsEnabled = SettingsKt.loadSetting(R.string.settings_on_board_animations, context);
        mDoShowSameDigits = SettingsKt.loadSetting(R.string.settings_show_same_digits, context);
        mDoShowRemainingDigits = SettingsKt.loadSetting(R.string.settings_show_remaining_digits, context);
        mIsDoubleTapEraseEnabled = SettingsKt.loadSetting(R.string.settings_double_tap_erase, context);
        mIsHoldToEraseEnabled = SettingsKt.loadSetting(R.string.settings_hold_to_erase, context);
        mIsAutomaticPencilRemovalEnabled =
                SettingsKt.loadSetting(R.string.settings_automatic_pencil_value_removal, context);
        mShowLockedCells = SettingsKt.loadSetting(R.string.settings_show_locked_cells, context);
    }

    @Override
    public void onDigitSelected(int digit) {

        if (mIsLocked) {
            return;
        }
        // Digits are fed to the cheat before the lock-free handling below, so cell-filling taps
        // also count toward its sequence.
        pencilCheat.insert(digit);

        Integer activeCell = mSudokuBoard.getActiveCell();
        Integer activeDigit = mDigitSelection.getActiveDigit();

        // With a cell active, the digit goes into that cell; with none active, the digit becomes
        // the active digit for tap-to-place mode and its matches are highlighted. Picking 5 twice
        // in a row with no active cell turns both off again.
        if (activeCell != null) {
            setCell(activeCell, digit);
        } else {
            // If the selected digit is the same, we will deselect
            if (activeDigit != null && activeDigit.equals(digit)) {
                mDigitSelection.setActiveDigit(null);
                mSudokuBoard.setHighlightableDigit(null);
            } else {
                mDigitSelection.setActiveDigit(digit);
                mSudokuBoard.setHighlightableDigit(digit);
            }
        }
    }

    @Override
    public void onCellSelected(int position, SudokuCell cell) {

        if (mIsLocked) {
            return;
        }
        // Any cell tap resets the cheat's digit sequence, so it only sees digits picked without
        // cell taps in between.
        pencilCheat.clear();

        Integer activeCell = mSudokuBoard.getActiveCell();
        Integer activeDigit = mDigitSelection.getActiveDigit();
        Integer highlightableDigit = mSudokuBoard.getHighlightableDigit();

        // In tap-to-place mode every tapped cell receives the active digit, including
        // deselect-free repeated taps that erase it again through setCell.
        if (activeDigit != null) {
            // Insert the value into the cell
            setCell(position, activeDigit);
        } else {
            // Tapping the cell that is already active deselects it and drops its highlight.
            if (activeCell != null && activeCell.equals(position)) {
                mSudokuBoard.setActiveAndHighlight(null, null);
            } else {
                // Only playable cells can become active, and a filled one also highlights its
                // digit; any other cell, such as a locked given, only sets the highlight to its
                // value and leaves no cell active.
                if (cell instanceof PlayableSudokuCell) {
                    if (cell.getValue() != null) {
                        mSudokuBoard.setActiveAndHighlight(position, cell.getValue());
                    } else {
                        mSudokuBoard.setActiveCell(position);
                    }
                } else {
                    mSudokuBoard.setActiveCell(null);
                    mSudokuBoard.setHighlightableDigit(cell.getValue());
                }

                // Clear the highlight if we selected the same again, but don't deselect
                if (cell.getValue() != null && cell.getValue().equals(highlightableDigit)
                        && mSudokuBoard.getActiveCell() == null) {
                    mSudokuBoard.setHighlightableDigit(null);
                }
            }
        }
    }

    @Override
    public void onStateChanged(PlayableSudoku state) {

        if (mIsLocked) {
            return;
        }
        // Digit counts are refreshed on every board change while unlocked.
        updateRemainingValuesOnDigitSelectionView(state);

        // Solving triggers onGameFinished, which locks the controller only when a finish listener
        // is set.
        if (state != null && state.isSolved() && !mIsLocked) {
            onGameFinished();
        }
    }

    @Override
    public void onCellDoubleTapped(int position, SudokuCell cell) {
        // Double tap either erases or behaves exactly like a single tap, including its lock check.
        if (mIsDoubleTapEraseEnabled) {
            eraseCell(position);
        } else {
            onCellSelected(position, cell);
        }
    }

    @Override
    public void onCellLongPressed(int position) {
        // With hold-to-erase disabled a long press does nothing.
        if (mIsHoldToEraseEnabled) {
            eraseCell(position);
        }
    }

    public PlayableSudoku getState() {
        return mSudokuBoard.getState();
    }

    public void setState(PlayableSudoku state) {
        mSudokuBoard.setState(state);
    }

    /**
     * Listeners and the settings loaded in the constructor are applied at attach time.
     */
    public void setSudokuBoardView(SudokuBoardView sudokuBoardView) {
        mSudokuBoard = sudokuBoardView;
        mSudokuBoard.setOnStateChangedListener(this);
        mSudokuBoard.setOnCellSelectedListener(this);
        mSudokuBoard.setAnimationsEnabled(mAreAnimationsEnabled);
        mSudokuBoard.setHighlightingEnabled(mDoShowSameDigits);
        mSudokuBoard.setOnCellDoubleTappedListener(this);
        mSudokuBoard.setOnCellLongPressedListener(this);
        mSudokuBoard.setShowLockedCells(mShowLockedCells);
    }

    public void setDigitSelectionView(DigitSelectionView digitSelectionView) {
        mDigitSelection = digitSelectionView;
        mDigitSelection.setOnDigitSelectedListener(this);
        mDigitSelection.setShowRemainingDigits(mDoShowRemainingDigits);
        mDigitSelection.setAnimationsEnabled(mAreAnimationsEnabled);
    }

    public void setRestartButton(ButtonView restartButtonView) {
        mRestartButton = restartButtonView;
        mRestartButton.setOnClickListener(new OnRestartClickListener());
    }

    public void setValidateButton(ButtonView validateButton) {
        mValidateButton = validateButton;
        mValidateButton.setOnClickListener(new OnValidateClickListener());
    }

    public void setPencilButton(ButtonView pencilButton) {
        this.mPencilButton = pencilButton;
        mPencilButton.setOnClickListener(new OnPencilClickListener());
    }


    public void setUndoButton(ButtonView undoButton) {
        this.mUndoButton = undoButton;
        mUndoButton.setOnClickListener(new OnUndoClickListener());
    }

    public void setOnGameFinishedListener(OnGameFinishedListener gameFinishedListener) {
        mGameFinishedListener = gameFinishedListener;
    }

    /**
     * Needs the board, pencil button and digit selection views attached; the new history keeps
     * undo from reaching cells of a previous game.
     */
    public void prepareGame(PlayableSudoku puzzle) {
        mHistory = new Stack<>();

        mSudokuBoard.initiate(puzzle);
        mPencilButton.setActive(false);
        updateRemainingValuesOnDigitSelectionView(puzzle);
        mDigitSelection.setActiveDigit(null);
        mIsLocked = false;
    }

    /**
     * Stores the puzzle together with three of the current view flags so a resumed game can
     * restore them.
     */
    public void saveUnfinishedGame(PlayableSudoku puzzle) {
        UnfinishedSudoku unfinishedSudoku = new UnfinishedSudoku(puzzle);

        // Also save current view options
        unfinishedSudoku.setAutomaticPencilRemovalEnabled(mIsAutomaticPencilRemovalEnabled);
        unfinishedSudoku.setDigitHighlightEnabled(mDoShowSameDigits);
        unfinishedSudoku.setRemainingDigitCountEnabled(mDoShowRemainingDigits);

        UnfinishedSudokuUtilsKt.saveUnfinishedSudoku(mContext, unfinishedSudoku);
    }

    public void setOnValidationCheckCorrectListener(OnValidationCheckCorrectListener listener) {
        this.mValidationCheckCorrectListener = listener;
    }

    public void setOnPromptListener(OnPromptListener promptListener) {
        this.mPromptListener = promptListener;
    }

    /**
     * Called from ValidateOnClickListener. The difficulty's unfinished game is marked validated
     * before the check, whatever its outcome. On a wrong board the selection and highlight are
     * cleared through the non-redrawing setters ahead of showNotValidCells; on a correct one the
     * listener is told, if set.
     */
    final void validate() {

        SudokuDifficulty sudokuDifficulty = getState().getDifficulty();
        UnfinishedSudokuUtilsKt.setUnfinishedSudokuValidated(mContext, sudokuDifficulty);

        if (!getState().isCorrect()) {
            mSudokuBoard.setActiveCellWithoutRedrawing(null);
            mSudokuBoard.setHighlightableDigitWithoutRedrawing(null);
            mDigitSelection.setActiveDigit(null);
            mSudokuBoard.showNotValidCells();
        } else {
            if (mValidationCheckCorrectListener != null) {
                mValidationCheckCorrectListener.onValidationCorrect();
            }
        }
    }

    /**
     * Locked cells are ignored and get no history entry. Otherwise the old cell is copied first so
     * undo sees it as it was before this edit. Every path below ends in exactly one history entry.
     */
    private void setCell(int position, int value) {
        if (mSudokuBoard.isCellLocked(position)) {
            return;
        }

        // Save cell to history BEFORE we insert value (deep copy!)
        SudokuCell cell = mSudokuBoard.getCell(position);
        SudokuCell cellCopy = deepCopyCell(cell);

        Map<Integer, Integer> removedPencilValues;
        if (!mPencilButton.isActive()) {
            // Entering the value the cell already holds erases it: a cell showing 4 given 4 is set
            // to 0.
            if (cell.getValue() != null && cell.getValue().equals(value)) {
                // Erase the selected value
                value = 0;
            }

            // Pencil marks are removed before the value is written, and their indexes are kept so
            // undo can put them back.
            if (mIsAutomaticPencilRemovalEnabled) {
                removedPencilValues = removePencilValuesInScope(position, value);
            } else {
                removedPencilValues = new HashMap<>();
            }

            mSudokuBoard.setCell(position, value);
        } else {
            // Only allow filling in pencil values if value is not erasing the value (that is 0)
            if (value != 0) {
                mSudokuBoard.togglePencilCell(position, value);
            } else {
                mSudokuBoard.setCell(position, value);
            }
            removedPencilValues = new HashMap<>();
        }

        // Save cell (deep copy) and removedPencilValues to history
        saveCellToHistory(position, cellCopy, removedPencilValues);
    }

    /**
     * Picks the copy constructor by runtime type; any cell that is neither locked nor a pencil
     * cell reaches the final cast, so an unexpected SudokuCell subtype would throw
     * ClassCastException.
     */
    private static SudokuCell deepCopyCell(SudokuCell oldCell) {
        SudokuCell cell;
        if (oldCell instanceof LockedSudokuCell) {
            LockedSudokuCell oldLockedCell = (LockedSudokuCell) oldCell;
            cell = new LockedSudokuCell(oldLockedCell);
        } else if (oldCell instanceof PlayableSudokuPencilCell) {
            PlayableSudokuPencilCell oldPlayableSudokuPencilCell =
                    (PlayableSudokuPencilCell) oldCell;
            cell = new PlayableSudokuPencilCell(oldPlayableSudokuPencilCell);
        } else {
            PlayableSudokuCell oldCellPlayable = (PlayableSudokuCell) oldCell;
            cell = new PlayableSudokuCell(oldCellPlayable);
        }
        return cell;
    }

    private void saveCellToHistory(int position, SudokuCell cell,
                                   Map<Integer, Integer> removedPencilValues) {

        // Bundles the cell index, the pre-edit copy and the index-to-digit map of removed pencil
        // marks.
        CellState cellState = new CellState(position, cell, removedPencilValues);
        mHistory.add(cellState);
    }

    /**
     * Undo pops one entry and restores that cell along with the pencil marks recorded for it; an
     * empty history makes the button do nothing.
     */
    private class OnUndoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!mHistory.isEmpty()) {
                CellState lastCellState = mHistory.pop();
                int position = lastCellState.getCellIndex();
                SudokuCell cell = lastCellState.getCell();
                Map<Integer, Integer> removedPencilValues = lastCellState.getRemovedPencilValues();
                mSudokuBoard.setCellAndPencilValues(position, cell, removedPencilValues);
            }
        }
    }

    /**
     * Restart only asks through prompt; history and board are reset only when the positive button
     * is pressed, and without a prompt listener nothing happens.
     */
    private class OnRestartClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            String message = mContext.getString(R.string.prompt_restart_text);
            String posButton = mContext.getString(R.string.prompt_restart_button);
            String negButton = mContext.getString(R.string.prompt_cancel);

            prompt(message, posButton, negButton, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mHistory = new Stack<>();
                    mSudokuBoard.clear();
                }
            });
        }
    }

    private class OnPencilClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
        }
    }

    /**
     * The validate button goes through AppManager with this controller and context instead of
     * calling validate; the private constructor means only GameController creates it.
     */
    class OnValidateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AppManager.getInstance().handleGameValidate(GameController.this, mContext);
        }

        private OnValidateClickListener() {
        }
    }

    /**
     * Erasing is an ordinary edit with value 0, so it is recorded in history and respects locked
     * cells.
     */
    private void eraseCell(int cellIndex) {
        setCell(cellIndex, 0);
    }

    private void prompt(String message, String posButton, String negButton,
                        View.OnClickListener listener) {

        // Without a prompt listener the prompt and its confirmation action are dropped.
        if (mPromptListener == null) {
            // No listener, fail silently
            return;
        }

        SimplePromptArgs args = new SimplePromptArgs(message, posButton, negButton, listener);
        mPromptListener.onPrompt(args);
    }

    /**
     * Gathers removals from the row, column and block of the cell; the result maps cell index to
     * the removed digit, so a cell shared by row and block appears only once.
     */
    private Map<Integer, Integer> removePencilValuesInScope(int cellIndex, int value) {
        Map<Integer, Integer> removedPencilValues = new HashMap<>();
        int rowIndex = SudokuBoard.getRowIndex(cellIndex);
        int columnIndex = SudokuBoard.getColumnIndex(cellIndex);
        int blockIndex = SudokuBoard.getBlockIndex(cellIndex);

        PlayableSudoku state = mSudokuBoard.getState();

        Map<Integer, SudokuCell> row = state.getRowWithIndexes(rowIndex);
        Map<Integer, SudokuCell> column = state.getColumnWithIndexes(columnIndex);
        Map<Integer, SudokuCell> block = state.getBlockWithIndexes(blockIndex);

        // Remove pencil values from row, column and block
        removedPencilValues.putAll(removePencilValueFromCells(row, value));
        removedPencilValues.putAll(removePencilValueFromCells(column, value));
        removedPencilValues.putAll(removePencilValueFromCells(block, value));

        return removedPencilValues;
    }

    private Map<Integer, Integer> removePencilValueFromCells(Map<Integer, SudokuCell> cells,
                                                             int value) {
        Map<Integer, Integer> removedPencilValues = new HashMap<>();

        for (Map.Entry<Integer, SudokuCell> entry : cells.entrySet()) {
            // A cell is recorded only when a mark was really removed, so undo restores exactly the
            // removed marks.
            boolean hadValue = removePencilValueFromCell(entry.getValue(), value);
            if (hadValue) {
                removedPencilValues.put(entry.getKey(), value);
            }
        }

        return removedPencilValues;
    }

    /**
     * Only pencil cells carry marks; every other cell reports nothing removed.
     */
    private boolean removePencilValueFromCell(SudokuCell cell, int value) {
        if (cell instanceof PlayableSudokuPencilCell) {
            return ((PlayableSudokuPencilCell) cell).removeDigit(value);
        } else {
            return false;
        }
    }

    /**
     * Counts each digit on the board: three 5s and one 2 give {5: 3, 2: 1}. With a null state each
     * digit 1 to 9 is reported at the full count of 9.
     */
    private void updateRemainingValuesOnDigitSelectionView(PlayableSudoku state) {
        if (state == null) {
            Map<Integer, Integer> usedDigits = getAllUsedDigits();
            mDigitSelection.setUsedDigits(usedDigits);
        } else {
            Map<Integer, Integer> usedDigits = new HashMap<>();

            for (SudokuCell cell : state) {
                Integer value = cell.getValue();
                if (value != null) {
                    Integer usedCount = usedDigits.get(value);
                    if (usedCount == null) {
                        usedDigits.put(value, 1);
                    } else {
                        usedDigits.put(value, usedCount + 1);
                    }
                }
            }
            mDigitSelection.setUsedDigits(usedDigits);
        }
    }

    private Map<Integer, Integer> getAllUsedDigits() {
        Map<Integer, Integer> usedDigits = new HashMap<>();
        for (int i = 1; i <= 9; i++) {
            usedDigits.put(i, 9);
        }
        return usedDigits;
    }

    /**
     * Without a listener the game is not locked, and each later solved state calls this again. The
     * listener is notified before the lock and reset are applied.
     */
    private void onGameFinished() {
        if (mGameFinishedListener == null) {
            return;
        }

        mGameFinishedListener.onGameFinished();
        mIsLocked = true;
        mPencilButton.setActive(false);
        mDigitSelection.setActiveDigit(null);
    }

    /**
     * Receives one call when a solved state is reported while unlocked.
     */
    public interface OnGameFinishedListener {
        void onGameFinished();
    }

    /**
     * Receives a call from validate when the board is correct.
     */
    public interface OnValidationCheckCorrectListener {
        void onValidationCorrect();
    }

}
