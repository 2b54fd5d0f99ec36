/*
 * Draws a 9x9 sudoku grid from a PlayableSudoku model and turns touches into cell callbacks.
 * onMeasure builds a square board from the available width minus padding, and once a theme is set
 * it computes the line geometry and paints. Editing methods change the model and then call
 * onStateChanged, which rebuilds the CellView list through CellViewFactory, posts a redraw and
 * notifies the state listener. onDraw draws the lines and then every cell view, and keeps
 * scheduling frames while any cell is animating. A theme must be set before layout for anything to
 * be drawn, and setState or initiate must come before the editing and query methods, which all
 * dereference mSudoku.
 */
package ee.britebex.android.dustlandsudoku.view.sudokuboard;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import ee.britebex.android.dustlandsudoku.sudoku.SudokuBoard;
import ee.britebex.android.dustlandsudoku.sudoku.playable.LockedSudokuCell;
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudoku;
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudokuCell;
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudokuPencilCell;
import ee.britebex.android.dustlandsudoku.sudoku.playable.SudokuCell;
import ee.britebex.android.dustlandsudoku.theme.Theme;
import ee.britebex.android.dustlandsudoku.theme.Themeable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Sudoku board view.
 */
public class SudokuBoardView extends View implements Themeable {

    private static final String TAG = SudokuBoardView.class.getSimpleName();
    /**
     * Two touches on the same cell less than this many milliseconds apart count as a double tap.
     */
    private static final int MAX_DOUBLE_TAP_DELAY = 400;

    private static final float FAT_LINE_WIDTH_DP = 1.85f;
    private static final float NARROW_LINE_WIDTH_DP = 0.85f;

    /**
     * Grid boundaries for nine cells, indices 0 to 9; the line loops skip the outer ones and pick
     * box or cell borders from them.
     */
    private static final int NUMBER_OF_LINES = 10;
    /**
     * Narrow segments are 8/13 of a cell edge and centred on it, e.g. a 104 px cell gives a 64 px
     * segment with a 20 px gap at each end.
     */
    private static final double CELL_NARROW_LINE_RATIO = 13.0 / 8.0;

    private float mBoardWidth;
    /**
     * Always set equal to mBoardWidth in onMeasure, since the board is square.
     */
    private float mBoardHeight;
    /**
     * Used by the hit-testing loops; the drawing code recomputes the edge length from mBoardWidth
     * instead.
     */
    private float mCellEdgeLength;
    private Theme mTheme;
    private List<Line> mNarrowLines;
    private List<Line> mFatLines;
    private List<CellView> mCellViews;
    private SudokuBoardPaints mPaints;
    /**
     * Passed to the cell factory only while highlighting is enabled.
     */
    private Integer mHighlightableDigit;
    private Integer mActiveCell;
    private PlayableSudoku mSudoku;
    private OnStateChangedListener mStateChangedListener;
    private OnCellSelectedListener mCellSelectedListener;
    private boolean mAreAnimationsEnabled;
    /**
     * One flag per board cell; an edit clears the flag for its cell until showNotValidCells
     * recomputes all of them.
     */
    private boolean[] mShownInvalidCells;
    /**
     * Switches the narrow-line paint, controls whether recomputed narrow lines become
     * BlinkingLine, and hides the locked-cell marking.
     */
    private boolean mEnableGameEndNarrowLines;
    private GestureDetector mDetector;
    private OnCellLongPressedListener mLongPressedListener;
    private OnCellDoubleTappedListener mDoubleTapListener;
    private long mLastTouchTime;
    /**
     * Null until the first touch inside the board.
     */
    private Integer mLastTouchCell;

    private boolean mIsBlinkingEnabled;
    private boolean mShowLockedCells;
    private boolean mIsHighlightingEnabled;

    /**
     * Volatile because the RedrawRunnable thread polls it while the UI thread changes it.
     */
    private volatile boolean mEnableGameEndBlinking;
    /**
     * Written by onDraw and read by the waitAndDrawAgain thread to pace animation frames.
     */
    private long mLastRedraw = 0;

    public SudokuBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width spec drives the layout; the reported height is the width plus vertical
        // padding.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Example: width 1080 with 20 px side padding gives a 1040 px board and cells of about
        // 115.6 px.
        mBoardWidth = desiredWidth - getPaddingLeft() - getPaddingRight();
        mBoardHeight = mBoardWidth;

