/*
 * Shows and hides one app-wide loading dialog that the user cannot cancel, whose content is a
 * horizontal row of a small spinner, a text message and an embedded image. The dialog and the last
 * context passed in are kept in static fields shared by every call. showLoading first hides any
 * visible dialog, then on the activity's UI thread reuses the stored dialog or builds a new one
 * through createDialog and createLayout before showing it. hideLoading hides it again on the UI
 * thread of the stored context, so callers must pass an Activity to showLoading before hideLoading
 * can act.
 */
package ir.evvavo.PIQOlibrary.CustomUiObject;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import ir.evvavo.PIQOlibrary.util.Utils;
import ir.evvavo.PIQOlibrary.Identitylibrary.MessageStrings;

public class LoadingDialog {

    /**
     * Single shared dialog; hideLoading only hides it, so the same object is shown again by the
     * next showLoading unless the context has changed.
     */
    private static Dialog dialog;
    /**
     * Last context given to createDialog or showLoading; hideLoading casts it to Activity to reach
     * a UI thread, and showLoading compares the dialog's base context against it to decide whether
     * to rebuild.
     */
    private static Context mContext;

    /**
     * Builds a fresh dialog on each call without storing it in the static field, though it does
     * overwrite mContext. With no title and both cancel flags off, neither a back press nor a
     * touch outside closes it; it goes away through hideLoading.
     */
    public static Dialog createDialog(Context context) {

        Dialog dialog = new Dialog(context);
        mContext = context;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createLayout(context));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }


    /**
     * The context must be an Activity, otherwise the cast throws ClassCastException before
     * anything is shown.
     */
    public static void showLoading(Context context) {
        // Runs before mContext is replaced, so a dialog still showing on the previous activity is
        // hidden through that activity's UI thread.
        hideLoading();
        mContext = context;
        Activity activity = (Activity) context;
        // Building and showing are posted to the UI thread, so a caller on a background thread
        // returns before the dialog appears; on the UI thread the runnable runs at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is built on the first call and again whenever the context changes, so
                // it never stays tied to an earlier activity's window.
                if (dialog == null || ((ContextWrapper) dialog.getContext()).getBaseContext() != mContext) {
                    dialog = createDialog(mContext);
                }
                dialog.show();
            }
        });

    }

    public static void hideLoading() {
        // The visibility check runs on the caller's thread and only the hide itself is posted;
        // nothing happens if no dialog was ever built or it is already hidden.
        if (dialog != null && dialog.isShowing()) {
            Activity activity = (Activity) mContext;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.hide();
                }
            });
        }
    }

    /**
     * Builds the dialog content in code rather than from a layout resource: a horizontal
     * LinearLayout with 25dp padding on every side, holding three children added in the order
     * spinner, text, image.
     */
    private static View createLayout(Context ct) {
        LinearLayout holder = new LinearLayout(ct);
        holder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        holder.setOrientation(LinearLayout.HORIZONTAL);
        holder.setBackgroundColor(Color.parseColor("#1A6093"));
        int p = Utils.dpToPx(25, ct);
        holder.setPadding(p, p, p, p);
        // The small indeterminate spinner stretches to the row height, and its drawable gets a
        // MULTIPLY color filter that multiplies its colors by the given one.
        ProgressBar progressBar = new ProgressBar(ct, null, android.R.attr.progressBarStyleSmall);
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#CFD8DC"), PorterDuff.Mode.MULTIPLY);


        PersianTextView textView = new PersianTextView(ct);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // A 10dp left margin separates the text from the spinner; full height plus centered
        // gravity keeps the message vertically aligned with it.
        params.setMargins(Utils.dpToPx(10, ct), 0, 0, 0);
        textView.setLayoutParams(params);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setText(MessageStrings.message05);
        ImageView imageView = new ImageView(ct);
        // Fixed square icon of 30dp converted to pixels for the current screen density, with the
        // same 10dp left gap as the text.
        int iconSize = Utils.dpToPx(30, ct);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        layoutParams.setMargins(Utils.dpToPx(10, ct), 0, 0, 0);
        imageView.setLayoutParams(layoutParams);
        String encodedImage = "iVBORw0KGgoAAAANSUhEUgAAAFsAAABeCAMAAAB7JZgYAAAC9FBMVEUAAAD7Twf2gyAAr/A/rkpArUmAKpH/wg7tHCRBrUg8qUo2dot3LIZBrkkAr/B/KpD/wg7xoRHuHCRArUgAp+OBKpJBsEr2giB+K455NIPxHCSBKpL/xQ74gyBAsEpAsElAr0lAr0lAr0qAJ5DxgCJAr0YAp+j7lBD/xQ5BsUoAsPNBsUr/xQ8Ar/GBK5JBsUqBKpJBsUrwHCRAsEoAsfP/xA5AsEqBK5PvHCRBsEn/xA1BsEoAr/FBr0nvGyT2gx/vGyXtGyQArvAArO//wQoAsOjxHST5hCAAsfP4gyDxHCQAsfP/xQ74hCCBKpJBsUqBKpIAsfP/xQ73gyDwHCRCskv/xw7wGySBK5L4hSBAr0n/xA4AsPL3gyDvGyOBKpH3gyGAKpEArvD/wg0Aru//ww+BKpEAru/3gh//wg6AKpD/wg3tHSOBK5D/ww32gSD/wA9ArkrzgR4ApejsGiD5hCDxHCXxHCX/xQ7/xg4AsPFBsUoAr/D/xQ74hCAAsPPwHCT/xA6AK5H4hCCBKpLyHCQAsPL/xQ73gyD3gh//xQ4AsPFAr0rwHCT3gyCAK5AAsfL/xA6BKpHuHSOAKpH/wwwAru/0gSDuHST5oRTqHR3/xhL4hCDxHCRBsUrxHCTxHCT/xQ75hCEAsfPwHCWAKpGBKpL3gyD/xA5BsUnuHCP5hCAAsfLwHST0gyB/KpHxHSX4hCCBK5L/ww5BrkgAsfI/r0n/ww5/KZH4gyA/r0lAr0n2gh7pGSU/sEnvGCDqICDpISF9JY/3hCD/xQ/wHCRBsEoAr++AK5LsHSSBK5EAsPPwHCXuHiQArvLvGybygCLsHCb0ICBArkkAru/1giB/KpD/wg7tHCRDtUyELJb1HSX6hSD/yg8AtPdCtEtBsEqBK5L+hiEAsPMAtfn/yQ6CK5T/iCH3HSXuHCQAsvX3gyD/xA4Ar/FCs0v/xw70HSXyHCX8hSHwHCRBskr/xg5Fu04Auf1Dt0z9HiaJLpz/0RAxMJMpAAAA03RSTlMAA8+ydbKGZGSGEQMR5uXlrwSvIhD37K4eB/nw7+O4jFI6MRYPCwoI+/r59fXq6ebf2M3CqKCck4p+dXFgYFtWQTcmGRcG8fHw6eHd29nV0cnBvrWzsq6opJeVjIptbGlgWFNKRUQ/Ozg2My4sKSYfHRoZEgn48+zn4tXNy8fBube2srGsmpaTjoOBf3l3dXJwWVBPRD0wLSMTEQ3759/Z1NTTzsLBvbynpKGhnpZ/fnx7d21raVdSSkpJREIpKB8YDw3Q0L2sn5qGX1dTTUwvJhsY5rPDCAAABkVJREFUaN7tmVW001AURA8uxd3d3d3d3d3d3d3d3d29KQWKlFKkUBx+4N60TF65aZKWT+YP3lp75U3OnDNZj3QpVYrCyfPVLUrUul7exoVmdoxJQQrkuhkfm83mL8mJIvx8YbW+eFOr7b8hx26U+fFtJnOk32zrfSZXhg2dgydHDpvdzMlgc1mTNC4THNm0r7r5CQeD7dEb68Dd6YNAp0z27pOXDPYf+ouhrQMlH9uY8THIYEOuN/U6BmR0pHjMaCEbepFlfA+j5IRFl8FoARuyDii02BD6UO7HIKuw8VJXzgylPyvnnrwDUo0NfXbVmquP3DN5Zhith82zlLebNjlt4ewwWi+bZ2mSVpZSICs62bC9SoT0frPyCUbrZcN2P1mKnQ9ZMchGljoLs1IQWTHORpYa/52l2DA6EDZkHdjRdzxy46EDY8OYKj4D0wjoANmQNUbMEKOH8QicDdN3K83O/uRfst9kUVieMqdZG/7OvIeobRI/cFyk/coBnKI1gJ/e5T5Mv9UtbwaXhiPKS2rCNVfTE3POoiaSNbeW67MaFw3A8zqLDG/PjamLzerrdLyCkfFLxpy50vpGJfYuubnMH72NmNIN+pppSyk+LYNxERR6nDFfbAqhxYUGWFXWFXveXhPKv6zYiz/2oztvn2ed3JslaA8uGfxIlpL+Uo/xWURrdiERpW+a9OXruy/Zg5cd4rxz586z55WLlBUehidRYYdSI1/4vELPeSge+unDu3fvPkyahqgNQzP6o5pt+EHb6LEdbNyN5D3Jqxgh2K7PI/lZ61D7ofsu19MWROef3/HI+TbPPPbzw7nReMBmr8Nszl44LdgKo8/wie7esO/Tux651xOFeeRl/7a9QpPSbCiL/skS2Mf4GD0xDz4EdsgakWZnxd9Ge/UwdCiZDXq0GemwzJXsKV/kf39LBray/sRsURVkAZu/1NWtcIQU7LBmz0SGA1txao4Mc7NXKGRDzmdh2uN4+mPjRM7fvIQZrcqGHmUax7PECrI/tve095pYHnZosHmW4njLihrbyiuJNyuQKhu2DypikrMUT8weaZWzcpBnRRcbtjs9WWokZhdqy7MymmVFNxv0THm47SRkIytG2ciSOjvNNGTFABv0ynvTidkxi68C2RgbL3V4OiF7wksYbZANeNbeQvZoOB04O1ocITv+f/Z/to4ZrB082+nMI87ORPfTQNm4cCZB5nHFAmLjMgvZuL4BsLEFTWI2WoNBNprQnDFRhOyLxbDBjbDR4Lo2sCcWs+t8H1ESLU0vG80zdfjEki26mB3LYkk0dgFvl6dxMbXY3sacsHkO6d49dfaDV47+Oxbh0utgP/I0/Vk1JNs9v+wHDz46lkcMJbd5P90HWZG/UDqNstl/k/2ymT68X1OCN6v4r90qbNSSy2zkEuSPK3Ey2OiaYHO9/1i/Cy8qw2A72MqssMUUZVc2LxnsVKyVsw+2FGDLemUpV+AEsqRgj3uuqIG8fbesxoz2ZfNWjg82sBndUalZHyJaqCiGT2sTtX/2p77yrLRbZ7eDDDZv5fhgA1u23ZJrNvvfG7zQcnZxIlNNJ8/KkGtyVuLKZLCzpSaRRrwHmdv+oY6cpfVuN7OkahoiauXkFcebFS8T8BoH/iZ3qZ/olcyELIm2Hmfe8VL0chrxj8CvfCnJWRHIbhvTKST5VoFyFqAVti+depKXuaQvky4kplZypTxQw267J5YUN38CkPs0q+QAGeJZWlEsFF9hTQnqNEbOiho9+vRTJGt2LssHMVnO0tkSBCErfmSTqrVMSEQl63x4L6bC9k1HCWqHrKjLLk0nuprIok5FloopHjsH/FCXFJ4ookOdCdf7dyFoTly9bIs2+tX7iKTUdunfsR2bfP4GMEoKkg10rkUUUqnXSrag2JhwPiUQUhkEG8n0EbaJcTaGrx/bKH8LWzAANjahirC9jbOxwdWFq6OfjcujqVO4lvrYuJjawubSZuPS6xLaiSYbDUW30Kq02LxZsWugV8iSJltuhIaFLKmzeZM1KGQJtoONrLAGHrjmrPVkCWxk5QoFJ9Mlb5bARlaCVZTtPEtg86VU4Cb9EyW4kNhml6QfjP3d4bB87Ff/OkHB0tu1nB4+/yyiEmMLTC1WQudw/ALfofQh8pKJpgAAAABJRU5ErkJggg==";
        // The image is stored as a Base64 string and decoded again on every layout build;
        // BitmapFactory returns null if the bytes are not a decodable image, which leaves the
        // ImageView empty instead of throwing.
        byte[] decodedBytes = Base64.decode(encodedImage, Base64.DEFAULT);
        Bitmap decodedImage = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        imageView.setImageBitmap(decodedImage);

        holder.addView(progressBar);
        holder.addView(textView);
        holder.addView(imageView);
        return holder;
    }

}
