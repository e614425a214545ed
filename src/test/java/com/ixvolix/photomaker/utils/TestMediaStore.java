/*
 * A ContentProvider that keeps image rows in an in-memory SQLite table and answers the media
 * authority once register has installed it. addPhoto writes a real JPEG and inserts its row
 * through the content resolver. query, update and delete turn a URI ending in a number into an _id
 * selection. openFile looks up that row's _data path and opens the file there. query returns an
 * empty cursor for any URI whose path lacks "/images/media".
 */
package com.ixvolix.photomaker.utils;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * The device's media store for tests: image rows in SQLite under the "media" authority, whose
 * files are served from their _data paths. Photos are real JPEG files made by the test.
 */
public class TestMediaStore extends ContentProvider {
    /**
     * Created in onCreate; it exists only in memory and vanishes with the provider instance.
     */
    private SQLiteDatabase db;

    public static void register() {
        // Must run before addPhoto or any query that should reach this provider; otherwise the
        // resolver finds no provider for the authority.
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    /**
     * Writes a noisy JPEG (over 100000 bytes, as real photos are) to dir/name and adds its row.
     */
    public static Uri addPhoto(Context context, File dir, String name, long dateAdded) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        // Seeding from the file name makes the same name give the same pixels on every run.
        Random random = new Random(name.hashCode());
        int[] pixels = new int[300 * 300];
        for (int i = 0; i < pixels.length; i++) {
            // A random 24-bit colour with the alpha byte forced to FF, so every pixel is opaque.
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        // The size is read from the file just written, so size filters in queries see its real
        // length.
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        // A null path opens a fresh in-memory database.
        db = SQLiteDatabase.create(null);
        // Column names match the MediaStore column constants (_data, date_added, _size, mime_type,
        // datetaken), so projections and sort orders written with those constants resolve against
        // this table.
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, date_added INTEGER,"
                + " _size INTEGER, mime_type TEXT, datetaken INTEGER)");
        return true;
    }

    private static String idSelection(Uri uri, String selection) {
        // For example .../images/media/5 becomes "_id=5", and the caller's own selection is
        // dropped.
        return isItem(uri) ? "_id=" + ContentUris.parseId(uri) : selection;
    }

    private static boolean isItem(Uri uri) {
        String last = uri.getLastPathSegment();
        // Only an all-digit last segment counts as an item, so the collection URI ending in
        // "media" keeps its selection.
        return last != null && last.matches("\\d+");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.getPath().contains("/images/media")) {
            // No thumbnails are kept: thumbnail readers fall back to the photo itself.
            return new MatrixCursor(projection == null ? new String[]{"_data"} : projection);
        }
        // For item URIs the selection args are dropped because "_id=N" has no placeholders to bind
        // them to.
        return db.query("images", projection, idSelection(uri, selection), isItem(uri) ? null : selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The URI is ignored: every insert lands in the images table, and the returned URI is the
        // external images URI plus the new row id.
        long id = db.insert("images", null, values);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("images", idSelection(uri, selection), isItem(uri) ? null : selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("images", values, idSelection(uri, selection), isItem(uri) ? null : selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        // Reuses query, so an item URI resolves to its single row; try-with-resources closes the
        // cursor.
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (c.moveToFirst()) {
                path = c.getString(0);
            }
        }
        if (path == null) {
            // No matching row means no file, reported as FileNotFoundException.
            throw new FileNotFoundException(uri.toString());
        }
        // parseMode turns a mode string such as "r" into the open flags.
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }
}
