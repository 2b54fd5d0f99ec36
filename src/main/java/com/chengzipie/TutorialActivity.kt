/*
 * Shows the tutorial screen: a plain activity whose only content is the tutorial layout.
 */
package com.chengzipie

import android.app.Activity
import android.os.Bundle

import ee.britebex.android.dustlandsudoku.R

/**
 * Shows how to play.
 */
class TutorialActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)
    }
}
