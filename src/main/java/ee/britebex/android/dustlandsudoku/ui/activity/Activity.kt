/*
 * Base for full-screen app screens. Each subclass names a layout, which inflate() places into the
 * shared container, and the fades show or hide that content while switching the UI lock. A fade-in
 * runs super.fadeIn and then a linear alpha animation from 0 to 1, and at its end the screen
 * becomes active and afterFadeIn unlocks the UI. A fade-out marks the screen as fading,
 * deactivates it and locks the UI at its start, and at its end calls afterFadeOut and sets the
 * root view to GONE. Prompt and ad helpers pass straight through to the listener and ad commands
 * from the args.
 */
package ee.britebex.android.dustlandsudoku.ui.activity

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import com.chengzipie.AdListener

import ee.britebex.android.dustlandsudoku.AdCommands
import ee.britebex.android.dustlandsudoku.OnPromptListener
import ee.britebex.android.dustlandsudoku.theme.Theme
import ee.britebex.android.dustlandsudoku.ui.UiSkeleton
import ee.britebex.android.dustlandsudoku.ui.prompt.LayoutSettingsPromptArgs
import ee.britebex.android.dustlandsudoku.ui.prompt.LeaderboardAssistsPromptArgs
import ee.britebex.android.dustlandsudoku.ui.prompt.SimplePromptArgs

abstract class Activity(args: ActivityArgs, theme: Theme) : UiSkeleton(args.uiSkeletonArgs, theme) {

  companion object {
    private const val DEFAULT_FADE_DURATION = 300
  }

  /**
   * Container that inflate() empties and refills with this screen's layout.
   */
  protected val activityContainer: FrameLayout = args.rootView
  /**
   * A var, and each prompt helper reads it at call time, so a replaced listener gets every later
   * prompt.
   */
  protected var onPromptListener: OnPromptListener = args.onPromptListener

  /**
   * Private, so subclasses reach ads only through isAdLoaded, loadAd and showAd.
   */
  private val adCommands: AdCommands = args.adCommands

  protected  fun isAdLoaded():Boolean{
    return adCommands.isAdLoaded()
  }

  abstract val activityLayoutId: Int

  abstract val isExitable: Boolean

  /**
   * Final, so subclasses only choose activityLayoutId. The container is emptied without a layout
   * request, the new layout is inflated with attachToRoot true, and only then are the themeables
   * cleared.
   */
  final override fun inflate() {
    activityContainer.removeAllViewsInLayout()
    val inflater = context.layoutInflater
    inflater.inflate(activityLayoutId, activityContainer, true)
    clearThemeables()
  }

  override fun afterFadeIn() {
    unlockUi()
  }

  override fun beforeFadeOut() {
    lockUi()
  }

  protected fun prompt(simplePromptArgs: SimplePromptArgs){
    onPromptListener.onPrompt(simplePromptArgs)
  }

  protected fun infoPrompt(){
    onPromptListener.onInfoPrompt()
  }

  protected fun leaderboardAssistsPrompt(args: LeaderboardAssistsPromptArgs){
    onPromptListener.onLeaderboardAssistsPrompt(args)
  }

  protected fun layoutSettingsPrompt(promptArgs: LayoutSettingsPromptArgs){
    onPromptListener.onLayoutSettingsPrompt(promptArgs)
  }

  protected fun loadAd(){
    adCommands.loadAd()
  }

  /**
   * Returns the ad commands' result unchanged, and the listener is handed to them as is.
   */
  protected fun showAd(adListener: AdListener):Boolean{
    return adCommands.showAd(adListener)
  }

  override fun fadeIn(animationListener: Animation.AnimationListener?, fadeDuration: Int) {
    super.fadeIn(animationListener, fadeDuration)
    val animation = AlphaAnimation(0.0f, 1.0f)
    animation.interpolator = LinearInterpolator()
    animation.duration = fadeDuration.toLong()
    // Wraps the caller's listener so its start callback runs before beforeFadeIn and its end
    // callback after afterFadeIn.
    animation.setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationStart(animation: Animation) {
        animationListener?.onAnimationStart(animation)
        beforeFadeIn()
        rootView.visibility = View.INVISIBLE
      }

      override fun onAnimationEnd(animation: Animation) {
        rootView.visibility = View.VISIBLE
        this@Activity.isActive = true
        afterFadeIn()
        animationListener?.onAnimationEnd(animation)
      }

      override fun onAnimationRepeat(animation: Animation) {
        animationListener?.onAnimationRepeat(animation)
      }
    })
    rootView.startAnimation(animation)
  }

  override fun fadeOut(animationListener: Animation.AnimationListener?, fadeDuration: Int) {
    val animation = AlphaAnimation(1.0f, 0.0f)
    animation.interpolator = LinearInterpolator()
    animation.duration = fadeDuration.toLong()
    isFadingOut = true
    animation.setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationStart(animation: Animation) {
        animationListener?.onAnimationStart(animation)
        isActive = false
        beforeFadeOut()
      }

      // The caller's end callback runs while the root view is still laid out, and GONE is set
      // last.
      override fun onAnimationEnd(animation: Animation) {
        afterFadeOut()
        animationListener?.onAnimationEnd(animation)
        rootView.visibility = View.GONE
      }

      override fun onAnimationRepeat(animation: Animation) {
        animationListener?.onAnimationRepeat(animation)
      }
    })
    rootView.startAnimation(animation)
  }
}
