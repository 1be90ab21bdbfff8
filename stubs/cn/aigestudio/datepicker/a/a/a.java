// Stand-in for the date picker library's calendar manager (obfuscated name a.a.a): holds the dates
// that get a background decor. No registry serves that library.
package cn.aigestudio.datepicker.a.a;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class a {

    private static a instance;

    private final Set<String> decorBG = new HashSet<>();

    public static synchronized a a() {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    /**
     * Replaces the dates ("yyyy-M-d", not zero-padded) whose day cell draws the decor background.
     */
    public void a(List<String> dates) {
        decorBG.clear();
        if (dates != null) {
            decorBG.addAll(dates);
        }
    }

    public boolean isDecorBG(String date) {
        return decorBG.contains(date);
    }
}
