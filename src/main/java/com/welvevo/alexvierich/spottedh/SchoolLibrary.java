/*
 * Keeps a static, shared list of School objects that addSchool fills in call order.
 * getSchoolByName finds a school by its exact name and returns null when there is no match.
 */
package com.welvevo.alexvierich.spottedh;

import android.widget.ImageView;

import java.util.ArrayList;

public class SchoolLibrary {
    private static ArrayList<School> schools = new ArrayList<School>();
    public static ImageView test_banner;

    public static School getSchoolByName(String school){
        for(int i=0; i<schools.size(); i++) {
            if (schools.get(i).name.compareTo(school) == 0) {
                return schools.get(i);
            }
        }
        return null;
    }
    /**
     * Puts the current school first, then the others in insertion order with it skipped; schools
     * [a, b, c] with current b give [b, a, c].
     */
    public static ArrayList<String> getSchoolNames(){
        ArrayList<String> names = new ArrayList<String>();
        String mySchool = getSchoolByName(spottedApi.getSchool()).name;
        names.add(mySchool);
        for(int i=0; i<schools.size(); i++) {
            if (schools.get(i).name.compareTo(mySchool) != 0) {
                names.add(schools.get(i).name);
            }
        }
        return names;
    }

    public static void addSchool(School school){
        schools.add(school);
    }
}
