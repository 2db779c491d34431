/*
 * An alert dialog that dismisses itself on any touch while its flag is true, the default;
 * setdismiss(false) keeps it open.
 */
package cc.etouch.etravel.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.MotionEvent;

public class MyAlertDialog extends AlertDialog {

	private boolean flag=true;
	public MyAlertDialog(Context context) {
		super(context);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(flag)
			this.dismiss();
		return super.onTouchEvent(event);
	}
	public void setdismiss(boolean flag){
		this.flag=flag;
	}
	
}