        mCellEdgeLength = mBoardWidth / 9;
        // Without a theme no paints can be built, so only the size is reported and onDraw draws
        // nothing.
        if (mTheme == null) {
            setMeasuredDimension(desiredWidth, desiredWidth + getPaddingTop() +
                    getPaddingBottom());
            return;
        }

        Point topLeft = new Point(getPaddingLeft(), getPaddingTop());

        mNarrowLines = calculateNarrowLines(topLeft, mBoardWidth, mEnableGameEndNarrowLines);
        mFatLines = calculateFatLines(topLeft, mBoardWidth);

        // Paints are rebuilt on every measure so that their sizes follow the current cell edge
        // length.
        mPaints = SudokuBoardPaints.initialize(mTheme, mBoardWidth / 9, getContext());
        // Rebuilds the cell views for the new geometry with no placed-cell effect, and also
        // notifies the state listener.
        onStateChanged(null);
        setMeasuredDimension(desiredWidth, desiredWidth + getPaddingTop() +
                getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until a themed measure has created the paints.
        if (mPaints == null) {
            return;
        }
        mLastRedraw = System.currentTimeMillis();
        drawAllLines(canvas);
        if (mSudoku == null) {
            return;
        }
        // If any cell view still reports an active animation, another frame is scheduled after
        // drawing.
        boolean animationEnded = true;
        for (CellView cell : mCellViews) {
            cell.draw(canvas);
            if (cell.isAnimationEnabled()) {
                animationEnded = false;
            }
        }
        if (!animationEnded) {
            waitAndDrawAgain();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touch handling goes through the GestureDetector set up in init.
        return mDetector.onTouchEvent(event);
    }

    @Override
    public void setTheme(Theme theme) {
        mTheme = theme;
        // Before the first themed measure there are no paints; they are then created from this
        // theme in onMeasure.
        if (mPaints != null) {
            mPaints.setColors(theme);
        }
        invalidate();
    }

    @Override
    public Theme getTheme() {
        return mTheme;
    }

    /**
     * Touches outside the board are ignored. A double tap on a cell replaces the single-tap
     * selection, so that touch does not also fire onCellSelected.
     */
    void onTouch(float x, float y) {
        if (isInsideSudokuBoard(x, y)) {
            Integer clickedCell = getCellIndex(x, y);
            // On the first touch mLastTouchTime is 0, so the time test fails and the && stops
            // before the still-null mLastTouchCell is read.
            if (System.currentTimeMillis() - mLastTouchTime < MAX_DOUBLE_TAP_DELAY
                    && mLastTouchCell.equals(clickedCell)) {
                onDoubleTapSameCell(clickedCell);
            } else {
                onCellSelected(clickedCell);
            }
            // Updated after either branch, so a third quick tap on the same cell also counts as a
            // double tap.
            mLastTouchCell = clickedCell;
            mLastTouchTime = System.currentTimeMillis();
        }
    }

    void onDoubleTapSameCell(Integer clickedCell) {
        if (clickedCell == null) {
            return;
        }
        if(mDoubleTapListener != null) {
            if (mSudoku == null) {
                return;
            }
            // The listener gets both the index and the cell object currently stored in the model.
            SudokuCell sudokuCell = mSudoku.getCell(clickedCell);
            mDoubleTapListener.onCellDoubleTapped(clickedCell, sudokuCell);
        }
    }

    void onLongPress(float x, float y) {
        if (isInsideSudokuBoard(x, y) && mLongPressedListener != null) {
            // Long presses do not update the double-tap tracking fields.
            Integer clickedCell = getCellIndex(x, y);
            mLongPressedListener.onCellLongPressed(clickedCell);
        }
    }

    private void init() {
        mDetector = new GestureDetector(getContext(),
                new SudokuBoardGestureDetector(this));
        mBoardWidth = 0;
        mBoardHeight = 0;
        mCellEdgeLength = 0;
        mTheme = null;
        mNarrowLines = new LinkedList<>();
        mFatLines = new LinkedList<>();
        mActiveCell = null;
        mSudoku = null;
        mStateChangedListener = null;
        mCellSelectedListener = null;
        // mSudoku is still null here, so this yields an all-false array of board size.
        mShownInvalidCells = getInvalidCells();
        mAreAnimationsEnabled = true;
        mEnableGameEndNarrowLines = false;
    }

    /**
     * changedCell is handed to the factory as the placed cell; null means no cell gets that
     * treatment. postInvalidate allows this to run from any thread.
     */
    private void onStateChanged(Integer changedCell) {
        mCellViews = generateNewCellViews(changedCell);
        postInvalidate();

        if (mStateChangedListener == null) {
            return;
        }
        mStateChangedListener.onStateChanged(mSudoku);
    }

    public void setAnimationsEnabled(boolean animationsEnabled) {
        mAreAnimationsEnabled = animationsEnabled;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mStateChangedListener = listener;
    }

    public void setOnCellSelectedListener(OnCellSelectedListener listener) {
        mCellSelectedListener = listener;
    }

    public void setCell(int cell, int value) {
        setCellWithoutRedrawing(cell, value);
        // Clearing a cell redraws with no placed cell, while setting a digit marks that cell as
        // placed.
        if (value == 0) {
            onStateChanged(null);
        } else {
            onStateChanged(cell);
        }
    }

    public void setCell(int cell, SudokuCell sudokuCell) {
        setCellWithoutRedrawing(cell, sudokuCell);
        // A null cell argument falls into the else branch and is treated as a placement.
        if (sudokuCell != null && (sudokuCell.getValue() == null ||
                sudokuCell.getValue().equals(0))) {
            onStateChanged(null);
        } else {
            onStateChanged(cell);
        }
    }

    public void setCellWithoutRedrawing(int cell, int value) {
        SudokuCell sudokuCell = mSudoku.getCell(cell);
        // Locked cells are left unchanged. Any other cell is cast to PlayableSudokuCell, so the
        // model must hold only these two kinds.
        if (sudokuCell instanceof LockedSudokuCell) {
            return;
        }
        PlayableSudokuCell newSudokuCell = (PlayableSudokuCell) sudokuCell;
        if (newSudokuCell instanceof PlayableSudokuPencilCell) {
            // A cell with notes is replaced in the model by a plain playable cell built from it
            // before the value is set.
            newSudokuCell = new PlayableSudokuCell(newSudokuCell);
            mSudoku.setCell(newSudokuCell, cell);
        }
        if (value == 0) {
            newSudokuCell.setValue(null);
        } else {
            newSudokuCell.setValue(value);
            // Placing a digit also makes that digit the highlighted one.
            mHighlightableDigit = value;
        }
        // The cell stops showing as invalid until showNotValidCells runs again.
        mShownInvalidCells[cell] = false;
    }

    public void setCellWithoutRedrawing(int cell, SudokuCell sudokuCell) {
        // Stores the given cell object directly, with no locked-cell check.
        mSudoku.setCell(sudokuCell, cell);
        mShownInvalidCells[cell] = false;
    }

    public void togglePencilCell(int cell, int value) {
        // Digits outside 1 to 9 are ignored.
        if (value < 1 || value > 9) {
            return;
        }
        SudokuCell sudokuCell = mSudoku.getCell(cell);
        if (sudokuCell instanceof LockedSudokuCell) {
            return;
        }
        boolean addition = true;
        if (sudokuCell instanceof PlayableSudokuPencilCell) {
            PlayableSudokuPencilCell pencilCell = ((PlayableSudokuPencilCell) sudokuCell);
            // A notes cell holding 8 digits cannot take a new ninth one, but an existing digit can
            // still be toggled off.
            if (pencilCell.getDigits().size() == 8 && !pencilCell.contains(value)) {
                return;
            }
            // Captured before the toggle, so it says whether this call added the digit.
            addition = !pencilCell.contains(value);
            pencilCell.toggleDigit(value);
        } else if (sudokuCell instanceof PlayableSudokuCell){
            PlayableSudokuCell playableSudokuCell = (PlayableSudokuCell) sudokuCell;
            PlayableSudokuPencilCell pencilCell = new PlayableSudokuPencilCell(playableSudokuCell);
            pencilCell.toggleDigit(value);
            mSudoku.setCell(pencilCell, cell);
        }
        mShownInvalidCells[cell] = false;
        // Adding a note redraws with this cell as placed; removing one redraws with no placed
        // cell.
        if (addition) {
            onStateChanged(cell);
        } else {
            onStateChanged(null);
        }
    }

    public void setPencilCell(int cell, int value) {
        setPencilCellWithoutRedrawing(cell, value);
        onStateChanged(cell);
    }

    public void setPencilCellWithoutRedrawing(int cell, int value) {
        if (value < 1 || value > 9) {
            return;
        }
        SudokuCell sudokuCell = mSudoku.getCell(cell);
        if (sudokuCell instanceof LockedSudokuCell) {
            return;
        }
        if (sudokuCell instanceof PlayableSudokuPencilCell) {
            PlayableSudokuPencilCell pencilCell = ((PlayableSudokuPencilCell) sudokuCell);
            // Same 8-digit limit as in togglePencilCell.
            if (pencilCell.getDigits().size() == 8 && !pencilCell.contains(value)) {
                return;
            }
            pencilCell.addDigit(value);
        } else if (sudokuCell instanceof PlayableSudokuCell) {
            PlayableSudokuCell playableSudokuCell = (PlayableSudokuCell) sudokuCell;
            PlayableSudokuPencilCell pencilCell = new PlayableSudokuPencilCell(playableSudokuCell);
            pencilCell.addDigit(value);
            mSudoku.setCell(pencilCell, cell);
        }
        mShownInvalidCells[cell] = false;
    }

    public void removePencilCell(int cell, int value) {
        if (value < 1 || value > 9) {
            return;
        }
        SudokuCell sudokuCell = mSudoku.getCell(cell);
        // Only cells that already hold notes are changed; any other cell leaves the view untouched
        // and no redraw happens.
        if (sudokuCell instanceof PlayableSudokuPencilCell) {
            ((PlayableSudokuPencilCell) sudokuCell).removeDigit(value);
            mShownInvalidCells[cell] = false;
            onStateChanged(cell);
        }
    }

    public void setCellAndPencilValues(int cellIndex, SudokuCell cell,
                                       Map<Integer, Integer> pencilDigitMap) {
        setCellWithoutRedrawing(cellIndex, cell);
        // Each map entry is a cell index mapped to one note digit, so this adds at most one digit
        // per cell. A single redraw follows once all notes are in.
        for (Map.Entry<Integer, Integer> notesEntry : pencilDigitMap.entrySet()) {
            setPencilCellWithoutRedrawing(notesEntry.getKey(), notesEntry.getValue());
        }
        onStateChanged(null);
    }

    public SudokuCell getCell(int cell) {
        return mSudoku.getCell(cell);
    }

    public void clear() {
        for (int i = 0; i < SudokuBoard.CELLS_ON_BOARD; i++) {
            SudokuCell cell = mSudoku.getCell(i);
            // Every playable cell is emptied and notes cells are replaced with plain cells; locked
            // cells keep their values.
            if (cell instanceof PlayableSudokuCell) {
                PlayableSudokuCell playableCell = (PlayableSudokuCell) cell;
                if (cell instanceof PlayableSudokuPencilCell) {
                    playableCell = new PlayableSudokuCell(playableCell);
                    mSudoku.setCell(playableCell, i);
                }
                playableCell.setValue(null);
            }
        }
        mShownInvalidCells = getInitialInvalidCells();
        onStateChanged(null);
    }

    public void setHighlightingEnabled(boolean enabled) {
        mIsHighlightingEnabled = enabled;
    }

    public void showNotValidCells() {
        // Recomputes the flags from the model and redraws without notifying the state listener.
        mShownInvalidCells = getInvalidCells();
        mCellViews = generateNewCellViews(null);
        postInvalidate();
    }

    public void setHighlightableDigit(Integer highlightableDigit) {
        setHighlightableDigitWithoutRedrawing(highlightableDigit);
        mCellViews = generateNewCellViews(null);
        postInvalidate();
    }

    public void setHighlightableDigitWithoutRedrawing(Integer highlightableDigit) {
        mHighlightableDigit = highlightableDigit;
    }

    public void setActiveCell(Integer activeCell) {
        setActiveCellWithoutRedrawing(activeCell);
        // The newly active cell is passed as the placed cell, so selection gets the same per-cell
        // effect as a placement.
        mCellViews = generateNewCellViews(activeCell);
        postInvalidate();
    }

    public void setActiveCellWithoutRedrawing(Integer activeCell) {
        mActiveCell = activeCell;
    }

    public void setActiveAndHighlight(Integer activeCell, Integer highlightableDigit) {
        mActiveCell = activeCell;
        mHighlightableDigit = highlightableDigit;
        mCellViews = generateNewCellViews(activeCell);
        postInvalidate();
    }

    public Integer getHighlightableDigit() {
        return mHighlightableDigit;
    }

    public Integer getActiveCell() {
        return mActiveCell;
    }

    /**
     * Keeps the current active cell and highlight; initiate clears them first.
     */
    public void setState(PlayableSudoku state) {
        mSudoku = state;
        mShownInvalidCells = getInitialInvalidCells();
        onStateChanged(null);
    }

    public void initiate(PlayableSudoku state) {
        mActiveCell = null;
        mHighlightableDigit = null;
        setState(state);
    }

    public PlayableSudoku getState() {
        return mSudoku;
    }

    public void setOnCellLongPressedListener(OnCellLongPressedListener listener) {
        mLongPressedListener = listener;
    }

    public void setOnCellDoubleTappedListener(OnCellDoubleTappedListener listener) {
        mDoubleTapListener = listener;
    }

    public boolean isCellLocked(int cell) {
        return mSudoku.getCell(cell) instanceof LockedSudokuCell;
    }

    public boolean isCellPlayable(int cell) {
        return mSudoku.getCell(cell) instanceof PlayableSudokuCell;
    }

    /**
     * Clears selection and highlight and switches the line paint and locked marking. It does not
     * rebuild the narrow lines; only setGameEndNarrowLines turns them into BlinkingLine.
     */
    public void setIsGameEndEnabled(boolean enabled) {
        mActiveCell = null;
        mHighlightableDigit = null;
        mEnableGameEndNarrowLines = enabled;
        mCellViews = generateNewCellViews(null);
        postInvalidate();
    }

    public void setShowLockedCells(boolean enabled) {
        mShowLockedCells = enabled;
    }

    /**
     * Rebuilds the narrow lines from the last measured width, so before layout every segment
     * collapses onto the padding corner.
     */
    public void setGameEndNarrowLines(boolean enabled) {
        mEnableGameEndNarrowLines = enabled;
        mNarrowLines = calculateNarrowLines(new Point(getPaddingLeft(), getPaddingTop()),
                mBoardWidth, mEnableGameEndNarrowLines);
        postInvalidate();
        // Turning the lines off also stops any running blink loop.
        if (!enabled) {
            mEnableGameEndNarrowLines = false;
            mEnableGameEndBlinking = false;
        }
    }

    /**
     * setGameEndNarrowLines runs first and may clear the blink flag, so the flag is set again
     * afterwards. Each call with true starts another redraw thread.
     */
    public void setBlinking(boolean enabled) {
        setGameEndNarrowLines(enabled);
        mEnableGameEndBlinking = enabled;
        if (enabled) {
            new Thread(new RedrawRunnable()).start();
        }
    }

    private List<CellView> generateNewCellViews(Integer changedCell) {
        // An empty list is returned until paints exist.
        if (mPaints == null) {
            return new ArrayList<>();
        }
        Point topLeft = new Point(getPaddingLeft(), getPaddingTop());
        float cellEdgeLength = mBoardWidth / 9f;
        CellViewFactory cellViewFactory =
                new CellViewFactory(mSudoku, topLeft, cellEdgeLength, mPaints);
        cellViewFactory.setAreAnimationsEnabled(mAreAnimationsEnabled);
        cellViewFactory.setActiveCell(mActiveCell);
        // When highlighting is off, no digit is passed and the factory keeps its own default.
        if (mIsHighlightingEnabled) {
            cellViewFactory.setHighlightableDigit(mHighlightableDigit);
        }
        cellViewFactory.setShownInvalidCells(mShownInvalidCells);
        if (changedCell != null) {
            cellViewFactory.setPlacedCell(changedCell);
        }
        if (mEnableGameEndNarrowLines) {
            // During the game end animation locked cells are not marked
            cellViewFactory.setShowLockedCells(false);
        } else {
            // Otherwise follow the configured setting
            cellViewFactory.setShowLockedCells(mShowLockedCells);
        }
        // The previous cell-view list is passed to the factory along with the new settings.
        return cellViewFactory.getCellViews(mCellViews);
    }

    private boolean[] getInitialInvalidCells() {
        boolean[] invalidCells = new boolean[SudokuBoard.CELLS_ON_BOARD];
        for (int i = 0; i < SudokuBoard.CELLS_ON_BOARD; i++) {
            invalidCells[i] = false;
        }
        return invalidCells;
    }

    /**
     * A cell is flagged only if it is playable, holds a value and fails isValid; empty and locked
     * cells never are.
     */
    private boolean[] getInvalidCells() {
        boolean[] invalidCells = new boolean[SudokuBoard.CELLS_ON_BOARD];
        if (mSudoku == null) {
            return getInitialInvalidCells();
        }
        for (int i = 0; i < SudokuBoard.CELLS_ON_BOARD; i++) {
            SudokuCell cell = mSudoku.getCell(i);
            if (cell instanceof PlayableSudokuCell) {
                PlayableSudokuCell playableSudokuCell = (PlayableSudokuCell) cell;
                if (playableSudokuCell.getValue() == null) {
                    invalidCells[i] = false;
                } else {
                    if (playableSudokuCell.isValid()) {
                        invalidCells[i] = false;
                    } else {
                        invalidCells[i] = true;
                    }
                }
            } else {
                // Cell is not playable
                invalidCells[i] = false;
            }
        }
        return invalidCells;
    }

    private void onCellSelected(Integer cell) {
        if (mSudoku == null) {
            return;
        }
        // The index comes from getCellIndex, so it is always within the board.
        SudokuCell sudokuCell = mSudoku.getCell(cell);
        if (mCellSelectedListener != null) {
            mCellSelectedListener.onCellSelected(cell, sudokuCell);
        }
    }

    /**
     * Builds only the interior box borders at indices 3 and 6, four lines in all. Example: a 900
     * px board gives full-length vertical lines at left+300 and left+600 and matching horizontal
     * lines.
     */
    private static List<Line> calculateFatLines(Point topLeft, float boardWidth) {
        List<Line> lines = new LinkedList<>();
        float cellEdgeLength = boardWidth / 9;

        float x = topLeft.getX();
        for (int i = 0; i < NUMBER_OF_LINES; i += 3, x += cellEdgeLength * 3) {
            if (i == 0 || i == 9) continue;
            lines.add(new Line(x, topLeft.getY(), x, topLeft.getY() + boardWidth));
        }

        float y = topLeft.getY();
        for (int i = 0; i < NUMBER_OF_LINES; i += 3, y += cellEdgeLength * 3) {
            if (i == 0 || i == 9) continue;
            lines.add(new Line(topLeft.getX(), y, topLeft.getX() + boardWidth, y));
        }
        return lines;
    }

    /**
     * For indices 1, 2, 4, 5, 7 and 8 it adds nine short centred segments per direction, 108 lines
     * in all, leaving gaps at the cell corners.
     */
    private static List<Line> calculateNarrowLines(Point topLeft, float boardWidth,
                                                   boolean blinkingEnabled) {
        List<Line> lines = new LinkedList<>();
        float cellEdgeLength = boardWidth / 9;
        float hollowLineLength = (float) (cellEdgeLength / CELL_NARROW_LINE_RATIO);

        float x = topLeft.getX();
        for (int i = 0; i < NUMBER_OF_LINES; i++, x += cellEdgeLength) {
            if (i == 0 || i == 3 || i == 6 || i == 9) continue;
            // Starts the first segment inside the top cell, offset by half the leftover length,
            // e.g. (104 - 64) / 2 = 20 px.
            float y = topLeft.getY() + ((cellEdgeLength - hollowLineLength) / 2);
            for (int j = 0; j < 9; j++) {
                Line narrowLine =  new Line(x, y, x, y + hollowLineLength);
                if (blinkingEnabled) {
                    narrowLine = new BlinkingLine(narrowLine);
                }
                lines.add(narrowLine);
                y += cellEdgeLength;
            }
        }
        float y = topLeft.getY();
        for (int i = 0; i < NUMBER_OF_LINES; i++, y += cellEdgeLength) {
            if (i == 0 || i == 3 || i == 6 || i == 9) continue;
            float lineX = topLeft.getX() + ((cellEdgeLength - hollowLineLength) / 2);
            for (int j = 0; j < 9; j++) {
                Line narrowLine =  new Line(lineX, y, lineX + hollowLineLength, y);
                if (blinkingEnabled) {
                    narrowLine = new BlinkingLine(narrowLine);
                }
                lines.add(narrowLine);
                lineX += cellEdgeLength;
            }
        }
        return lines;
    }

    private void drawAllLines(Canvas canvas) {
        // Narrow lines are drawn first so the box borders end up on top.
        for (Line line : mNarrowLines) {
            line.draw(canvas, mEnableGameEndNarrowLines ?
                    mPaints.gameEndNarrowLinePaint : mPaints.narrowLinePaint);
        }
        for (Line line : mFatLines) {
            line.draw(canvas, mPaints.fatLinePaint);
        }
    }

    private boolean isInsideSudokuBoard(float x, float y) {
        Point topLeft = new Point(getPaddingLeft(), getPaddingTop());
        Point bottomRight = new Point(topLeft);
        bottomRight.setX(bottomRight.getX() + mBoardWidth);
        bottomRight.setY(bottomRight.getY() + mBoardHeight);

        boolean verticallyInside;
        boolean horizontallyInside;

        // Strict comparisons reject touches exactly on the outer edge.
        horizontallyInside = x > topLeft.getX() && x < bottomRight.getX();
        verticallyInside = y > topLeft.getY() && y < bottomRight.getY();
        return verticallyInside && horizontallyInside;
    }

    private int getCellIndex(float x, float y) {
        // SudokuBoard.getCellIndex takes the row first, then the column.
        return SudokuBoard.getCellIndex(getRowFromY(y), getColumnFromX(x));
    }

    /**
     * Walks cell borders from the left padding and returns the first column whose right border is
     * at or past x. Example: padding 20 and 100 px cells with x = 250 checks 120, 220 and 320,
     * then returns 2; a touch exactly on a border belongs to the left cell.
     */
    private int getColumnFromX(float x) {
        int column = 0;
        float startLine = getPaddingLeft();
        float maxLine = startLine + mBoardWidth;
        startLine += mCellEdgeLength;
        while (startLine <= maxLine) {
            if (x <= startLine) {
                break;
            }
            column++;
            startLine += mCellEdgeLength;
        }
        return column;
    }

    /**
     * Same border walk as getColumnFromX, applied to rows from the top padding.
     */
    private int getRowFromY(float y) {
        int row = 0;
        float startLine = getPaddingTop();
        float maxLine = startLine + mBoardHeight;
        startLine += mCellEdgeLength;
        while (startLine <= maxLine) {
            if (y <= startLine) {
                break;
            }
            row++;
            startLine += mCellEdgeLength;
        }
        return row;
    }

    /**
     * Limits animation to about one frame per 8 ms: if the last draw was 3 ms ago, the thread
     * sleeps 5 ms before posting a redraw. A new thread is started for every frame.
     */
    private void waitAndDrawAgain() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long timeSinceLastDraw = System.currentTimeMillis() - mLastRedraw;
                if (timeSinceLastDraw < 8) {
                    try {
                        Thread.sleep(8 - timeSinceLastDraw);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                postInvalidate();
            }
        }).start();
    }

    /**
     * Called from onStateChanged with the current model after each rebuild; highlight, selection
     * and validity redraws do not trigger it.
     */
    public interface OnStateChangedListener {

        void onStateChanged(PlayableSudoku state);
    }

    /**
     * Fired for a single tap on a board cell, once a model is set.
     */
    public interface OnCellSelectedListener {
        void onCellSelected(int index, SudokuCell cell);
    }

    public interface OnCellLongPressedListener {

        void onCellLongPressed(int index);
    }

    public interface OnCellDoubleTappedListener {
        void onCellDoubleTapped(int cellIndex, SudokuCell cell);
    }

    /**
     * Posts a redraw about every 64 ms, around 15 per second, for as long as the volatile blink
     * flag stays true.
     */
    private class RedrawRunnable implements Runnable {

        @Override
        public void run() {
            while(mEnableGameEndBlinking) {
                postInvalidate();
                sleep(64);
            }
        }

        private void sleep(int time) {
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                // An interruption is only logged, and the loop then carries on.
                e.printStackTrace();
            }
        }
    }
}
