/* Stand-in for the Fragmentation library: the animator that shows no animation. */
package me.yokeyword.fragmentation.anim;

/**
 * Empty, unlike the library's, which sets no-animation resources.
 */
public class DefaultNoAnimator extends FragmentAnimator {
}
