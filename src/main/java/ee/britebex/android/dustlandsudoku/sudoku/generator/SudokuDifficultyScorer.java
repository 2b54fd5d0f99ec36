/*
 * Rates a sudoku two ways and combines them: by how many cells are given, and by which stage of
 * HumanStrategySolver calls first leaves the puzzle solved. getDifficulty merges the two ratings
 * through exact pairs held by the Dif subclasses, while compareDifficulty orders a sudoku's pair
 * against the pair of a wanted level. The human-logic rating works on a PlayableSudoku built from
 * the input and returns only EASY, MEDIUM, HARD, VERY_HARD or TOO_HARD.
 */
package ee.britebex.android.dustlandsudoku.sudoku.generator;

import ee.britebex.android.dustlandsudoku.sudoku.AlgorithmicSudoku;
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudoku;

public class SudokuDifficultyScorer {

    @SuppressWarnings("unused")
    private static final String TAG = SudokuDifficultyScorer.class.getSimpleName();

    private static final int SCORE_NONE = 0;
    private static final int SCORE_VERY_EASY = 1;
    private static final int SCORE_EASY = 2;
    private static final int SCORE_MEDIUM = 3;
    private static final int SCORE_HARD = 4;
    private static final int SCORE_VERY_HARD = 5;

    private static final int MIN_GIVENS_H = 29;
    private static final int MIN_GIVENS_M = 33;
    private static final int MIN_GIVENS_E = 36;
    private static final int MIN_GIVENS_VE = 45;
    private static final int MAX_GIVENS_VE = 58;

    private static final int DIFFICULTY_COUNT = 5;

    /**
     * @return negative if the sudoku is easier than the given difficulty, positive if harder, zero if equal
     */
    public static int compareDifficulty(AlgorithmicSudoku sudoku, SudokuDifficulty difficulty) {

        Dif givenDifficulty = getDifFromSudokuDifficulty(difficulty);
        SudokuDifficulty calculatedGivens = SudokuDifficultyScorer.getGivensDifficulty(sudoku);
        SudokuDifficulty calculatedHuman = SudokuDifficultyScorer.getHumanLogicDifficulty(sudoku);

        // Compares the givens rating first and uses the human rating only to break a tie, with
        // enum order giving the sign; aiming for MEDIUM (MEDIUM, MEDIUM) with ratings EASY and
        // HARD gives EASY minus MEDIUM, a negative result.
        return givenDifficulty.compare(calculatedGivens, calculatedHuman);

    }

    public static SudokuDifficulty getDifficulty(AlgorithmicSudoku sudoku) {

        SudokuDifficulty fromGivens = SudokuDifficultyScorer.getGivensDifficulty(sudoku);
        SudokuDifficulty fromHumanLogic = SudokuDifficultyScorer.getHumanLogicDifficulty(sudoku);

        return decideDifficulty(fromGivens, fromHumanLogic);
    }

    public static SudokuDifficulty getHumanLogicDifficulty(AlgorithmicSudoku sudoku) {

        PlayableSudoku testee = SudokuGenerator.getPlayableSudokuWithoutSolution(sudoku);

        /* First HumanStrategySolver.elimination step. */

        HumanStrategySolver.elimination(testee);
        // Each stage adds further solver calls, and the first stage after which the board is
        // solved sets the rating.
        if (testee.isSolved()) {
            return SudokuDifficulty.EASY;
        }

        /* Add pencil marks for all remaining cells. */

        HumanStrategySolver.insertAllPencilValues(testee);

        /* Solve lone rangers. */

        HumanStrategySolver.solveLoneRangers(testee);
        if (testee.isSolved()) {
            return SudokuDifficulty.MEDIUM;
        }

        // Each solver call reports whether it changed the board, and the loop repeats until a full
        // pass changes nothing; the separate if statements make every call run on every pass,
        // which a short-circuiting or would not.
        boolean movesMade;
        do {
            movesMade = HumanStrategySolver.solveLoneRangers(testee);
            if (HumanStrategySolver.eliminationStageTwo(testee)) {
                movesMade = true;
            }
        }
        while (movesMade);

        if (testee.isSolved()) {
            return SudokuDifficulty.HARD;
        }

        do {
            movesMade = HumanStrategySolver.discoverTriplets(testee);
            if (HumanStrategySolver.discoverTwins(testee)) {
                movesMade = true;
            }
            if (HumanStrategySolver.eliminationStageTwo(testee)) {
                movesMade = true;
            }
            if (HumanStrategySolver.solveLoneRangers(testee)) {
                movesMade = true;
            }
        }
        while (movesMade);

        if (testee.isSolved()) {
            return SudokuDifficulty.VERY_HARD;
        }
        else {
            // The board stays unsolved after every stage has stopped making moves.
            return SudokuDifficulty.TOO_HARD;
        }
    }

    public static SudokuDifficulty getGivensDifficulty(AlgorithmicSudoku sudoku) {
        // Fewer than 33 givens is HARD, 33 to 35 MEDIUM, 36 to 44 EASY, 45 to 57 VERY_EASY, and 58
        // or more NONE; 40 givens rate EASY.
        int givenCells = getGivenCells(sudoku);
        if (givenCells < MIN_GIVENS_M) {
            return SudokuDifficulty.HARD;
        }
        if (givenCells < MIN_GIVENS_E) {
            return SudokuDifficulty.MEDIUM;
        }
        if (givenCells < MIN_GIVENS_VE) {
            return SudokuDifficulty.EASY;
        }
        else if (givenCells < MAX_GIVENS_VE) {
            return SudokuDifficulty.VERY_EASY;
        }
        else
            return SudokuDifficulty.NONE;
    }

