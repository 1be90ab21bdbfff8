// Stand-in for the date picker library's calendar manager (DPCManager): holds the dates that get a
// background decor. No registry serves that library.
package cn.aigestudio.datepicker.bizs.calendars;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DPCManager {

    private static DPCManager instance;

    private final Set<String> decorBG = new HashSet<>();

    public static synchronized DPCManager getInstance() {
        if (instance == null) {
            instance = new DPCManager();
        }
        return instance;
    }

    /**
     * Replaces the dates ("yyyy-M-d", not zero-padded) whose day cell draws the decor background.
     */
    public void setDecorBG(List<String> dates) {
        decorBG.clear();
        if (dates != null) {
            decorBG.addAll(dates);
        }
    }

    public boolean isDecorBG(String date) {
        return decorBG.contains(date);
    }
}
