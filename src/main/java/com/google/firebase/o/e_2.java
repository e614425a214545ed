package com.google.firebase.o;

public final class e_2 {
  /** Returns null when the class is not available at runtime. */
  public static String a() {
    // Catching NoClassDefFoundError lets callers run when that class is absent from the runtime.
    try {
      return e.a_2.b.toString();
    } catch (NoClassDefFoundError err) {
      return null;
    }
  }
}
