/*
 * Checks ApplicationListener.filterPackages against maps built by config(): a comma list of
 * package names under pname plus pairs such as filterN, execount, nocount and sumcount. Answers go
 * through DeviceUtils.recordAnswer, which keeps a "yes,no,back" count triple per package, readable
 * from the app's cacheProperties and from DeviceUtils.loadProperties. The result maps each offered
 * package to its place in the pname list.
 */
package com.jalrator.shootbubble.adc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.jalrator.shootbubble.adc.util.DeviceUtils;
import com.jalrator.shootbubble.ads.ApplicationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The rules the house ads rest on: which apps may be offered, and the recorded answers. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesFilterTest {
    private final ApplicationListener app = HouseAdHost.app();

    private static Map<String, String> config(String pnames, String... pairs) {
        Map<String, String> map = new HashMap<>();
        map.put("pname", pnames);
        // Pairs are read as key then value, so the varargs must come in pairs.
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    private void answer(String pname, String... answers) {
        // Records the answers in order for one package; counts add up across calls, as com.n.game
        // shows in the second test.
        for (String a : answers) DeviceUtils.recordAnswer(app, pname, a);
    }

    @Test
    public void filterPackagesDropsInstalledAppsAndAppsWhoseFilterIsInstalled() {
        for (String p : new String[] {"com.inst.game", "com.dep.app"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // Blank entries and padding spaces are skipped but still take a place, so com.free.two is
        // at index 4. com.inst.game drops out because it is installed, and com.blocked.game (the
        // 4th entry) because its filter4 names the installed com.dep.app.
        String pnames = "com.inst.game, com.free.one,, com.blocked.game ,com.free.two";
        // Three yeses and three noes would exceed limits, but with execount -1 com.free.one is
        // still offered.
        answer("com.free.one", "yes", "yes", "yes", "no", "no", "no");
        // a negative execount skips the answer limits; the value is the app's place (its image index)
        assertEquals("{com.free.one=1, com.free.two=4}", app.filterPackages(
                config(pnames, "filter4", "com.none, com.dep.app", "execount", "-1")).toString());
        // filterN belongs to the Nth app only
        assertEquals("{com.blocked.game=0}", app.filterPackages(
                config("com.blocked.game", "filter2", "com.dep.app", "execount", "-1")).toString());
        // zero (also when missing) offers none
        assertEquals("{}", app.filterPackages(config(pnames, "execount", "0")).toString());
        // With no execount at all, nothing is offered, and an empty map gives the same.
        assertEquals("{}", app.filterPackages(config(pnames)).toString());
        assertEquals("{}", app.filterPackages(new HashMap()).toString());
    }

    @Test
    public void recordedAnswersCountPerAppAndLimitTheAppsOffered() {
        // "yes" and "YES" both count as yes, so answers are matched without regard to case.
        answer("com.y.game", "yes", "YES");            // yes count reaches execount
        answer("com.n.game", "no", "no");              // no count reaches nocount
        answer("com.s.game", "yes", "no", "back", "back"); // the sum reaches sumcount
        // "auto" is not counted, leaving one yes, one no ("No") and one back.
        answer("com.ok.game", "auto", "yes", "back", "auto", "No");
        assertEquals("1,1,1", app.cacheProperties.getProperty("com.ok.game"));
        assertEquals("2,0,0", DeviceUtils.loadProperties(app).getProperty("com.y.game"));
        assertEquals("1,1,2", DeviceUtils.loadProperties(app).getProperty("com.s.game"));
        // With execount 2, nocount 2 and sumcount 4, y has 2 yes, n has 2 no and s has 4 answers,
        // so only ok (3 answers) and the unanswered new app remain, at places 3 and 4.
        Map<String, String> map = config("com.y.game,com.n.game,com.s.game,com.ok.game,com.new.game",
                "execount", "2", "nocount", "2", "sumcount", "4");
        assertEquals("{com.ok.game=3, com.new.game=4}", app.filterPackages(map).toString());
        // Lowering sumcount to 3 drops ok as well, whose three answers now reach it.
        map.put("sumcount", "3");
        assertEquals("{com.new.game=4}", app.filterPackages(map).toString());
        map.remove("nocount"); // defaults: 5 noes, 12 answers
        map.remove("sumcount");
        // n reaches five noes, the default limit, while s (4 answers) returns under the default of
        // 12; y stays out under execount 2.
        answer("com.n.game", "no", "no", "no");
        assertEquals("{com.s.game=2, com.ok.game=3, com.new.game=4}", app.filterPackages(map).toString());
    }
}
