/*
 * Creates and migrates the app's SQLite database with four tables: unfinished saved games, sudoku
 * puzzle strings with a difficulty id, theme and times. SQLiteOpenHelper calls onCreate for a new
 * database and onUpgrade when the stored version is below DATABASE_VERSION. onUpgrade applies
 * cumulative version-gated steps and then calls onCreate, whose IF NOT EXISTS statements only
 * recreate tables that are missing. Puzzles are seeded from string-array resources for
 * difficulties 0 to 4, and only while the sudoku table is empty.
 */
package ee.britebex.android.dustlandsudoku.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import ee.britebex.android.dustlandsudoku.R
import ee.britebex.android.dustlandsudoku.data.settings.setSetting
import ee.britebex.android.dustlandsudoku.data.unfinished.UnfinishedSudoku
import java.security.InvalidParameterException

/**
 * The Context is needed for the open helper, for reading the puzzle string arrays and for writing
 * settings during an upgrade.
 */
class DbHelper(private val context: Context) :
        SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * The sudoku table must exist before the emptiness check queries it; the check also stops a
     * rerun from onUpgrade from inserting puzzles again, which would throw on the sudoku_string
     * primary key.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(getCreateUnfinishedTableSql())
        db.execSQL(getCreateSudokuTableSql())

        if (isSudokuRepositoryEmpty(db)) {
            insertInitialSudokus(db)
        }

        db.execSQL(getCreateThemeTableSql())
        db.execSQL(getCreateTimesTableSql())
    }

    /**
     * Steps accumulate: a database at version 18 runs all four blocks in order, while one at
     * version 21 runs only the unfinished-table replacement.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion <= 18) {
            // onCreate does not create settings or selection, so these tables stay gone; the two
            // erase settings are then written as false through setSetting.
            db.execSQL("DROP TABLE IF EXISTS settings")
            db.execSQL("DROP TABLE IF EXISTS selection")

            setSetting(R.string.settings_hold_to_erase, false, context)
            setSetting(R.string.settings_double_tap_erase, false, context)
        }

        if (oldVersion <= 19) {
            // The added columns default to 0, so existing rows satisfy the NOT NULL constraint.
            alterTimesTable(db)
            alterUnfinishedTable(db)
        }

        if (oldVersion <= 20) {
            // Once dropped, the sudoku table is recreated empty by the final onCreate call and so
            // gets reseeded from resources.
            db.execSQL("DROP TABLE IF EXISTS sudoku")
        }

        if (oldVersion <= 21) {
            replaceUnfinishedTable(db)
        }

        onCreate(db)
    }

    /**
     * Carries only the first row of the old table across: it is read through UnfinishedSudoku, the
     * table is rebuilt with the current schema, and the row is inserted again through its
     * contentValues.
     */
    private fun replaceUnfinishedTable(db: SQLiteDatabase) {
        val cursor = db.rawQuery("SELECT * FROM unfinished", null)
        var sudoku: UnfinishedSudoku? = null

        if (cursor.moveToFirst()) {
            sudoku = UnfinishedSudoku.getFromCursor(cursor)
        }
        // getFromCursor has closed it already when a row was read; closing again does nothing.
        cursor.close()

        db.execSQL("DROP TABLE IF EXISTS unfinished")
        db.execSQL(getCreateUnfinishedTableSql())

        // When the old table had no rows, the rebuilt table stays empty.
        if (sudoku != null) {
            db.insert("unfinished", null, sudoku.contentValues)
        }
    }

    private fun isSudokuRepositoryEmpty(db: SQLiteDatabase): Boolean {
        val sudokus = db.rawQuery("SELECT * FROM sudoku", null)

        // use closes the cursor after the rows are counted.
        return sudokus.use { it.count == 0 }
    }

    private fun alterUnfinishedTable(db: SQLiteDatabase) {
        db.execSQL("ALTER TABLE unfinished ADD COLUMN digit_highlight INTEGER NOT NULL DEFAULT 0;")
        db.execSQL("ALTER TABLE unfinished ADD COLUMN remaining_digit_count INTEGER NOT NULL DEFAULT 0;")
        db.execSQL("ALTER TABLE unfinished ADD COLUMN automatic_pencil_removal INTEGER NOT NULL DEFAULT 0;")
        db.execSQL("ALTER TABLE unfinished ADD COLUMN validation INTEGER NOT NULL DEFAULT 0;")
    }

    private fun alterTimesTable(db: SQLiteDatabase) {
        db.execSQL("ALTER TABLE times ADD COLUMN digit_highlight INTEGER NOT NULL DEFAULT 0;")
        db.execSQL("ALTER TABLE times ADD COLUMN remaining_digit_count INTEGER NOT NULL DEFAULT 0;")
        db.execSQL("ALTER TABLE times ADD COLUMN automatic_pencil_removal INTEGER NOT NULL DEFAULT 0;")
        db.execSQL("ALTER TABLE times ADD COLUMN validation INTEGER NOT NULL DEFAULT 0;")
    }

    private fun insertInitialSudokus(db: SQLiteDatabase) {
        // Ids 0 to 4 match the resource arrays that getSudokusForDifficulty picks, and each puzzle
        // string is stored together with its id.
        for (difficulty in 0..4) {
            val sudokus = getSudokusForDifficulty(difficulty)

            for (sudoku in sudokus) {
                db.insertSudoku(sudoku, difficulty)
            }
        }
    }

    private fun getSudokusForDifficulty(difficulty: Int): Array<String> {
        // Any id outside 0 to 4 throws InvalidParameterException.
        val sudokuArrayId = when (difficulty) {
            0 -> R.array.initial_sudokus_beginner
            1 -> R.array.initial_sudokus_easy
            2 -> R.array.initial_sudokus_medium
            3 -> R.array.initial_sudokus_hard
            4 -> R.array.initial_sudokus_extreme
            else -> throw InvalidParameterException("No such difficulty: $difficulty.")
        }

        return context.resources.getStringArray(sudokuArrayId)
    }

    companion object {
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, passing
         * their stored number as oldVersion.
         */
        private var DATABASE_VERSION = 22
        /**
         * Readable from outside but set only inside the class.
         */
        var DATABASE_NAME = "BritebexSudoku.db"
            private set

        private fun SQLiteDatabase.insertSudoku(sudoku: String, difficulty: Int) {
            // The INSERT has no conflict clause, so a sudoku_string that is already stored
            // violates the primary key and execSQL throws.
            execSQL("INSERT INTO sudoku (sudoku_string, difficulty) VALUES ('$sudoku', $difficulty);")
        }

        /**
         * The puzzle string itself is the primary key, so each puzzle can be stored only once.
         */
        private fun getCreateSudokuTableSql(): String {
            return "CREATE TABLE IF NOT EXISTS  sudoku (" +
                    "sudoku_string TEXT PRIMARY KEY, " +
                    "difficulty INTEGER NOT NULL);"
        }

        private fun getCreateThemeTableSql(): String {
            return "CREATE TABLE IF NOT EXISTS theme (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "allowed INTEGER NOT NULL " +
                    ");"
        }

        /**
         * The four assist columns and their 0 defaults match those in the unfinished table and the
         * ALTER statements run for version 19 and below.
         */
        private fun getCreateTimesTableSql(): String {
            return "CREATE TABLE IF NOT EXISTS times (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "difficulty TEXT NOT NULL, " +
                    "time_ended INTEGER NOT NULL, " +
                    "duration INTEGER NOT NULL, " +
                    "digit_highlight INTEGER NOT NULL DEFAULT 0, " +
                    "remaining_digit_count INTEGER NOT NULL DEFAULT 0, " +
                    "automatic_pencil_removal INTEGER NOT NULL DEFAULT 0, " +
                    "validation INTEGER NOT NULL DEFAULT 0" +
                    ");"
        }

        /**
         * With difficulty as the primary key there is at most one unfinished game per difficulty
         * value; time_paused is the only nullable column.
         */
        private fun getCreateUnfinishedTableSql(): String {
            return "CREATE TABLE IF NOT EXISTS unfinished (" +
                    "difficulty TEXT NOT NULL PRIMARY KEY, " +
                    "sudoku_state TEXT NOT NULL, " +
                    "time_started INTEGER NOT NULL, " +
                    "time_paused INTEGER, " +
                    "duration INTEGER NOT NULL, " +
                    "digit_highlight INTEGER NOT NULL DEFAULT 0, " +
                    "remaining_digit_count INTEGER NOT NULL DEFAULT 0, " +
                    "automatic_pencil_removal INTEGER NOT NULL DEFAULT 0, " +
                    "validation INTEGER NOT NULL DEFAULT 0" +
                    ");"
        }
    }
}
