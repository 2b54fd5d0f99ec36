/*
 * Keeps the local store of generated sudokus topped up, running on the IntentService worker
 * thread. Each pass of the loop reads per-difficulty counts from the repository and picks the
 * difficulty with the fewest stored puzzles. It generates one puzzle for that difficulty, logs the
 * generation time to Firebase Analytics, and inserts the puzzle. The loop stops once every
 * difficulty in GENERATION_DIFFICULTIES holds at least MIN_GENERATION_COUNT puzzles, or if no
 * difficulty could be chosen. The analytics instance is created lazily on the first pass and
 * reused after that.
 */
package ee.britebex.android.dustlandsudoku.service

import android.app.IntentService
import android.content.Intent
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import ee.britebex.android.dustlandsudoku.R
import ee.britebex.android.dustlandsudoku.data.sudoku.SudokuRepository
import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuDifficulty
import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuGenerator

class GenerationService :
    IntentService(GenerationService::class.java.simpleName) {

    /**
     * Stays null until the loop first needs more puzzles, so a run that already has enough stored
     * puzzles never creates it; the logging calls skip when it is null.
     */
    private var firebaseAnalytics: FirebaseAnalytics? = null

    override fun onHandleIntent(intent: Intent?) {
        while (!haveEnoughSudokus()) {
            initializeAnalyticsIfNotPresent()
            val leastNeededDifficulty = getDifficultyWithLeastSudokus()
            if (leastNeededDifficulty != SudokuDifficulty.NONE) {
                val startTime = System.currentTimeMillis()
                val generatedSudoku = SudokuGenerator.generateRandomPlayableSudoku(
                    leastNeededDifficulty
                )
                // Only generation is timed; the repository insert falls outside the measured span.
                val endTime = System.currentTimeMillis()
                logNewSudokuGenerated(leastNeededDifficulty, endTime - startTime)
                SudokuRepository.insert(
                    generatedSudoku,
                    leastNeededDifficulty,
                    this
                )
            } else {
                // NONE is only returned when no difficulty was examined or every count equals
                // Int.MAX_VALUE.
                break
            }
        }
    }

    private fun initializeAnalyticsIfNotPresent() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        }
    }

    private fun haveEnoughSudokus(): Boolean {
        for (difficulty in GENERATION_DIFFICULTIES) {
            if (!haveEnoughSudokus(difficulty)) {
                return false
            }
        }
        return true
    }

    /**
     * Uses strict less-than, so ties go to the earlier entry in GENERATION_DIFFICULTIES; with
     * counts VERY_EASY 30, EASY 12 and MEDIUM 12, EASY is picked.
     */
    private fun getDifficultyWithLeastSudokus(): SudokuDifficulty {
        var leastNeededDifficulty = SudokuDifficulty.NONE
        var leastCount = Int.MAX_VALUE

        for (difficulty in GENERATION_DIFFICULTIES) {
            val count = SudokuRepository.getCount(difficulty, this)
            if (count < leastCount) {
                leastNeededDifficulty = difficulty
                leastCount = count
            }
        }
        return leastNeededDifficulty
    }

    private fun haveEnoughSudokus(difficulty: SudokuDifficulty): Boolean {
        return SudokuRepository.getCount(difficulty, this) >= MIN_GENERATION_COUNT
    }

    private fun logNewSudokuGenerated(difficulty: SudokuDifficulty, duration: Long) {
        val newSudokuGeneratedLog = getString(R.string.analytic_log_sudoku_generated)
        val difficultyParam = getString(R.string.analytic_param_difficulty)
        val durationParam = getString(R.string.analytic_param_duration)
        val bundle = Bundle()
        bundle.putString(difficultyParam, difficulty.toString())
        bundle.putLong(durationParam, duration)
        firebaseAnalytics?.logEvent(newSudokuGeneratedLog, bundle)
        // VERY_HARD generations also log a separate event that carries only the duration.
        if (difficulty == SudokuDifficulty.VERY_HARD) {
            logNewVeryHardSudokuGenerated(duration)
        }
    }

    private fun logNewVeryHardSudokuGenerated(duration: Long) {
        val newVeryHardSudokuGroupGeneratedLog = getString(R.string.analytic_log_sudoku_very_hard_generated)
        val durationParam = getString(R.string.analytic_param_duration)
        val bundle = Bundle()
        bundle.putLong(durationParam, duration)
        firebaseAnalytics?.logEvent(newVeryHardSudokuGroupGeneratedLog, bundle)
    }
}
