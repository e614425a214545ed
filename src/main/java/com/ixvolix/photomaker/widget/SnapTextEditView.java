/*
 * Provides a text editing overlay with an emoji strip and a seek bar that sets the alpha of the
 * black background behind the typed text. startEditing focuses the field and shows the keyboard;
 * setSelectText first loads an existing TextView for editing. The confirm button and the IME Done
 * action both run confirmEdit, which reports the result to the TextEditListener as new text, an
 * alpha change or a removal. Size changes are watched so that an alpha change is also reported
 * when the keyboard closes.
 */
package com.ixvolix.photomaker.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.log.Logger;

import com.ixvolix.lib.instatextview.utils.SelectorImageView;
import com.ixvolix.photomaker.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SnapTextEditView extends FrameLayout {
    /**
     * Stays false through the first applyKeyboardLayout pass, so the initial layout never counts
     * as a keyboard close.
     */
    public boolean sizeInitialized = false;
    private SeekBar snapSeekBar;
    private EmojiAdapter emojiAdapter;
    private RecyclerView emojiRecycler;
    public EditText editText;
    public View editContainer;
    private SelectorImageView confirmButton;
    public String[] emojis;
    /**
     * Used as the alpha argument to Color.argb; 170 is also the fallback returned by
     * getSelectSnapAlpha.
     */
    public int snapAlpha = 170;
    public InputMethodManager inputMethodManager;
    public TextEditListener listener;
    public Context context;
    /**
     * First nonzero height seen in onSizeChanged, used as the reference height with no keyboard.
     */
    public int fullHeight = 0;
    StringBuilder textBuffer = new StringBuilder();
    private String emojiPrefix = "\\ud83d\\ude";
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The TextView being edited, or null when confirmEdit should report brand-new text.
     */
    private TextView selectedView;
    public SnapTextEditView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_snap_edit, this, true);
        // Loaded before the adapter is built, because getItemCount and binding both read this
        // array.
        emojis = this.context.getResources().getStringArray(R.array.myemoji);

        editText = (EditText) findViewById(R.id.edit_tag_text);
        emojiRecycler = (RecyclerView) findViewById(R.id.myrec);
        emojiAdapter = new EmojiAdapter(this.context);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);

        emojiRecycler.setLayoutManager(linearLayoutManager);
        // Set before the adapter is attached, so every bound cell gets a click handler.
        emojiAdapter.setOnEmojiClickListener(position -> insertEmoji(position));

        emojiRecycler.setAdapter(emojiAdapter);

        editText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.logObject(s.length());
                // Warns on every change once the text reaches 30 characters; the text itself is
                // not truncated.
                if (s.length() >= 30) {
                    Toast.makeText(context, context.getResources().getString(R.string.numtoast), Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        snapSeekBar = (SeekBar) findViewById(R.id.snap_seekbar);
        snapSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Both the stored alpha and the field background follow the bar, including
                // setProgress calls from code that change the value.
                snapAlpha = progress;
                editText.setBackgroundColor(Color.argb(progress, 0, 0, 0));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        confirmButton = (SelectorImageView) findViewById(R.id.snap_edit_ok2);
        confirmButton.setImgPath("text/text_ui/img_confirm.png");
        confirmButton.setImgPressedPath("text/text_ui/img_confirm.png");
        confirmButton.setOnClickListener(v -> onConfirmClick(v));

        editContainer = findViewById(R.id.edit_tag_layout);
        inputMethodManager = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void insertEmoji(int position) {
        // Rejects the insert once the text exceeds 28 characters; at 28 or fewer it appends, so an
        // emoji of two UTF-16 units can bring the length to 30.
        if (editText.getText().length() > 28) {
            Toast.makeText(this.context, this.context.getResources().getString(R.string.numtoast), Toast.LENGTH_SHORT).show();
            return;
        }
        editText.append(this.decodeUnicodeEscapes(this.emojis[position]));
    }

    /**
     * Turns each backslash-u escape with four hex digits into its char; for example, a backslash,
     * a u and 0041 become A. Two adjacent escapes that form a surrogate pair become one emoji. The
     * matcher keeps scanning the original input, so replacing text in the working string does not
     * disturb it.
     */
    public static String decodeUnicodeEscapes(String str) {
        String regex = "(\\\\u(\\p{XDigit}{4}))";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            // String.replace swaps every copy of the escape at once, so later matches of the same
            // escape change nothing.
            str = str.replace(matcher.group(1), "" + (char) Integer.parseInt(matcher.group(2), 16));
        }
        return str;
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME Done confirms, but true is returned for every action, so the field consumes all
        // of them.
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                confirmEdit();
        }
        return true;
    }

    private void onConfirmClick(View v) {
        confirmEdit();
    }

    /**
     * Hides the keyboard first. With no selected view, non-empty text goes to onTextConfirmed and
     * empty text to onAlphaChanged. With a selected view, non-empty text is copied into it and
     * onAlphaChanged follows, while empty text calls remove. The selection is cleared afterwards
     * even when no listener is set.
     */
    public void confirmEdit() {
        inputMethodManager.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
        if (listener != null) {
            if (selectedView == null) {
                if (editText.getText().length() > 0) {
                    listener.onTextConfirmed(editText.getText(), snapAlpha);
                } else {
                    listener.onAlphaChanged(snapAlpha);
                }
            } else {
                if (editText.getText().length() > 0) {
                    selectedView.setText(editText.getText());
                    listener.onAlphaChanged(snapAlpha);
                } else {
                    listener.remove();
                }
            }
        }
        selectedView = null;
        confirmButton.deactivate();
    }

    public int getSelectSnapAlpha() {
        if (selectedView != null) {
            // Requires the selected view's tag to hold an Integer alpha; 170 is returned when
            // nothing is selected.
            return (Integer) selectedView.getTag();
        }
        return 170;
    }

    public void startEditing() {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The background and the bar are synced to snapAlpha before the keyboard is requested.
        editText.setBackgroundColor(Color.argb(snapAlpha, 0, 0, 0));
        snapSeekBar.setProgress(snapAlpha);
        confirmButton.activate();
        // The keyboard request is posted 60 ms later on the main looper instead of being made
        // inside this call.
        mainHandler.postDelayed(() -> showKeyboard(), 60);
    }

    private void showKeyboard() {
        inputMethodManager.showSoftInput(editText, 0);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {

        if (fullHeight == 0) {
            fullHeight = h;
        }

        // Layout work is posted to the main looper so it runs after this size callback returns.
        mainHandler.post(() -> applyKeyboardLayout(w, h));

    }

    private void applyKeyboardLayout(int screenWidth, int editTextContainerHeight) {
        // Skipped entirely while the input method manager reports inactive, and that includes the
        // sizeInitialized flip.
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            editContainer.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, editTextContainerHeight));
            // With fullHeight 1800, a 1100 px container gives 700; returning to 1800 gives 0.
            int keyboardHeight = fullHeight - editTextContainerHeight;
            // Back at the full height after the first layout: the keyboard has been closed.
            if (sizeInitialized && getVisibility() == VISIBLE && keyboardHeight == 0) {
                if (listener != null) {
                    listener.onAlphaChanged(snapAlpha);
                }
            }


            if (!sizeInitialized) {
                sizeInitialized = true;
            }
        }
    }

    public void setListener(TextEditListener listener) {
        this.listener = listener;
    }

    public void setSelectText(TextView selectText) {
        selectedView = selectText;
        // The text is loaded before the alpha, and setProgress then updates the field background
        // through the seek bar listener when the value changes.
        editText.setText(selectedView.getText());
        snapAlpha = getSelectSnapAlpha();
        snapSeekBar.setProgress(snapAlpha);
    }

    class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {

        private Context context;

        OnEmojiClickListener clickListener;


        public class EmojiViewHolder extends RecyclerView.ViewHolder {
            public TextView emojiView;

            public EmojiViewHolder(View itemView) {
                super(itemView);
                emojiView = (TextView) itemView.findViewById(R.id.txt_user_name);
                // Emoji size is fixed at 20 dp, whatever the item layout declares.
                emojiView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            }
        }

        public EmojiAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void onBindViewHolder(EmojiViewHolder viewHolder, int position) {
            viewHolder.emojiView.setText(decodeUnicodeEscapes(emojis[position]));
            if (clickListener != null) {
                // A handler is attached only if clickListener was set before binding; initViews
                // sets it before attaching the adapter.
                viewHolder.itemView.setOnClickListener(v -> onEmojiClicked(position, v));

            }
        }

        private void onEmojiClicked(int position, View v) {
            clickListener.onEmojiSelected(position);
        }

        @Override
        public EmojiViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = View.inflate(context, R.layout.item_user, (ViewGroup) null);
            return new EmojiViewHolder(view);
        }

        public void setOnEmojiClickListener(OnEmojiClickListener listener) {
            this.clickListener = listener;
        }

        @Override
        public int getItemCount() {
            // The count comes straight from the emoji array, so positions map one to one onto its
            // entries.
            return emojis.length;
        }

    }

    public interface TextEditListener {
        void onTextConfirmed(CharSequence text, int alpha);

        void onAlphaChanged(int alpha);

        void remove();
    }

    public interface OnEmojiClickListener {
        void onEmojiSelected(int position);
    }
}
