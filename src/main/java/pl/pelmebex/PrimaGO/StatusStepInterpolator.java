/*
 * Maps animation progress 0..1 onto 151 levels running from 0 down to -1, so an animator using it
 * moves in 150 visible jumps instead of smoothly.
 */
package pl.pelmebex.PrimaGO;

import android.view.animation.Interpolator;

class StatusStepInterpolator implements Interpolator {
    private final int steps;

	StatusStepInterpolator(MainActivity.StatusFragment fragment) {
        this.fragment = fragment;
		steps = 150;
	}

	final MainActivity.StatusFragment fragment;

	// Quantizes the progress into negative discrete steps.
	@Override
	public float getInterpolation(float input) {
		// Input 0.999 gives floor(149.85) = 149, so -149/150. Only input 1.0 reaches -1.
		return -(float)Math.floor(input*steps)/(steps);
	}
}
