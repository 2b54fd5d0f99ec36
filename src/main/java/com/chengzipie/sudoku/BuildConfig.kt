package com.chengzipie.sudoku

/**
 * The app's version, the same as the version in the pom.
 */
object BuildConfig {
    const val VERSION_NAME = "1.0"
}
