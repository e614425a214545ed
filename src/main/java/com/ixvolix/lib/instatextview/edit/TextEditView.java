/*
 * Builds the text-editing screen: an edit area, a bottom bar of five buttons, and three panels
 * (font list, colour, settings), of which at most one is shown instead of the soft keyboard.
 * startEditing binds an ImageContainer to the TextFixedView, syncs the panels to it and opens the
 * keyboard. stopEditing detaches it and passes it back through InstaTextView.finishEdit. Size
 * changes stand in for keyboard detection: the first height seen counts as full height, and the
 * gap left by a smaller height becomes the panel area. setInstaTextView must be called before the
 * finish button is pressed, because stopEditing uses instaTextView directly.
 */
package com.ixvolix.lib.instatextview.edit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import common.lib.core.text.draw.ImageContainer;
import app.util.prefs.ScreenUtils;

import com.ixvolix.lib.instatextview.textview.EditColorView;
import com.ixvolix.lib.instatextview.textview.InstaTextView;
import com.ixvolix.lib.instatextview.textview.SettingView;
import com.ixvolix.lib.instatextview.utils.SelectorImageView;
import com.ixvolix.photomaker.R;

import java.util.HashMap;
import java.util.Map;

public class TextEditView extends FrameLayout {
	public FrameLayout editLayout;
	public TextFixedView editText;

	private InstaTextView instaTextView;

	public View keyButton;
	public View typefaceButton;
	public View colorButton;
	public View settingButton;
	private View finishButton;
	public FrameLayout listLayout;
	public ListView fontListView;
	public RelativeLayout colorLayout;
	public RelativeLayout settingLayout;
	private SettingView settingView;
	private EditColorView colorView;

	private FontListAdapter fontAdapter;

	private SelectorImageView keyImage;
	private SelectorImageView typefaceImage;
	private SelectorImageView colorImage;
	private SelectorImageView settingImage;
	private SelectorImageView finishImage;

	/**
	 * Set after the first keyboard-driven resize, so that first pass can't be read as the keyboard
	 * closing.
	 */
	public boolean firstLayoutDone = false;
	/**
	 * True while the keyboard, not a panel, owns the lower area; adjustForKeyboard only resizes
	 * while this is true.
	 */
	public boolean keyboardActive = true;
	/**
	 * Height from the first onSizeChanged, taken as the height with no keyboard showing.
	 */
	public int fullHeight = 0;

	public InputMethodManager inputMethodManager;

	/**
	 * Resize work is posted here so it runs on the main thread after the current layout pass, not
	 * inside onSizeChanged.
	 */
	private Handler handler=new Handler(Looper.getMainLooper());

	public TextEditView(Context context) {
		super(context);
		initViews();
	}

	/**
	 * Relies on rootView and editText already being found, since the colour view is wired straight
	 * to editText.
	 */
	private void initColorView() {
		colorLayout = (RelativeLayout) rootView.findViewById(R.id.bg_layout);
		colorView = (EditColorView) rootView
				.findViewById(R.id.edit_color_view);
		colorView.setColorListener(editText);
	}

	/**
	 * Pulls the current drawer's typeface index, colour and settings into the panels so they match
	 * the text being edited.
	 */
	private void refreshEditViews() {
		fontAdapter.setSelectedIndex(editText.getTextDrawer()
				.getTypefaceIndex());
		colorView.refresh();
		settingView.syncWithTextView();
	}

	private void initFontList() {
		fontAdapter = new FontListAdapter(getContext());
		fontAdapter.setEditText(editText);
		fontListView.setAdapter(fontAdapter);
	}

	private void initSettingView() {
		settingLayout = (RelativeLayout) rootView
				.findViewById(R.id.setting_layout);
		settingView = (SettingView) rootView.findViewById(R.id.edit_setting_view);
		settingView.setTextFixedView(editText);
	}

