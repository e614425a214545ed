/*
 * A themed two-button dialog whose title, button labels, fonts and click handlers are all supplied
 * by the caller. onCreate inflates the layout and looks up every view. The three setters therefore
 * work only after the dialog has been created, for example after show(); before that their view
 * fields are still null. What each button does is decided entirely by the listeners passed in.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvolix.photomaker.R;

public class ExitDialog extends Dialog {
    private TextView okText, cancelText, titleText;
    private FrameLayout okButton, cancelButton;
    private ImageView image;

    public ExitDialog(Context context) {
        super(context, R.style.dialog);
    }

    /**
     * The label comes from a string resource id. The listener goes on the whole cancel frame, not
     * just on its text.
     */
    public void setCancelButton(int contentId, Typeface face, View.OnClickListener clickListener) {
        cancelText.setText(contentId);
        cancelText.setTypeface(face);
        cancelButton.setOnClickListener(clickListener);
    }

    public void setOkButton(int contentId, Typeface face, View.OnClickListener clickListener) {
        okText.setText(contentId);
        okText.setTypeface(face);
        okButton.setOnClickListener(clickListener);
    }

    public void setTitleText(int textId, Typeface face) {
        titleText.setText(textId);
        titleText.setTypeface(face);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);

        titleText = (TextView) findViewById(R.id.txt_exit_title);
        cancelText = (TextView) findViewById(R.id.txt_exit_cancel);
        okText = (TextView) findViewById(R.id.txt_exit_ok);
        okButton = (FrameLayout) findViewById(R.id.btn_exit_ok);
        cancelButton = (FrameLayout) findViewById(R.id.btn_exit_cancel);
        image = (ImageView) findViewById(R.id.img);
        // Ripple backgrounds are applied only from Lollipop (API 21) up, where ripple drawables
        // exist. Older devices keep whatever background the frames already had.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cancelButton.setBackgroundResource(R.drawable.ripple_bg);
            okButton.setBackgroundResource(R.drawable.ripple_bg);
        }
    }
}
