/*
 * Holds one list row's two-line text widget and a highlight flag.
 */
package com.htc.HTCSpeaker.Action;

import com.htc.lib1.cc.widget.HtcListItem2LineText;

class ViewHolder {
    HtcListItem2LineText Line12;
    boolean needsHightlight;
}
