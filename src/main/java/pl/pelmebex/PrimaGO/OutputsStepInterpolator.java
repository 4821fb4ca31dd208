/*
 * Step interpolator for an animation in the outputs fragment. It turns smooth progress into 150
 * discrete negative steps.
 */
package pl.pelmebex.PrimaGO;

import android.view.animation.Interpolator;

class OutputsStepInterpolator implements Interpolator {
    private final int steps;

	OutputsStepInterpolator(MainActivity.OutputsFragment fragment) {
        this.fragment = fragment;
		steps = 150;
	}

	final MainActivity.OutputsFragment fragment;

	// Quantizes the progress into negative discrete steps.
	@Override
	public float getInterpolation(float input) {
		// Output falls from 0 to -1 in 150 equal jumps of 1/150, reaching -1 only at input 1.0.
		return -(float)Math.floor(input*steps)/(steps);
	}
}
