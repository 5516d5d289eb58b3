/*
 * Receives the full text of the header search box after each change.
 */
package co.lorrefen.study.trend1.callback;

public interface HeaderSearchCallback {
    void onTextChanged(String queryText);
}
