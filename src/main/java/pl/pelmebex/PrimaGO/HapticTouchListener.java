/*
 * Gives a virtual-key haptic pulse on the touched view as soon as a finger first goes down.
 */
package pl.pelmebex.PrimaGO;

import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

class HapticTouchListener implements View.OnTouchListener {
	final MainActivity.StatusFragment fragment;
	HapticTouchListener(MainActivity.StatusFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    if(event.getAction() == MotionEvent.ACTION_DOWN) {
	    		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	    }
	    // Returning false leaves the event unconsumed, so the view's own click handling still
	    // runs.
	    return false;
	}
}
