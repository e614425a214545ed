package com.ixvolix.photomaker.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.ContentResolverCompat;
import androidx.core.os.CancellationSignal;
import androidx.loader.content.AsyncTaskLoader;

/**
 * Loads a cursor for a content URI with a cancellable query.
 * An empty result is delivered as null.
 */

public class ContentCursorLoader extends AsyncTaskLoader<Cursor> {
    Uri uri;
    String[] projection;
    String selection;
    String[] selectionArgs;
    String sortOrder;
    Cursor cursor;
    /**
     * Set and read only under this object's lock, so cancelLoadInBackground() and loadInBackground() see one consistent signal.
     */
    CancellationSignal cancellationSignal;
    final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    public ContentCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArg, String sortOrder) {
        super(context);
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArg;
        this.sortOrder = sortOrder;
    }

    /**
     * After super.cancelLoadInBackground(), cancels whatever signal is held at that moment, under the same lock loadInBackground()
     * uses.
     */
    @Override
    public void cancelLoadInBackground() {
        super.cancelLoadInBackground();
        synchronized (this) {
            if (this.cancellationSignal != null) {
                this.cancellationSignal.cancel();
            }
        }
    }

    /**
     * When isReset() is true, the incoming cursor is closed and dropped. Otherwise it becomes the held
     * cursor and is passed on only when isStarted() is true. The previous cursor is closed after that.
     */
    @Override
    public void deliverResult(Cursor data) {
        if (isReset()) {
            if (data != null) {
                data.close();
            }
        } else {
            Cursor oldCursor = this.cursor;
            this.cursor = data;
            if (isStarted()) {
                super.deliverResult(data);
            }

            // The identity check keeps a cursor delivered twice from being closed while it is
            // current.
            if (oldCursor != null && oldCursor != data && !oldCursor.isClosed()) {
                oldCursor.close();
            }
        }
    }

    /**
     * Returns null when isLoadInBackgroundCanceled() is true before or after setup, or when the query finds no rows or no provider answers. A
     * returned cursor always has the observer registered.
     */
    @Override
    public Cursor loadInBackground() {
        synchronized (this) {
            if (isLoadInBackgroundCanceled()) {
                return null;
            }
            cancellationSignal = new CancellationSignal();
        }
        Cursor cursor;
        CancellationSignal signal;
        synchronized (this) {
            cancellationSignal = null;
            boolean canceled = isLoadInBackgroundCanceled();
            if (canceled) {
                return null;
            }
            cancellationSignal = new CancellationSignal();
            signal = cancellationSignal;
        }
        try {
            cursor = ContentResolverCompat.query(getContext().getContentResolver(), uri, projection, selection, selectionArgs, sortOrder, signal);
            // An empty cursor is closed here, so callers receive null rather than a cursor with no
            // rows.
            if (cursor == null) {
                return null;
            }
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
            cursor.registerContentObserver(observer);

            return cursor;
        } finally {
            synchronized (this) {
                cancellationSignal = null;
            }
        }
    }

    /**
     * Closes a result that is discarded instead of delivered.
     */
    @Override
    public void onCanceled(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * After super.onReset() and onStopLoading(), closes the held cursor and forgets it, so a later onStartLoading() starts with
     * no cursor.
     */
    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }

    /**
     * A held cursor is redelivered at once. forceLoad() runs when takeContentChanged() is true or when nothing is held.
     */
    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
