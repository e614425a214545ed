/*
 * Builds a space-separated string of "b/c" pairs, one pair per f_2. The constructor fixes the
 * pairs for the injected set once, and a() appends the pairs of the registry's set, which is read
 * again on every call. The static b() declares the d_2 that needs the f_2 set and is made by b_2.
 */
package com.google.firebase.o;

import com.google.firebase.components.q;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements i_2 {

  private final String a;
  private final d_2 b;

  c_2(final Set<f_2> versions, final d_2 registry) {
    this.a = d(versions);
    this.b = registry;
  }

  public static com.google.firebase.components.d_2<i_2> b() {
    return com.google.firebase.components.d_2.a(i_2.class)
        .b(q.j(f_2.class))
        .f(b_2.b())
        .d();
  }

  private static String d(final Set<f_2> versions) {
    final StringBuilder stringBuilder = new StringBuilder();

    for (Iterator<f_2> iter = versions.iterator(); iter.hasNext(); ) {
      final f_2 version = iter.next();
      stringBuilder
          .append(version.b())
          .append('/')
          .append(version.c());
      // A space is added only when another element follows, so {(x,1),(y,2)} gives "x/1 y/2" and
      // an empty set gives "".
      if (iter.hasNext()) {
        stringBuilder.append(' ');
      }
    }

    return stringBuilder.toString();
  }

  @Override
  public String a() {
    // The join is skipped when the registry set is empty, so no trailing space follows the stored
    // string.
    if (this.b.b().isEmpty()) {
      return this.a;
    } else {
      return this.a + " " + d(this.b.b());
    }
  }
}
