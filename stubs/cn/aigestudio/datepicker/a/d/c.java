// Stand-in for the date picker library's theme manager (obfuscated name a.d.c); no registry serves
// that library.
package cn.aigestudio.datepicker.a.d;

public class c {

    private static c instance;

    private d theme = new a();

    public static synchronized c a() {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    /**
     * Sets the theme that pickers use from their next month layout on.
     */
    public void a(d theme) {
        this.theme = theme;
    }

    public d getTheme() {
        return theme;
    }
}
