package com.quarelin.jantri;

import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host does, against the data-server stand-in, and prints its first screen.
 * Not a test (its name keeps it out of the default run): mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.startDataServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> activity.districtList.size() > 1);
        for (RadioButton category : new RadioButton[] {activity.corporation, activity.nagarpalika, activity.rularagri, activity.rularna}) {
            System.out.println((category.isChecked() ? "(o) " : "( ) ") + category.getText());
        }
        System.out.println(activity.districtLabel.getText() + ": " + activity.dist.getText());
        System.out.println("Districts: " + activity.districtList);
        System.out.println(activity.talukaLabel.getText() + ": " + activity.talu.getText());
        System.out.println(activity.areaLabel.getText() + ": " + activity.area.getText());
    }
}
