/*
 * Keeps a city row's text view in its tag for reuse by Autoadapter.
 */
package cc.etouch.etravel.flight.common;

import android.widget.TextView;

class Holder {
	TextView tv;
}
