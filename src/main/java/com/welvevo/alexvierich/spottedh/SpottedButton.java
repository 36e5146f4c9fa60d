/*
 * A Button subclass that only adds the single-Context constructor.
 */
package com.welvevo.alexvierich.spottedh;

import android.content.Context;
import android.widget.Button;

public class SpottedButton extends Button {
    public SpottedButton(Context context) {
        super(context);
    }
}
