/*
 * Shows one shared loading dialog that cannot be cancelled. Its content is a horizontal row with a
 * tinted spinner, a fixed message and an embedded logo image. show and dismiss share the static
 * loadingDialog. show first hides whatever is on screen, then reuses the cached dialog only when
 * it was built for the same context; otherwise it builds a new one through createDialog and
 * createLayout. dismiss only hides the dialog, so the cached instance stays reusable for the next
 * show on that context.
 */
package ir.evvavo.PIQOlibrary.Identitylibrary;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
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

import ir.evvavo.PIQOlibrary.CustomUiObject.PersianTextView;
import ir.evvavo.PIQOlibrary.util.Utils;

/**
 * Simple loading dialog with a progress bar, a message and a logo image
 */
public class LoadingDialog {
    /**
     * Cached dialog shared by show and dismiss. It is null until the first show, and afterwards is
     * replaced only when show is called with a different context.
     */
    private static Dialog loadingDialog;

    /**
     * Builds a fresh dialog around the view tree from createLayout. Showing it is up to the
     * caller, and show keeps it in loadingDialog for reuse.
     */
    protected static Dialog createDialog(Context context) {
        Dialog dialog = new Dialog(context);
        // Drops the title bar, which has to be requested before setContentView attaches the
        // content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createLayout(context));
        // Both outside touches and the back key are ignored, so the dialog stays until code calls
        // dismiss.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    protected static void show(Context context) {
        // Hides any visible instance first, so the cached dialog is shown afresh and an instance
        // built for another context is not left on screen.
        dismiss();
        // A Dialog wraps the context it was built with, so the base context of its own context is
        // the one passed to createDialog. A different identity triggers a rebuild for the new
        // context.
        if (loadingDialog == null || ((ContextWrapper) loadingDialog.getContext()).getBaseContext() != context)
            loadingDialog = createDialog(context);
        loadingDialog.show();
    }

    protected static void dismiss() {
        // Uses hide rather than dismiss, so the window and views are kept for the next show. With
        // nothing cached or nothing showing, it does nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.hide();
    }

