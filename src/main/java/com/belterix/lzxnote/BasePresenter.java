/*
 * Presenter lifecycle contract with paired subscribe and unSubscribe hooks.
 */
package com.belterix.lzxnote;

public interface BasePresenter {
    void subscribe();
    void unSubscribe();
}
