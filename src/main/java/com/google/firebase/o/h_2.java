package com.google.firebase.o;

import android.content.Context;

import com.google.firebase.components.q;

public class h_2 {

  /**
   * Creates an {@link com.google.firebase.components.d_2} that provides {@link f_2} which
   * contains the version string of a non-contextual dependency.
   */
  public static com.google.firebase.components.d_2<?> a(String name, String version) {
    // The value is fixed at registration and needs no dependencies, so the component is available
    // immediately.
    return com.google.firebase.components.d_2.g(
        f_2.a(name, version), f_2.class);
  }

  /**
   * Creates an {@link com.google.firebase.components.d_2} that provides {@link f_2} which
   * contains the version string of a contextual library dependency that depends on the presence
   * of a {@link Context}.
   */
  public static com.google.firebase.components.d_2<?> b(
      final String name, final a_2<Context> versionExtractor) {
    // Context is declared as a dependency because the extractor needs it. The extractor runs only
    // when the container resolves this component.
    return com.google.firebase.components.d_2.h(f_2.class)
        .b(q.i(Context.class))
        .f(g_2.b(name, versionExtractor))
        .d();
  }

  /** A functional interface, extracts a version of a library using the dependency. */
  public interface a_2<T> {
    String a(T t);
  }
}
