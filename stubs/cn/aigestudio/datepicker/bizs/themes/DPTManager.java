// Stand-in for the date picker library's theme manager (DPTManager); no registry serves that library.
package cn.aigestudio.datepicker.bizs.themes;

public class DPTManager {

    private static DPTManager instance;

    private DPTheme theme = new DPBaseTheme();

    public static synchronized DPTManager getInstance() {
        if (instance == null) {
            instance = new DPTManager();
        }
        return instance;
    }

    /**
     * Sets the theme that pickers use from their next month layout on.
     */
    public void initCalendar(DPTheme theme) {
        this.theme = theme;
    }

    public DPTheme getTheme() {
        return theme;
    }
}
