/*
 * On each a() call it gets the Context from the container, runs the stored extractor on it, and
 * returns f_2.a applied to the stored name and the extracted string.
 */
package com.google.firebase.o;

import android.content.Context;

final class g_2 implements com.google.firebase.components.h_2 {

  private final h_2.a_2 b;
  private final String a;

  private g_2(String name, h_2.a_2 extractor) {
    this.a = name;
    this.b = extractor;
  }

  public static com.google.firebase.components.h_2 b(String name, h_2.a_2 extractor) {
    return new g_2(name, extractor);
  }

  @Override
  public Object a(com.google.firebase.components.e_2 container) {
    return f_2.a(
        this.a, this.b.a((Context) container.a(Context.class)));
  }
}
