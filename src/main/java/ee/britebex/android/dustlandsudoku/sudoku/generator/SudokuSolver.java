package ee.britebex.android.dustlandsudoku.sudoku.generator;

import ee.britebex.android.dustlandsudoku.sudoku.AlgorithmicSudoku;
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudoku;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Stack;

public class SudokuSolver {
    private final static int[] POSSIBLE_SUDOKU_NUMBERS = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 };
    private static int searchTimes = 0;

    public static List<AlgorithmicSudoku> getSolutionsForSudoku(AlgorithmicSudoku sudoku) {
        if (sudoku.isSolved()) {
            return Arrays.asList(sudoku);
        }

        List<AlgorithmicSudoku> solutions = new ArrayList<>();
        Stack<Integer> emptyCells = getEmptyCells(sudoku);
        recursive(sudoku, solutions, -1, emptyCells);

        return solutions;
    }


    public static boolean hasOneSolution(AlgorithmicSudoku sudoku) {
        if (sudoku == null) return false; // if the sudoku is null, it has no solutions.

        List<AlgorithmicSudoku> solutions = getSolutionsForSudoku(sudoku);
        return solutions.size() == 1;
    }

    public static boolean hasSolution(AlgorithmicSudoku sudoku) {
        return hasSolution(sudoku, -1);
    }

    public static boolean hasSolution(AlgorithmicSudoku sudoku, int lastChangedIndex) {
        if (sudoku.isSolved()) { // if the sudoku is already solved, no need to solve it
            return true;
        }

        Stack<Integer> emptyCells = getEmptyCells(sudoku);

        return recursiveStopWhenFound(sudoku, lastChangedIndex, emptyCells);
    }

    public static boolean hasSolutionHuman(AlgorithmicSudoku sudoku) {
        return hasSolutionHuman(sudoku, -1);
    }

    public static boolean hasSolutionHuman(AlgorithmicSudoku sudoku, int lastChangedIndex) {
        if (!isValid(sudoku, lastChangedIndex)) return false;

        PlayableSudoku playableSudoku = SudokuGenerator.getPlayableSudokuWithoutSolution(sudoku);

        HumanStrategySolver.elimination(playableSudoku);

        if(playableSudoku.isSolved()) return true;

        HumanStrategySolver.insertAllPencilValues(playableSudoku);

        for(boolean wasElimination = true; wasElimination;) {
            wasElimination = false;

            if(HumanStrategySolver.eliminationStageTwo(playableSudoku)) {
                wasElimination = true;
            }

            if(HumanStrategySolver.solveLoneRangers(playableSudoku)) {
                wasElimination = true;
            }
        }

        if(playableSudoku.isSolved()) return true;

        AlgorithmicSudoku halfSolved = SudokuGenerator.getAlgorithmicSudokuFromPlayableSudoku(playableSudoku);

        return SudokuSolver.hasSolution(halfSolved);
    }

    public static int getCurrentSearchTimes() {
        return searchTimes;
    }

    public static void resetSearchTimeCount() {
        searchTimes = 0;
    }

    private static Stack<Integer> getEmptyCells(AlgorithmicSudoku sudoku) {
        Stack<Integer> emptyCells = new Stack<>();

        for (int i = 0; i < AlgorithmicSudoku.CELLS_ON_BOARD; i++) {
            Integer here = sudoku.getCell(i);

            if (here == null || here == 0) {
                emptyCells.add(i);
            }
        }
        return emptyCells;
    }

    private static void recursive(AlgorithmicSudoku sudoku, List<AlgorithmicSudoku> solutions, int lastChangedIndex, Stack<Integer> emptyCells) {
        if (!isValid(sudoku, lastChangedIndex)) return; // do not continue on this

        searchTimes++;

        Integer index;
        try {
            index = emptyCells.pop();
        } catch (EmptyStackException e) {
            // all cells are filled, no more places to place the number in
            // this means we have a winner!
            solutions.add(sudoku.deepCopy());
            return;
        }

        for (int i = 0; i < POSSIBLE_SUDOKU_NUMBERS.length; i++) {
            sudoku.setCell(POSSIBLE_SUDOKU_NUMBERS[i], index);
            recursive(sudoku, solutions, index, emptyCells);
        }

        // all numbers have been tried in this cell, so clear it and put it back for the caller
        sudoku.setCell(null, index);

        emptyCells.add(index);
    }

    private static boolean recursiveStopWhenFound(AlgorithmicSudoku sudoku, int lastChangedIndex, Stack<Integer> emptyCells) {
        if (!isValid(sudoku, lastChangedIndex)) return false; // do not continue on this

        searchTimes++;

        Integer index;
        try {
            index = emptyCells.pop();
        } catch (EmptyStackException e) {
            // all cells are filled, no more places to place the number in
            // this means we have a winner!
            return true;
        }

        for (int i = 0; i < POSSIBLE_SUDOKU_NUMBERS.length; i++) {
            sudoku.setCell(POSSIBLE_SUDOKU_NUMBERS[i], index);
            if (recursiveStopWhenFound(sudoku, index, emptyCells)) {
                sudoku.setCell(null, index);
                return true;
            }
        }

        // if the recursion didn't return yet, no valid number can be put into that cell under given recursion
        sudoku.setCell(null, index);

        emptyCells.add(index);

        return false;
    }

    private static boolean isValid(AlgorithmicSudoku sudoku, int lastChangedIndex) {
        return  lastChangedIndex != -1 ? sudoku.isValidCell(lastChangedIndex) : sudoku.isValid();
    }
}
