/*
 * Runs ContractActivity under Robolectric, launched with an optional "where" extra that names the
 * calling activity class. The caller decides the agree button's label and the exit animation.
 * Robolectric shadows expose the finishing state, the result code, the pending transition and the
 * started intents. The contract link test follows the intent into LegalStatementActivity and
 * checks the page its WebView loads.
 */
package com.huawei.cv80.printer_huawei.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.huawei.cv80.printer_huawei.R;
import com.huawei.cv80.printer_huawei.ui.home.HomeActivity;
import com.huawei.cv80.printer_huawei.ui.home.LegalStatementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ContractActivityTest {
    /**
     * A null caller leaves out the "where" extra, the case the tests treat as a start from the
     * launcher. setup() drives the activity through create, start and resume, so its views exist
     * afterwards.
     */
    private ContractActivity open(Class<?> caller) {
        Intent intent = new Intent();
        if (caller != null) {
            intent.putExtra("where", caller.getName());
        }
        return Robolectric.buildActivity(ContractActivity.class, intent).setup().get();
    }

    private String agreeLabel(Activity activity) {
        return ((TextView) activity.findViewById(R.id.app_contract_agree)).getText().toString();
    }

    /**
     * Every agree click must finish the activity with RESULT_OK. The shadow is returned so the
     * caller can check which exit animation was queued.
     */
    private ShadowActivity agree(Activity activity) {
        activity.findViewById(R.id.app_contract_agree).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity);
    }

    @Test
    public void agreeFromHomeSlidesOutLeft() {
        ContractActivity activity = open(HomeActivity.class);
        assertEquals("Agree", agreeLabel(activity));
        // Coming from HomeActivity, the exit animation is contract_out_left. With no caller it is
        // contract_stay instead.
        assertEquals(R.anim.contract_out_left, agree(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void agreeFromTheLauncherStays() {
        ContractActivity activity = open(null);
        assertEquals("Agree", agreeLabel(activity));
        assertEquals(R.anim.contract_stay, agree(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void fromAboutTheLabelIsOkAndCancelCloses() {
        ContractActivity activity = open(AboutActivity.class);
        // Coming from AboutActivity, the button reads "OK" instead of "Agree". These label checks
        // compare against the default English strings.
        assertEquals("OK", agreeLabel(activity));
        activity.findViewById(R.id.app_contract_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backIsIgnored() {
        ContractActivity activity = open(null);
        // Both the down and the up back events are sent, and the activity stays open, so back is
        // consumed.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void contractLinkOpensTheUserContractPage() {
        ContractActivity activity = open(null);
        TextView content = activity.findViewById(R.id.app_contract_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The content text must hold exactly one clickable span. Calling onClick directly acts as
        // a tap on the link.
        assertEquals(1, links.length);
        links[0].onClick(content);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LegalStatementActivity.class.getName(), started.getComponent().getClassName());
        // The page address and its title travel to LegalStatementActivity as the "url" and "title"
        // extras.
        assertEquals("file:///android_asset/UserContract.htm", started.getStringExtra("url"));
        assertEquals("User Contract", started.getStringExtra("title"));

        LegalStatementActivity page = Robolectric.buildActivity(LegalStatementActivity.class, started).setup().get();
        assertEquals("User Contract", page.getTitle().toString());
        // The WebView is the first child of the content frame. Its last loaded URL shows that the
        // page opened the address from the extra.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/UserContract.htm", shadowOf(webView).getLastLoadedUrl());
    }
}
