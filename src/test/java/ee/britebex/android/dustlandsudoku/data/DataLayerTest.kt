/*
 * Exercises the app's storage helpers against Robolectric's application: the sudoku repository
 * seeded from string-array resources, the generation service that tops it up, saving and loading
 * unfinished games, the leaderboard of times, the theme lists and the saved theme choice, and
 * boolean settings. Robolectric builds a fresh application for each test, so the start counts,
 * such as three seeds per difficulty, hold at the start of every test. The private helpers map a
 * difficulty to its seed array through its index in GENERATION_DIFFICULTIES, so the two lists must
 * stay in the same order. Two tests launch NativeActivity through launchApp, because the
 * generation and billing checks need it.
 */
package ee.britebex.android.dustlandsudoku.data

import android.content.ContentValues
import android.graphics.Color
import ee.britebex.android.dustlandsudoku.R
import ee.britebex.android.dustlandsudoku.data.settings.loadSetting
import ee.britebex.android.dustlandsudoku.data.settings.setSetting
import ee.britebex.android.dustlandsudoku.data.sudoku.SudokuRepository
import ee.britebex.android.dustlandsudoku.data.themeselection.saveThemeName
import ee.britebex.android.dustlandsudoku.data.themeselection.savedTheme
import ee.britebex.android.dustlandsudoku.data.times.SudokuTime
import ee.britebex.android.dustlandsudoku.data.times.SudokuTimeArgs
import ee.britebex.android.dustlandsudoku.data.times.addNewSudokuTime
import ee.britebex.android.dustlandsudoku.data.times.deleteSudokuTimeWithId
import ee.britebex.android.dustlandsudoku.data.times.getSudokuTimes
import ee.britebex.android.dustlandsudoku.data.unfinished.UnfinishedContract.UnfinishedEntry
import ee.britebex.android.dustlandsudoku.data.unfinished.UnfinishedSudoku
import ee.britebex.android.dustlandsudoku.data.unfinished.deleteUnfinishedSudoku
import ee.britebex.android.dustlandsudoku.data.unfinished.loadUnfinishedSudoku
import ee.britebex.android.dustlandsudoku.data.unfinished.saveUnfinishedSudoku
import ee.britebex.android.dustlandsudoku.idle
import ee.britebex.android.dustlandsudoku.launchApp
import ee.britebex.android.dustlandsudoku.service.GENERATION_DIFFICULTIES
import ee.britebex.android.dustlandsudoku.service.GenerationService
import ee.britebex.android.dustlandsudoku.service.MIN_GENERATION_COUNT
import ee.britebex.android.dustlandsudoku.service.billing.BillingService
import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuDifficulty
import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuDifficulty.EASY
import ee.britebex.android.dustlandsudoku.sudoku.generator.SudokuDifficulty.HARD
import ee.britebex.android.dustlandsudoku.sudoku.playable.PlayableSudoku
import ee.britebex.android.dustlandsudoku.theme.ThemeColor
import ee.britebex.android.dustlandsudoku.theme.getAllThemes
import ee.britebex.android.dustlandsudoku.theme.getAllowedThemes
import ee.britebex.android.dustlandsudoku.utils.getAllSkus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Resource arrays in the same order as GENERATION_DIFFICULTIES. Both seed() and the first test
     * index them by that position, so reordering either list would pair a difficulty with another
     * difficulty's puzzles.
     */
    private val seeds = listOf(R.array.initial_sudokus_beginner, R.array.initial_sudokus_easy,
        R.array.initial_sudokus_medium, R.array.initial_sudokus_hard, R.array.initial_sudokus_extreme)

    /**
     * Finds the difficulty's position in GENERATION_DIFFICULTIES and parses the first string of
     * the seed array at that same position.
     */
    private fun seed(difficulty: SudokuDifficulty) = PlayableSudoku.fromString(
        app.resources.getStringArray(seeds[GENERATION_DIFFICULTIES.indexOf(difficulty)])[0])

    /**
     * One repository count for each difficulty, in GENERATION_DIFFICULTIES order.
     */
    private fun counts() = GENERATION_DIFFICULTIES.map { SudokuRepository.getCount(it, app) }

    @Test
    fun freshDatabaseHoldsSeedsAndTakeRandomRemovesOne() {
        // A fresh database holds three seed puzzles for each difficulty.
        assertEquals(List(5) { 3 }, counts())
        GENERATION_DIFFICULTIES.forEachIndexed { i, difficulty ->
            val taken = SudokuRepository.takeRandom(difficulty, app)
            assertEquals(difficulty, taken.difficulty)
            // Compares string forms to check that the taken puzzle is one of that difficulty's
            // seeds.
            assertTrue(taken.toString() in app.resources.getStringArray(seeds[i]))
            assertEquals(2, SudokuRepository.getCount(difficulty, app))
        }
        // Taking a puzzle starts GenerationService, and the shadow application records the intent
        // it started.
        assertEquals(GenerationService::class.java.name,
            shadowOf(app).nextStartedService.component!!.className)
        // EASY has 2 puzzles left after the loop. Two more takes empty it, so the third take
        // returns null instead of throwing.
        repeat(2) { SudokuRepository.takeRandom(EASY, app) }
        assertNull(SudokuRepository.takeRandom(EASY, app))
    }

    @Test
    fun generationServiceStartedByTheAppTopsUpEveryDifficulty() {
        launchApp()
        // Robolectric only records the service start, so the test creates and runs the service
        // itself with the intent the app sent.
        val intent = shadowOf(app).nextStartedService
        assertEquals(GenerationService::class.java.name, intent.component!!.className)
        val start = System.currentTimeMillis()
        Robolectric.buildService(GenerationService::class.java, intent).create().startCommand(0, 1)
        // Generation finishes asynchronously. The loop polls every 200 ms until every difficulty
        // reaches MIN_GENERATION_COUNT or five minutes pass.
        while (counts().any { it < MIN_GENERATION_COUNT } && System.currentTimeMillis() - start < 300_000) {
            Thread.sleep(200)
        }
        println("GenerationService topped up in ${System.currentTimeMillis() - start} ms")
        // Each count must land exactly on MIN_GENERATION_COUNT, not above it.
        assertEquals(List(5) { MIN_GENERATION_COUNT }, counts())
    }

    @Test
    fun unfinishedGameSavesLoadsAndDeletesPerDifficulty() {
        saveUnfinishedSudoku(app, UnfinishedSudoku(seed(EASY), 5000L))
        saveUnfinishedSudoku(app, UnfinishedSudoku(seed(HARD), 7000L))
        // The tutorial string is saved like any game, yet the load for NONE below still returns
        // null.
        val tutorial = PlayableSudoku.fromString(app.getString(R.string.controls_tutorial_sudoku))
        saveUnfinishedSudoku(app, UnfinishedSudoku(tutorial, 1000L))

        val easy = loadUnfinishedSudoku(app, EASY)!!
        assertEquals(seed(EASY).toString(), easy.sudoku.toString())
        assertEquals(5000L, easy.duration)
        assertNull(loadUnfinishedSudoku(app, SudokuDifficulty.NONE))

        // Deleting the EASY row leaves the HARD row and its 7000 ms duration as they were.
        deleteUnfinishedSudoku(app, EASY)
        assertNull(loadUnfinishedSudoku(app, EASY))
        assertEquals(7000L, loadUnfinishedSudoku(app, HARD)!!.duration)
    }

    @Test
    fun timesAreKeptFastestFirstPerAssistsAndTopTenOnly() {
        // Adds one time with a start of 0 and the given duration. The digit-highlight assist is
        // off unless highlight is set.
        fun time(duration: Long, highlight: Boolean = false, difficulty: SudokuDifficulty = EASY) =
            addNewSudokuTime(SudokuTime(difficulty, 0L, duration).apply { isDigitHighlightEnabled = highlight }, app)
        (12 downTo 1).forEach { time(it * 1000L) }
        // This time and the next differ from the plain query, one in digit highlight and one in
        // difficulty, so neither shows up in it.
        time(1L, highlight = true)
        time(2L, difficulty = HARD)
        val plain = SudokuTimeArgs(EASY, false, false, false, false)

        val times = getSudokuTimes(plain, app)
        // Only the ten fastest of the twelve come back, fastest first: 1000 to 10000 ms. The 11000
        // and 12000 ms times are left out.
        assertEquals((1..10).map { it * 1000L }, times.map { it.duration })
        assertEquals(listOf(1L), getSudokuTimes(plain.copy(isDigitHighlight = true), app).map { it.duration })

        // After the 1000 ms entry is deleted, nine entries remain, so the 11000 ms time does not
        // move back into the list.
        deleteSudokuTimeWithId(times[0].id, app)
        assertEquals((2..10).map { it * 1000L }, getSudokuTimes(plain, app).map { it.duration })
    }

    @Test
    fun themesComeFromTheArraysAndAmoledOnesStayHiddenWhileUnpaid() {
        val all = getAllThemes(app)
        // Nineteen themes with distinct names, and every colour of every theme is fully opaque.
        assertEquals(19, all.size)
        assertEquals(19, all.map { it.name }.toSet().size)
        assertTrue(all.all { t -> (0 until ThemeColor.COUNT).all { Color.alpha(t.getColor(it)) == 255 } })
        // With nothing saved, the theme is diletto. A saved name that matches no theme falls back
        // to the first theme.
        assertEquals("diletto", app.savedTheme.name)
        app.saveThemeName(all[4].name)
        assertEquals(all[4].name, app.savedTheme.name)
        app.saveThemeName("no such theme")
        assertEquals(all[0].name, app.savedTheme.name)

        val activity = launchApp().get()
        // After the looper runs with no purchases, billing allows only the first nine themes, in
        // array order.
        val billing = BillingService(activity, activity, getAllSkus())
        idle()
        assertEquals(all.take(9).map { it.name }, getAllowedThemes(activity, billing).map { it.name })
    }

    @Test
    fun savedGameRules() {
        // The first save turns digit highlight on and stores 5000 ms.
        saveUnfinishedSudoku(app, UnfinishedSudoku(seed(EASY), 5000L).apply { isDigitHighlightEnabled = true })
        // Pausing saves flags off and duration -1: stored flags and duration stay.
        saveUnfinishedSudoku(app, UnfinishedSudoku(seed(EASY), 0L, 0L))
        val kept = loadUnfinishedSudoku(app, EASY)!!
        assertTrue(kept.isDigitHighlightEnabled)
        assertEquals(5000L, kept.duration)

        // Overwrites every stored row with a state that holds a single cell. Loading it then
        // returns null instead of throwing.
        val broken = ContentValues().apply { put("sudoku_state", "EASY;LC,1") }
        app.contentResolver.update(UnfinishedEntry.CONTENT_URI, broken, null, null)
        assertNull(loadUnfinishedSudoku(app, EASY))
    }

    @Test
    fun settingsReadTrueUntilSet() {
        // An unset setting reads true, and setting it to false sticks.
        assertTrue(loadSetting(R.string.settings_time_counter, app))
        setSetting(R.string.settings_time_counter, false, app)
        assertFalse(loadSetting(R.string.settings_time_counter, app))
    }
}
