/*
 * Holds a school's short name, which is used as the lookup key and drawer label, along with its
 * display names and a banner view.
 */
package com.welvevo.alexvierich.spottedh;

import android.widget.ImageView;

public class School {

    public String name;
    public String prettyName;
    public String fullName;
    public ImageView bannerImage;

    public School(String school_name, String pretty_name, String full_name) {
        name = school_name;
        prettyName = pretty_name;
        fullName = full_name;
    }

}
