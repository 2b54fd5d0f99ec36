/*
 * Builds and holds the Paints the sudoku board draws with, as public fields that CellView reads
 * directly. initialize creates the paints from the cell width and context, then setColors fills in
 * colours from a Theme. setColors can be called again on the same object to recolour without
 * rebuilding sizes or typefaces. The five state text paints are copies of one default text paint,
 * so they share size, typeface and left alignment and differ only in colour.
 */
package ee.britebex.android.dustlandsudoku.view.sudokuboard;

import android.content.Context;
import android.graphics.Paint;

import ee.britebex.android.dustlandsudoku.theme.Theme;
import ee.britebex.android.dustlandsudoku.theme.ThemeColor;
import ee.britebex.android.dustlandsudoku.view.Utils;

public class SudokuBoardPaints {
    /**
     * Digit size is cell width divided by this, the same ratio CellView passes to its animator as
     * the resting digit size.
     */
    private static final float CELL_FONT_RATIO = 1.8f;
    /**
     * Stroke widths are in dp and are passed through Utils.dpToPx.
     */
    private static final float NARROW_LINE_WIDTH_DP = 0.85f;
    private static final float FAT_LINE_WIDTH_DP = 1.85f;
    public Paint fatLinePaint;
    public Paint narrowLinePaint;
    public Paint lockedTextPaint;
    public Paint boardTextPaint;
    public Paint selectedTextPaint;
    public Paint sameDigitTextPaint;
    public Paint invalidTextPaint;
    public Paint selectionHighlightPaint;
    public Paint sameDigitHighlightPaint;
    public Paint lockedHighlightPaint;
    public Paint invalidHighlightPaint;
    public Paint defaultTextPaint;
    public Paint gameEndNarrowLinePaint;

    public static SudokuBoardPaints initialize(Theme colorTheme, float cellWidth, Context context) {
        SudokuBoardPaints paints = new SudokuBoardPaints();

        paints.fatLinePaint = getFatLinePaint(colorTheme, context);
        paints.narrowLinePaint = getNarrowLinePaint(colorTheme, context);
        // Starts as a copy of the narrow line and keeps its stroke width; setColors then gives it
        // the fat line's colour.
        paints.gameEndNarrowLinePaint = new Paint(paints.narrowLinePaint);
        paints.defaultTextPaint = getDefaultTextPaint(cellWidth / CELL_FONT_RATIO, context);
        paints.lockedTextPaint = new Paint(paints.defaultTextPaint);
        paints.boardTextPaint = new Paint(paints.defaultTextPaint);
        paints.selectedTextPaint = new Paint(paints.defaultTextPaint);
        paints.sameDigitTextPaint = new Paint(paints.defaultTextPaint);
        paints.invalidTextPaint = new Paint(paints.defaultTextPaint);
        // Highlight paints only need anti-aliasing here; their colours come from setColors below.
        paints.selectionHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paints.sameDigitHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paints.lockedHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paints.invalidHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Colours are applied last because setColors dereferences every field set above.
        paints.setColors(colorTheme);

        return paints;
    }

    /**
     * Assumes initialize has filled every field; on an instance created with the implicit
     * constructor, the first call throws a NullPointerException.
     */
    public void setColors(Theme theme) {
        fatLinePaint.setColor(theme.getColor(ThemeColor.LINE_FAT));
        narrowLinePaint.setColor(theme.getColor(ThemeColor.LINE_NARROW));
        gameEndNarrowLinePaint.setColor(theme.getColor(ThemeColor.LINE_FAT));
        lockedTextPaint.setColor(theme.getColor(ThemeColor.FONT_LOCKED));
        boardTextPaint.setColor(theme.getColor(ThemeColor.FONT_BOARD));
        selectedTextPaint.setColor(theme.getColor(ThemeColor.FONT_SELECTION));
        sameDigitTextPaint.setColor(theme.getColor(ThemeColor.FONT_SAME_DIGIT));
        invalidTextPaint.setColor(theme.getColor(ThemeColor.FONT_ILLEGAL));
        selectionHighlightPaint.setColor(theme.getColor(ThemeColor.HIGHLIGHT_SELECTION));
        sameDigitHighlightPaint.setColor(theme.getColor(ThemeColor.HIGHLIGHT_SAME_DIGIT));
        lockedHighlightPaint.setColor(theme.getColor(ThemeColor.HIGHLIGHT_LOCKED));
        invalidHighlightPaint.setColor(theme.getColor(ThemeColor.HIGHLIGHT_ILLEGAL));
    }

    private static Paint getDefaultTextPaint(float textSize, Context context) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(textSize);
        p.setTypeface(Utils.getTypeface(context));
        // Left alignment matters because CellView computes its own horizontal centring offset from
        // the text bounds.
        p.setTextAlign(Paint.Align.LEFT);
        return p;
    }

    private static Paint getNarrowLinePaint(Theme colorTheme, Context context) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStrokeWidth(Utils.dpToPx(NARROW_LINE_WIDTH_DP, context));
        p.setColor(colorTheme.getColor(ThemeColor.LINE_NARROW));
        return p;
    }

    private static Paint getFatLinePaint(Theme colorTheme, Context context) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStrokeWidth(Utils.dpToPx(FAT_LINE_WIDTH_DP, context));
        p.setColor(colorTheme.getColor(ThemeColor.LINE_FAT));
        // Round caps extend each fat line by half the stroke width at both ends.
        p.setStrokeCap(Paint.Cap.ROUND);
        return p;
    }
}
