/*
 * Creates LoginPresenter instances for Dagger from a view provider and an HttpClient provider;
 * each get call asks both providers again and returns a new presenter.
 */
package com.belterix.lzxnote.login;

import com.belterix.lzxnote.net.HttpClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginPresenter_Factory implements Factory<LoginPresenter> {
  private final Provider<LoginContract.View> viewProvider;

  private final Provider<HttpClient> httpClientProvider;

  public LoginPresenter_Factory(
      Provider<LoginContract.View> viewProvider, Provider<HttpClient> httpClientProvider) {
    // These asserts only run when the JVM has assertions enabled, so otherwise a null provider
    // surfaces later, in get.
    assert viewProvider != null;
    this.viewProvider = viewProvider;
    assert httpClientProvider != null;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public LoginPresenter get() {
    return new LoginPresenter(viewProvider.get(), httpClientProvider.get());
  }

  public static Factory<LoginPresenter> create(
      Provider<LoginContract.View> viewProvider, Provider<HttpClient> httpClientProvider) {
    return new LoginPresenter_Factory(viewProvider, httpClientProvider);
  }
}
