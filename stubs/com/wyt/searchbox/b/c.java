// Stand-in for the search box library's search listener (obfuscated com.wyt.searchbox.b.c); no
// registry serves that library.
package com.wyt.searchbox.b;

public interface c {

    /** Called with the keyword as typed (possibly empty) when the user searches. */
    void a(String keyword);
}