    public static SudokuDifficulty decideDifficulty(
            SudokuDifficulty fromGivens, SudokuDifficulty fromHuman) {

        // Checks run in order, and any rating pair not matched exactly falls through to NONE;
        // givens EASY with human MEDIUM, for example, yields NONE.
        if (fromGivens == SudokuDifficulty.NONE) {
            return SudokuDifficulty.NONE;
        }

        if (fromHuman == SudokuDifficulty.TOO_HARD) {
            return SudokuDifficulty.TOO_HARD;
        }

        // VeryHard pairs HARD givens with VERY_HARD human logic, since the givens rating never
        // goes above HARD.
        if (new VeryHard().equals(fromGivens, fromHuman)) {
            return SudokuDifficulty.VERY_HARD;
        }

        if (new Hard().equals(fromGivens, fromHuman)) {
            return SudokuDifficulty.HARD;
        }

        if (new Medium().equals(fromGivens, fromHuman)) {
            return SudokuDifficulty.MEDIUM;
        }

        if (new Easy().equals(fromGivens, fromHuman)) {
            return SudokuDifficulty.EASY;
        }

        // VeryEasy pairs VERY_EASY givens with EASY human logic, as the human rating has no
        // VERY_EASY stage.
        if (new VeryEasy().equals(fromGivens, fromHuman)) {
            return SudokuDifficulty.VERY_EASY;
        }

        return SudokuDifficulty.NONE;
    }

    /**
     * NONE, TOO_HARD and any other value fall to the None pair (NONE, EASY).
     */
    private static Dif getDifFromSudokuDifficulty(SudokuDifficulty difficulty) {
        switch (difficulty) {
            case VERY_EASY:
                return new VeryEasy();
            case EASY:
                return new Easy();
            case MEDIUM:
                return new Medium();
            case HARD:
                return new Hard();
            case VERY_HARD:
                return new VeryHard();
            default:
                return new None();
        }
    }

    private static int getGivenCells(AlgorithmicSudoku sudoku) {
        int fullCount = AlgorithmicSudoku.CELLS_ON_BOARD;
        // Cells holding null or 0 count as empty, so givens are 81 minus those.
        int emptyCount = sudoku.getEmptyCells().size();
        return fullCount - emptyCount;
    }

    /**
     * Holds one level's expected pair of ratings, givens first and human logic second; subclasses
     * only fix the pair.
     */
    private abstract static class Dif {

        protected Dif(SudokuDifficulty givens, SudokuDifficulty human) {
            this.givens = givens;
            this.human = human;
        }

        private final SudokuDifficulty givens;
        private final SudokuDifficulty human;

        /**
         * Both ratings must reach this pair's levels in enum order; isAtMost is the mirror test.
         */
        public boolean isAtLeast(SudokuDifficulty fromGivens, SudokuDifficulty fromHuman) {
            return isHigherOrEqual(fromGivens, this.givens)
                    && isHigherOrEqual(fromHuman, this.human);
        }

        public boolean isAtMost(SudokuDifficulty fromGivens, SudokuDifficulty fromHuman) {
            return isLowerOrEqual(fromGivens, this.givens)
                    && isLowerOrEqual(fromHuman, this.human);
        }

        /**
         * Is the given Values exactly matching the parameters.
         */
        public boolean equals(SudokuDifficulty fromGivens, SudokuDifficulty fromHuman) {
            // An overload taking two ratings, not Object.equals; decideDifficulty uses it for
            // exact matches.
            return fromGivens == this.givens && fromHuman == this.human;
        }

        public int compare(SudokuDifficulty fromGivens, SudokuDifficulty fromHuman) {
            int compare = fromGivens.compareTo(this.givens);
            return compare == 0 ? fromHuman.compareTo(this.human) : compare;
        }

        private static boolean isLowerOrEqual(SudokuDifficulty fromSudoku, SudokuDifficulty fromPar) {
            return fromSudoku.compareTo(fromPar) <= 0;
        }

        private static boolean isHigherOrEqual(SudokuDifficulty fromSudoku, SudokuDifficulty fromPar) {
            return fromSudoku.compareTo(fromPar) >= 0;
        }
    }

    private static class None extends Dif {

        public None() {
            super(SudokuDifficulty.NONE, SudokuDifficulty.EASY);
        }
    }

    private static class VeryEasy extends Dif {

        public VeryEasy() {
            super(SudokuDifficulty.VERY_EASY, SudokuDifficulty.EASY);
        }
    }

    private static class Easy extends Dif {

        public Easy() {
            super(SudokuDifficulty.EASY, SudokuDifficulty.EASY);
        }
    }

    private static class Medium extends Dif {

        public Medium() {
            super(SudokuDifficulty.MEDIUM, SudokuDifficulty.MEDIUM);
        }
    }

    private static class Hard extends Dif {

        public Hard() {
            super(SudokuDifficulty.HARD, SudokuDifficulty.HARD);
        }
    }

    private static class VeryHard extends Dif {

        public VeryHard() {
            super(SudokuDifficulty.HARD, SudokuDifficulty.VERY_HARD);
        }
    }
}
