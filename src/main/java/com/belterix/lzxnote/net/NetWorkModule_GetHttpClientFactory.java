/*
 * Supplies HttpClient for injection by delegating every get to the module's provider method, and
 * rejects a null result with a NullPointerException that carries the given message.
 */
package com.belterix.lzxnote.net;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetWorkModule_GetHttpClientFactory implements Factory<HttpClient> {
  private final NetWorkModule module;

  public NetWorkModule_GetHttpClientFactory(NetWorkModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public HttpClient get() {
    return Preconditions.checkNotNull(
        module.getHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<HttpClient> create(NetWorkModule module) {
    return new NetWorkModule_GetHttpClientFactory(module);
  }
}
