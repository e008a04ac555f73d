/* Stand-in for the Fragmentation library: the horizontal slide animator, shown without animation. */
package me.yokeyword.fragmentation.anim;

/**
 * Empty, unlike the library's, which sets horizontal slide animations.
 */
public class DefaultHorizontalAnimator extends FragmentAnimator {
}
