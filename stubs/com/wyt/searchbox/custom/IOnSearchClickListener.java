// Stand-in for the search box library's search listener (IOnSearchClickListener); no registry serves
// that library.
package com.wyt.searchbox.custom;

public interface IOnSearchClickListener {

    /** Called with the keyword as typed (possibly empty) when the user searches. */
    void OnSearchClick(String keyword);
}
