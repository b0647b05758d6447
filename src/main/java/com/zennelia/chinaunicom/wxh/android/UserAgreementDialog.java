/*
 * Builds the consent dialog from an inflated layout and routes every choice to one listener as an
 * int code. The two buttons send the activity result codes, and two clickable spans in the message
 * send fixed codes. The listener must be set before the user taps, since each handler calls it
 * without a null check.
 */
package com.zennelia.chinaunicom.wxh.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * First-use consent. Agree reports RESULT_OK, disagree RESULT_CANCELED; the two links in the text
 * report 3333 (service agreement) and 4444 (privacy policy). The listener decides what follows.
 */
public class UserAgreementDialog extends DialogFragment {

    /**
     * These strings are searched for in the message text, so they must appear in it exactly as
     * written here.
     */
    private static final String AGREEMENT = "《服务协议》";
    private static final String PRIVACY = "《隐私政策》";

    private AgreementListener listener;

    public static UserAgreementDialog newInstance() {
        return new UserAgreementDialog();
    }

    public void setListener(AgreementListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_user_agreement, null);
        TextView message = view.findViewById(R.id.agreement_message);
        String text = "欢迎使用本应用。请您仔细阅读" + AGREEMENT + "和" + PRIVACY
                + "，了解我们如何收集和使用您的信息。点击“同意”即表示您已阅读并同意上述条款。";
        SpannableString spannable = new SpannableString(text);
        addLink(spannable, text, AGREEMENT, 3333);
        addLink(spannable, text, PRIVACY, 4444);
        message.setText(spannable);
        // LinkMovementMethod is what lets the ClickableSpans receive taps; without it the spans
        // are set but do not respond.
        message.setMovementMethod(LinkMovementMethod.getInstance());

        Button agree = view.findViewById(R.id.agreement_agree);
        Button disagree = view.findViewById(R.id.agreement_disagree);
        agree.setOnClickListener(v -> listener.onChoice(Activity.RESULT_OK));
        disagree.setOnClickListener(v -> listener.onChoice(Activity.RESULT_CANCELED));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }

    private void addLink(SpannableString spannable, String text, String link, final int resultCode) {
        int start = text.indexOf(link);
        // indexOf finds only the first occurrence; if link were absent, start would be -1 and
        // setSpan would throw.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onChoice(resultCode);
            }
        }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * One method handles both buttons and both links, so an implementer tells them apart by the
     * code alone.
     */
    public interface AgreementListener {
        void onChoice(int resultCode);
    }
}
