/*
 * Stand-in for the Fragmentation library (me.yokeyword.fragmentation), which no registry serves.
 * A fragment's transition animation choice; the stand-in navigates without animations.
 */
package me.yokeyword.fragmentation.anim;

/**
 * No enter, exit or pop animation fields, unlike the library's class.
 */
public class FragmentAnimator {
}
