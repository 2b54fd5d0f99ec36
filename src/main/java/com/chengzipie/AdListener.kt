package com.chengzipie

/**
 * Callbacks of one ad. Every callback does nothing unless overridden.
 */
open class AdListener {

    open fun onAdClosed() {
    }

    open fun onAdFailedToLoad(errorCode: Int) {
    }

    open fun onAdLeftApplication() {
    }

    open fun onAdOpened() {
    }

    open fun onAdLoaded() {
    }
}
