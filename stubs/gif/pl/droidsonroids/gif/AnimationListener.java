/*
 * Stand-in for the android-gif-drawable library (its native decoder is built for Android only and
 * does not load on a desktop JVM): see GifDrawable.
 */
package pl.droidsonroids.gif;

public interface AnimationListener {
    /**
     * Called each time a loop of the animation has been played.
     */
    void onAnimationCompleted(int loopNumber);
}
