/*
 * Maps animation progress to negative values that move in jumps of one hundred-fiftieth.
 */
package pl.pelmebex.PrimaGO;

import android.view.animation.Interpolator;

class StepInterpolator implements Interpolator {
    private final int steps;

	StepInterpolator(MainActivity activity) {
        this.activity = activity;
		steps = 150;
	}

	final MainActivity activity;

	// Quantizes the progress into negative discrete steps.
	@Override
	public float getInterpolation(float input) {
		// For example, input 0.5 gives floor(75)/150, so the result is -0.5, while input 0.004
		// floors to 0 and yields zero.
		return -(float)Math.floor(input*steps)/(steps);
	}
}