	/**
	 * Inflated layout holding every child view; it is added to this FrameLayout at the end of
	 * initViews.
	 */
	View rootView;

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.edit_text_view, null);

		editLayout = (FrameLayout) rootView.findViewById(R.id.edit_layout);

		listLayout = (FrameLayout) rootView.findViewById(R.id.list_layout);
		keyButton = rootView.findViewById(R.id.bottom_key);
		typefaceButton = rootView.findViewById(R.id.bottom_typeface);
		colorButton = rootView.findViewById(R.id.bottom_color);
		settingButton = rootView.findViewById(R.id.bottom_setting);
		finishButton = rootView.findViewById(R.id.bottom_finish);
		fontListView = (ListView) rootView.findViewById(R.id.font_list_view);
		editText = rootView.findViewById(R.id.editText1);

		keyImage = (SelectorImageView) rootView.findViewById(R.id.image_key);
		keyImage.setImgPath("text/text_ui/img_keyboard.png");
		keyImage.setImgPressedPath("text/text_ui/img_keyboard.png");
		keyImage.loadImage();

		typefaceImage = (SelectorImageView) rootView.findViewById(R.id.image_typeface);
		typefaceImage.setImgPath("text/text_ui/img_text.png");
		typefaceImage.setImgPressedPath("text/text_ui/img_text.png");
		typefaceImage.loadImage();

		colorImage = (SelectorImageView) rootView.findViewById(R.id.image_color);
		colorImage.setImgPath("text/text_ui/img_color.png");
		colorImage.setImgPressedPath("text/text_ui/img_color.png");
		colorImage.loadImage();

		settingImage = (SelectorImageView) rootView.findViewById(R.id.image_setting);
		settingImage.setImgPath("text/text_ui/img_edit.png");
		settingImage.setImgPressedPath("text/text_ui/img_edit.png");
		settingImage.loadImage();

		finishImage = (SelectorImageView) rootView.findViewById(R.id.image_finish);
		finishImage.setImgPath("text/text_ui/img_confirm.png");
		finishImage.setImgPressedPath("text/text_ui/img_confirm.png");
		finishImage.loadImage();
		finishImage.setTouchFlag(false);

		inputMethodManager = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Each bottom-bar container and its icon share one listener, so a tap on either fires the
		// same handler.
		final OnClickListener keyButtonClick = new OnClickListener() {
			@Override
			public void onClick(View view) {
				onKeyClick(view);
			}
		};
		final OnClickListener typefaceButtonClick = new OnClickListener() {
			@Override
			public void onClick(View view) {
				onFontClick(view);
			}
		};

		final OnClickListener finishButtonClick = new OnClickListener() {
			@Override
			public void onClick(View view) {
				onFinishClick(view);
			}
		};

		final OnClickListener settingButtonClick = new OnClickListener() {
			@Override
			public void onClick(View view) {
				onSettingClick(view);
			}
		};

		final OnClickListener colorButtonClick = new OnClickListener() {
			@Override
			public void onClick(View view) {
				onColorClick(view);
			}
		};

		keyButton.setOnClickListener(keyButtonClick);
		typefaceButton.setOnClickListener(typefaceButtonClick);
		finishButton.setOnClickListener(finishButtonClick);
		colorButton.setOnClickListener(colorButtonClick);
		settingButton.setOnClickListener(settingButtonClick);
		keyImage.setOnClickListener(keyButtonClick);
		typefaceImage.setOnClickListener(typefaceButtonClick);
		finishImage.setOnClickListener(finishButtonClick);
		colorImage.setOnClickListener(colorButtonClick);
		settingImage.setOnClickListener(settingButtonClick);

		// The edit area starts at the full screen size; adjustForKeyboard shrinks it later.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenHeight(getContext()));
		editLayout.setLayoutParams(layoutParams);

		// These must run after editText is found, because each one passes editText to its panel.
		initColorView();
		initFontList();
		initSettingView();
		addView(rootView);
	}

	private void onKeyClick(View view) {
		if (!keyButton.isSelected()) {
			// hideAllPanels also hides the keyboard and clears keyboardActive, so the keyboard is
			// shown again only after it.
			hideAllPanels();
			//noinspection ResourceType
			inputMethodManager.showSoftInput(editText, 0);
			keyboardActive = true;
			keyButton.setSelected(true);
			if (!editText.isShowCaretFlag()) {
				editText.setShowCaretFlag(true);
			}
		}

		// Every tap reports an event when textUtils is set, even if the button was already
		// selected and nothing else changed.
		if (InstaTextView.textUtils != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("editButton", "key");
			InstaTextView.textUtils.onEvent("TextWidget", map);
		}
	}

	private void onFontClick(View view) {
		if (!typefaceButton.isSelected()) {
			hideAllPanels();
			// Showing a panel also hides the caret, because the keyboard is no longer open.
			fontListView.setVisibility(View.VISIBLE);
			typefaceButton.setSelected(true);
			if (editText.isShowCaretFlag()) {
				editText.setShowCaretFlag(false);
			}
		}

		if (InstaTextView.textUtils != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("editButton", "Font");
			InstaTextView.textUtils.onEvent("TextWidget", map);
		}
	}

	private void onFinishClick(View view) {
		// Hands the drawer currently bound to editText back for finishing.
		stopEditing(editText.getTextDrawer());
	}

	private void onSettingClick(View view) {
		if (!settingButton.isSelected()) {
			hideAllPanels();
			settingLayout.setVisibility(View.VISIBLE);
			settingButton.setSelected(true);
			if (editText.isShowCaretFlag()) {
				editText.setShowCaretFlag(false);
			}
		}

		if (InstaTextView.textUtils != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("editButton", "setting");
			InstaTextView.textUtils.onEvent("TextWidget", map);
		}
	}

	private void onColorClick(View view) {
		if (!colorButton.isSelected()) {
			hideAllPanels();
			colorLayout.setVisibility(View.VISIBLE);
			colorButton.setSelected(true);
			if (editText.isShowCaretFlag()) {
				editText.setShowCaretFlag(false);
			}
		}

		if (InstaTextView.textUtils != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("editButton", "color");
			InstaTextView.textUtils.onEvent("TextWidget", map);
		}
	}

	// Fits the edit area to the new size and gives the height left over to the panel list.
	private void adjustForKeyboard(int w,int h){
		// Acts only while the keyboard is meant to be open; a panel being shown leaves the layout
		// as it is.
		if (inputMethodManager != null && keyboardActive
				&& inputMethodManager.isActive()) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					w, h);
			editLayout.setLayoutParams(layoutParams);
			// Example: fullHeight 1920 and new h 1100 give a 820-pixel panel area under the edit
			// area.
			int listHeight = fullHeight - h;
			// A return to full height (listHeight 0) while visible, after the first pass, is taken
			// as the keyboard being dismissed and closes the editor.
			if (firstLayoutDone && getVisibility() == View.VISIBLE
					&& listHeight == 0) {
				refreshTextView();
			}
			if (firstLayoutDone == false) {
				firstLayoutDone = true;
			}
			layoutParams = new LinearLayout.LayoutParams(w, listHeight);
			listLayout.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Reports the edit as closed and then closes the editor, in that order, when an InstaTextView
	 * is attached.
	 */
	public void refreshTextView() {
		if (instaTextView != null) {
			instaTextView.fireEditTextClosed();
			instaTextView.closeEditor();
		}

	}

	/**
	 * A null drawer is ignored and leaves the editor unchanged.
	 */
	public void startEditing(ImageContainer textDrawer) {
		if (textDrawer != null) {
			editText.setTextDrawer(textDrawer);
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
			// Clears any open panel and selected button first, then reopens the keyboard, so the
			// key button ends up as the only one selected.
			hideAllPanels();
			//noinspection ResourceType
			inputMethodManager.showSoftInput(editText, 0);
			keyboardActive = true;
			keyButton.setSelected(true);
			refreshEditViews();
			if (!editText.isShowCaretFlag()) {
				editText.setShowCaretFlag(true);
			}
			// The shadow setting is copied from the drawer so the edit preview draws like the
			// finished text.
			editText.setPaintShadowLayer(textDrawer.getPaintShadowLayer());
			TextEditView.this.invalidate();
		}
	}

	public void stopEditing(ImageContainer drawer) {
		// The drawer is detached from editText before it is handed back through finishEdit.
		editText.setTextDrawer(null);
		hideAllPanels();
		instaTextView.finishEdit(drawer);
		if (instaTextView != null) {
			instaTextView.fireEditTextClosed();
		}
	}

	public InstaTextView getInstaTextView() {
		return instaTextView;
	}

	/**
	 * Resets the bar to no selection, hides all three panels and the keyboard, and marks the
	 * keyboard inactive.
	 */
	public void hideAllPanels() {
		fontListView.setVisibility(View.GONE);
		colorLayout.setVisibility(View.GONE);
		settingLayout.setVisibility(View.GONE);
		keyButton.setSelected(false);
		typefaceButton.setSelected(false);
		colorButton.setSelected(false);
		settingButton.setSelected(false);
		finishImage.setSelected(false);

		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		keyboardActive = false;

	}

	@Override
	public void onSizeChanged(final int w, final int h, int oldw, int oldh) {
		// Only the first height is kept, so later keyboard-driven heights never replace the
		// full-height reference.
		if(fullHeight == 0){
			fullHeight = h;
		}

		handler.post(new Runnable() {
             @Override
             public void run() {
                 adjustForKeyboard(w,h);
             }
         });

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true takes every touch, so touches don't reach views under the editor.
		super.onTouchEvent(event);
		return true;
	}

	public void setInstaTextView(InstaTextView instaTextView) {
		this.instaTextView = instaTextView;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == VISIBLE) {
			editText.onShow();
			resetSettingView();
			keyImage.loadImage();
			typefaceImage.loadImage();
			colorImage.loadImage();
			settingImage.loadImage();
			finishImage.loadImage();
		} else if (visibility == INVISIBLE) {
			editText.onHide();
			settingView.reloadShadows();
			keyImage.releaseImage();
			typefaceImage.releaseImage();
			colorImage.releaseImage();
			settingImage.releaseImage();
			finishImage.releaseImage();
		}
	}

	/**
	 * Reloads the shadow choices in the settings panel; it runs each time the editor becomes
	 * visible.
	 */
	public void resetSettingView() {
		settingView.reloadShadows();
	}
}