    /**
     * Builds the content in code: a full-size horizontal LinearLayout with a solid background and
     * 25dp padding on all sides. It holds the spinner, the message and the logo in that order,
     * with each later child spaced from the previous one by a 10dp left margin.
     */
    private static View createLayout(Context context) {
        LinearLayout holder = new LinearLayout(context);
        holder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        holder.setOrientation(LinearLayout.HORIZONTAL);
        holder.setBackgroundColor(Color.parseColor("#1A6093"));
        int p25dp = Utils.dpToPx(25f, context);
        holder.setPadding(p25dp, p25dp, p25dp, p25dp);

        // Small indeterminate spinner that fills the row height. Its drawable is multiplied by a
        // light grey so it shows against the dark background.
        ProgressBar pBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        pBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        pBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#CFD8DC"), PorterDuff.Mode.MULTIPLY);

        PersianTextView messageText = new PersianTextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(Utils.dpToPx(10f, context), 0, 0, 0);
        messageText.setLayoutParams(params);
        messageText.setTextColor(Color.WHITE);
        messageText.setGravity(Gravity.CENTER);
        // The message is set once when the layout is built, so every loading dialog shows the same
        // text.
        messageText.setText(MessageStrings.message05);

        ImageView logoImage = new ImageView(context);
        int p30dp = Utils.dpToPx(30f, context);
        // The logo is a fixed 30dp square whatever the bitmap's own size.
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(p30dp, p30dp);
        logoParams.setMargins(Utils.dpToPx(10f, context), 0, 0, 0);
        logoImage.setLayoutParams(logoParams);
        // The image bytes are embedded in the source as Base64 and decoded on every createLayout
        // call, so each rebuilt dialog decodes them again.
        byte[] imageBytes = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAFsAAABeCAMAAAB7JZgYAAAC9FBMVEUAAAD7Twf2gyAAr/A/rkpArUmAKpH/wg7tHCRBrUg8qUo2dot3LIZBrkkAr/B/KpD/wg7xoRHuHCRArUgAp+OBKpJBsEr2giB+K455NIPxHCSBKpL/xQ74gyBAsEpAsElAr0lAr0lAr0qAJ5DxgCJAr0YAp+j7lBD/xQ5BsUoAsPNBsUr/xQ8Ar/GBK5JBsUqBKpJBsUrwHCRAsEoAsfP/xA5AsEqBK5PvHCRBsEn/xA1BsEoAr/FBr0nvGyT2gx/vGyXtGyQArvAArO//wQoAsOjxHST5hCAAsfP4gyDxHCQAsfP/xQ74hCCBKpJBsUqBKpIAsfP/xQ73gyDwHCRCskv/xw7wGySBK5L4hSBAr0n/xA4AsPL3gyDvGyOBKpH3gyGAKpEArvD/wg0Aru//ww+BKpEAru/3gh//wg6AKpD/wg3tHSOBK5D/ww32gSD/wA9ArkrzgR4ApejsGiD5hCDxHCXxHCX/xQ7/xg4AsPFBsUoAr/D/xQ74hCAAsPPwHCT/xA6AK5H4hCCBKpLyHCQAsPL/xQ73gyD3gh//xQ4AsPFAr0rwHCT3gyCAK5AAsfL/xA6BKpHuHSOAKpH/wwwAru/0gSDuHST5oRTqHR3/xhL4hCDxHCRBsUrxHCTxHCT/xQ75hCEAsfPwHCWAKpGBKpL3gyD/xA5BsUnuHCP5hCAAsfLwHST0gyB/KpHxHSX4hCCBK5L/ww5BrkgAsfI/r0n/ww5/KZH4gyA/r0lAr0n2gh7pGSU/sEnvGCDqICDpISF9JY/3hCD/xQ/wHCRBsEoAr++AK5LsHSSBK5EAsPPwHCXuHiQArvLvGybygCLsHCb0ICBArkkAru/1giB/KpD/wg7tHCRDtUyELJb1HSX6hSD/yg8AtPdCtEtBsEqBK5L+hiEAsPMAtfn/yQ6CK5T/iCH3HSXuHCQAsvX3gyD/xA4Ar/FCs0v/xw70HSXyHCX8hSHwHCRBskr/xg5Fu04Auf1Dt0z9HiaJLpz/0RAxMJMpAAAA03RSTlMAA8+ydbKGZGSGEQMR5uXlrwSvIhD37K4eB/nw7+O4jFI6MRYPCwoI+/r59fXq6ebf2M3CqKCck4p+dXFgYFtWQTcmGRcG8fHw6eHd29nV0cnBvrWzsq6opJeVjIptbGlgWFNKRUQ/Ozg2My4sKSYfHRoZEgn48+zn4tXNy8fBube2srGsmpaTjoOBf3l3dXJwWVBPRD0wLSMTEQ3759/Z1NTTzsLBvbynpKGhnpZ/fnx7d21raVdSSkpJREIpKB8YDw3Q0L2sn5qGX1dTTUwvJhsY5rPDCAAABkVJREFUaN7tmVW001AURA8uxd3d3d3d3d3d3d3d3d29KQWKlFKkUBx+4N60TF65aZKWT+YP3lp75U3OnDNZj3QpVYrCyfPVLUrUul7exoVmdoxJQQrkuhkfm83mL8mJIvx8YbW+eFOr7b8hx26U+fFtJnOk32zrfSZXhg2dgydHDpvdzMlgc1mTNC4THNm0r7r5CQeD7dEb68Dd6YNAp0z27pOXDPYf+ouhrQMlH9uY8THIYEOuN/U6BmR0pHjMaCEbepFlfA+j5IRFl8FoARuyDii02BD6UO7HIKuw8VJXzgylPyvnnrwDUo0NfXbVmquP3DN5Zhith82zlLebNjlt4ewwWi+bZ2mSVpZSICs62bC9SoT0frPyCUbrZcN2P1mKnQ9ZMchGljoLs1IQWTHORpYa/52l2DA6EDZkHdjRdzxy46EDY8OYKj4D0wjoANmQNUbMEKOH8QicDdN3K83O/uRfst9kUVieMqdZG/7OvIeobRI/cFyk/coBnKI1gJ/e5T5Mv9UtbwaXhiPKS2rCNVfTE3POoiaSNbeW67MaFw3A8zqLDG/PjamLzerrdLyCkfFLxpy50vpGJfYuubnMH72NmNIN+pppSyk+LYNxERR6nDFfbAqhxYUGWFXWFXveXhPKv6zYiz/2oztvn2ed3JslaA8uGfxIlpL+Uo/xWURrdiERpW+a9OXruy/Zg5cd4rxz586z55WLlBUehidRYYdSI1/4vELPeSge+unDu3fvPkyahqgNQzP6o5pt+EHb6LEdbNyN5D3Jqxgh2K7PI/lZ61D7ofsu19MWROef3/HI+TbPPPbzw7nReMBmr8Nszl44LdgKo8/wie7esO/Tux651xOFeeRl/7a9QpPSbCiL/skS2Mf4GD0xDz4EdsgakWZnxd9Ge/UwdCiZDXq0GemwzJXsKV/kf39LBray/sRsURVkAZu/1NWtcIQU7LBmz0SGA1txao4Mc7NXKGRDzmdh2uN4+mPjRM7fvIQZrcqGHmUax7PECrI/tve095pYHnZosHmW4njLihrbyiuJNyuQKhu2DypikrMUT8weaZWzcpBnRRcbtjs9WWokZhdqy7MymmVFNxv0THm47SRkIytG2ciSOjvNNGTFABv0ynvTidkxi68C2RgbL3V4OiF7wksYbZANeNbeQvZoOB04O1ocITv+f/Z/to4ZrB082+nMI87ORPfTQNm4cCZB5nHFAmLjMgvZuL4BsLEFTWI2WoNBNprQnDFRhOyLxbDBjbDR4Lo2sCcWs+t8H1ESLU0vG80zdfjEki26mB3LYkk0dgFvl6dxMbXY3sacsHkO6d49dfaDV47+Oxbh0utgP/I0/Vk1JNs9v+wHDz46lkcMJbd5P90HWZG/UDqNstl/k/2ymT68X1OCN6v4r90qbNSSy2zkEuSPK3Ey2OiaYHO9/1i/Cy8qw2A72MqssMUUZVc2LxnsVKyVsw+2FGDLemUpV+AEsqRgj3uuqIG8fbesxoz2ZfNWjg82sBndUalZHyJaqCiGT2sTtX/2p77yrLRbZ7eDDDZv5fhgA1u23ZJrNvvfG7zQcnZxIlNNJ8/KkGtyVuLKZLCzpSaRRrwHmdv+oY6cpfVuN7OkahoiauXkFcebFS8T8BoH/iZ3qZ/olcyELIm2Hmfe8VL0chrxj8CvfCnJWRHIbhvTKST5VoFyFqAVti+depKXuaQvky4kplZypTxQw267J5YUN38CkPs0q+QAGeJZWlEsFF9hTQnqNEbOiho9+vRTJGt2LssHMVnO0tkSBCErfmSTqrVMSEQl63x4L6bC9k1HCWqHrKjLLk0nuprIok5FloopHjsH/FCXFJ4ookOdCdf7dyFoTly9bIs2+tX7iKTUdunfsR2bfP4GMEoKkg10rkUUUqnXSrag2JhwPiUQUhkEG8n0EbaJcTaGrx/bKH8LWzAANjahirC9jbOxwdWFq6OfjcujqVO4lvrYuJjawubSZuPS6xLaiSYbDUW30Kq02LxZsWugV8iSJltuhIaFLKmzeZM1KGQJtoONrLAGHrjmrPVkCWxk5QoFJ9Mlb5bARlaCVZTtPEtg86VU4Cb9EyW4kNhml6QfjP3d4bB87Ff/OkHB0tu1nB4+/yyiEmMLTC1WQudw/ALfofQh8pKJpgAAAABJRU5ErkJggg==", Base64.DEFAULT);
        // The whole decoded array is turned into a bitmap and set as the logo.
        logoImage.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));

        holder.addView(pBar);
        holder.addView(messageText);
        holder.addView(logoImage);
        return holder;
    }
}
