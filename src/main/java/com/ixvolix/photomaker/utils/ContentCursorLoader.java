package com.ixvolix.photomaker.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.ContentResolverCompat;
import androidx.core.os.CancellationSignal;

/**
 * Loads a cursor for a content URI with a cancellable query.
 * An empty result is delivered as null.
 */

public class ContentCursorLoader extends b.n.b.a_2<Cursor> {
    Uri uri;
    String[] projection;
    String selection;
    String[] selectionArgs;
    String sortOrder;
    Cursor cursor;
    /**
     * Set and read only under this object's lock, so A() and F() see one consistent signal.
     */
    CancellationSignal cancellationSignal;
    final b.n.b.b_2<Cursor>.a_2 observer = new b.n.b.b_2.a_2();

    public ContentCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArg, String sortOrder) {
        super(context);
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArg;
        this.sortOrder = sortOrder;
    }

    /**
     * After super.A(), cancels whatever signal is held at that moment, under the same lock F()
     * uses.
     */
    @Override
    public void A() {
        super.A();
        synchronized (this) {
            if (this.cancellationSignal != null) {
                this.cancellationSignal.a();
            }
        }
    }

    /**
     * When k() is true, the incoming cursor is closed and dropped. Otherwise it becomes the held
     * cursor and is passed on only when l() is true. The previous cursor is closed after that.
     */
    @Override
    public void f(Cursor data) {
        if (k()) {
            if (data != null) {
                data.close();
            }
        } else {
            Cursor oldCursor = this.cursor;
            this.cursor = data;
            if (l()) {
                super.f(data);
            }

            // The identity check keeps a cursor delivered twice from being closed while it is
            // current.
            if (oldCursor != null && oldCursor != data && !oldCursor.isClosed()) {
                oldCursor.close();
            }
        }
    }

    /**
     * Returns null when E() is true before or after setup, or when the query finds no rows. A
     * returned cursor always has the observer registered.
     */
    @Override
    public Cursor F() {
        synchronized (this) {
            if (E()) {
                return null;
            }
            cancellationSignal = new CancellationSignal();
        }
        Cursor cursor;
        synchronized (this) {
            cancellationSignal = null;
            boolean canceled = E();
            CancellationSignal nextSignal = new CancellationSignal();
            if (canceled) {
                return null;
            }
            cancellationSignal = new CancellationSignal();

            cursor = ContentResolverCompat.query(i().getContentResolver(), uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
            // An empty cursor is closed here, so callers receive null rather than a cursor with no
            // rows.
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
            cursor.registerContentObserver(observer);

            cancellationSignal = nextSignal;

            return cursor;
        }
    }

    /**
     * Closes a result that is discarded instead of delivered.
     */
    @Override
    public void G(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * After super.q() and s(), closes the held cursor and forgets it, so a later r() starts with
     * no cursor.
     */
    @Override
    public void q() {
        super.q();
        s();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }

    /**
     * A held cursor is redelivered at once. h() runs when y() is true or when nothing is held.
     */
    @Override
    public void r() {
        if (cursor != null) {
            f(cursor);
        }
        if (y() || cursor == null) {
            h();
        }
    }

    @Override
    public void s() {
        b();
    }
}
