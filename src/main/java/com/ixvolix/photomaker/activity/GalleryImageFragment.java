/*
 * Runs a MediaStore photo query and shows the result in a grid, passing a tapped photo to a
 * listener. newInstance puts the album path and the count in the arguments, but options and
 * listener go into plain fields, not into the arguments. onAttach uses the host as the listener
 * when none was given. onCreateView builds the adapter and starts loader 0, whose cursor the
 * loader callbacks swap into the adapter, and releaseResources undoes both.
 */
package com.ixvolix.photomaker.activity;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.settings.GalleryCursorAdapter;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.utils.ContentCursorLoader;

import java.util.Collections;

import imagepicker.core.api.ImageItem;
import imagepicker.core.api.OnImagesSelectedListener;
import imagepicker.core.api.PickerOptions;
import media.picker.core.utils.MediaUtils;

/**
 * Photo grid of one album page: "all" shows every photo, any other album name is a folder path
 * whose own photos (not those of its subfolders) are shown. A tap hands one item to the listener.
 */
public class GalleryImageFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String ALBUM = "album";
    private static final String MAX_SELECT = "max_select";

    private PickerOptions options;
    private OnImagesSelectedListener listener;
    private GalleryCursorAdapter adapter;

    public GalleryImageFragment() {
    }

    public static GalleryImageFragment newInstance(PickerOptions options, String albumPath, int maxSelect, OnImagesSelectedListener listener) {
        GalleryImageFragment fragment = new GalleryImageFragment();
        Bundle args = new Bundle();
        args.putString(ALBUM, albumPath);
        args.putInt(MAX_SELECT, maxSelect);
        fragment.setArguments(args);
        fragment.options = options;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is used only when newInstance gave no listener.
        if (listener == null && context instanceof OnImagesSelectedListener) {
            listener = (OnImagesSelectedListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_images, container, false);
        GridView grid = view.findViewById(R.id.gallery_grid);
        // The adapter starts with no cursor, and onLoadFinished fills it in.
        adapter = new GalleryCursorAdapter(getContext(), null, 0, 1, options);
        grid.setAdapter(adapter);
        grid.setRecyclerListener(adapter);
        grid.setOnItemClickListener((parent, v, position, id) -> onPhotoClicked(position));
        // initLoader reuses an existing loader 0 when the view is built again, so the query is not
        // restarted.
        LoaderManager.getInstance(this).initLoader(0, null, this);
        return view;
    }

    private void onPhotoClicked(int position) {
        Cursor cursor = adapter.getCursor();
        // The cursor is null before the first load and after releaseResources, and moveToPosition
        // fails for a stale position. In any of these cases, or with no listener, the tap does
        // nothing.
        if (cursor == null || !cursor.moveToPosition(position) || listener == null) {
            return;
        }
        Uri uri = MediaUtils.getPhotoUri(cursor);
        // Each tap sends a list with exactly one item.
        listener.onImagesSelected(Collections.singletonList(new ImageItem(uri)));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // If there are no arguments or no album key, "all" is used.
        String album = getArguments() == null ? "all" : getArguments().getString(ALBUM, "all");
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        // Only images larger than 100000 bytes are queried.
        String selection = MediaStore.Images.Media.SIZE + ">?";
        String[] selectionArgs = {"100000"};
        if (!"all".equals(album)) {
            selection += " AND " + MediaStore.Images.Media.DATA + " LIKE ? AND " + MediaStore.Images.Media.DATA + " NOT LIKE ?";
            // For album "/sdcard/DCIM/Camera", LIKE matches both "/sdcard/DCIM/Camera/a.jpg" and
            // "/sdcard/DCIM/Camera/sub/b.jpg", and NOT LIKE with the extra "/%" removes the
            // second, which leaves only direct children.
            selectionArgs = new String[]{"100000", album + "/%", album + "/%/%"};
        }
        // Rows are sorted by DATE_ADDED, newest first.
        return new ContentCursorLoader(getContext(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor hands over the new cursor without closing the old one, so the loader stays
        // the owner of its cursors.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // A reset means the loader's cursor is about to go away, so the adapter must stop reading
        // it.
        adapter.swapCursor(null);
    }

    /**
     * Clears the thumbnails, drops the cursor and stops the loader; does nothing before the view
     * exists.
     */
    public void releaseResources() {
        if (adapter == null) {
            return;
        }
        adapter.clearCaches();
        adapter.swapCursor(null);
        // The loader is destroyed only while the fragment is added. Otherwise only the adapter is
        // cleared.
        if (isAdded()) {
            LoaderManager.getInstance(this).destroyLoader(0);
        }
    }
}
