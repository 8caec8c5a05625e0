/*
 * Shows the user contract full screen and ends with the user's choice: agreeing returns RESULT_OK
 * to the caller, while declining either just closes this screen or shuts the app down. The "where"
 * extra is read before the buttons are wired because the agree text, the cancel action and the
 * exit animation all depend on which screen opened this one. A tappable link in the contract text
 * opens a legal statement page.
 */
package com.huawei.cv80.printer_huawei.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.huawei.cv80.printer_huawei.R;
import com.huawei.cv80.printer_huawei.util.LinkTextBuilder;
import com.huawei.cv80.printer_huawei.ui.BaseActivity;
import com.huawei.cv80.printer_huawei.ui.home.HomeActivity;
import com.huawei.cv80.printer_huawei.ui.home.LegalStatementActivity;

public class ContractActivity extends BaseActivity {

    private boolean contractOk = false;

    /**
     * Kept non-null (empty by default) so the equals checks in setupButtons are always safe to
     * call.
     */
    private String whereFrom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract);

        // Falls back to false when the preferences file named after this class has no stored
        // value.
        contractOk = getSharedPreferences(getLocalClassName(), Context.MODE_PRIVATE).getBoolean("isContractOK", false);

        readWhereExtra();

        setupButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied on every resume rather than once, so full screen returns when coming back from
        // another screen such as the legal page.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Empty body swallows Back, so the screen can only be left through the agree or cancel
     * buttons.
     */
    @Override
    public void onBackPressed() {
    }

    @SuppressWarnings("deprecation")
    private void setupButtons() {
        ((TextView) findViewById(R.id.app_contract_content)).setText(buildContractText());
        ((TextView) findViewById(R.id.app_contract_content)).setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.app_contract_agree).setOnClickListener(v -> {
            setResult(Activity.RESULT_OK);

            finish();
            if(whereFrom.equals(HomeActivity.class.getName())) {
                // The transition override comes right after finish so it applies to this exit; the
                // enter animation 0 means the screen underneath appears without animation.
                overridePendingTransition(0, R.anim.contract_out_left);
            } else {
                overridePendingTransition(0, R.anim.contract_stay);
            }
        });

        // Opened from the About screen, the contract is only reviewed, so cancel just closes it;
        // from anywhere else, cancel ends every activity in the task and then the process.
        if(whereFrom.equals(AboutActivity.class.getName())) {
            ((TextView) findViewById(R.id.app_contract_agree)).setText(R.string.contract_ok);

            findViewById(R.id.app_contract_cancel).setOnClickListener(v -> {
                finish();
            });
        } else {

            ((TextView) findViewById(R.id.app_contract_agree)).setText(R.string.S01001_04);
            findViewById(R.id.app_contract_cancel).setOnClickListener(v -> {
                finishAffinity();
                System.exit(0);
            });
        }
    }

    private CharSequence buildContractText() {
        return LinkTextBuilder.with(this)
                .text(R.string.content_6)
                // Opens the user contract page when its link is tapped
                .onLinkClick(identifier -> {
                    // Only the identifier "aaa" opens a page; any other tapped link falls to
                    // default and does nothing.
                    switch(identifier)
                    {
                        default:
                            break;
                        case "aaa":
                            Intent legalIntent = new Intent(this, LegalStatementActivity.class);
                            legalIntent.putExtra("url", "file:///android_asset/UserContract.htm");
                            legalIntent.putExtra("title", getString(R.string.A01002_00));
                            startActivity(legalIntent);
                            break;
                    }
                })
                .build(true);
    }

    private void readWhereExtra() {
        // getStringExtra returns null when the caller set no "where" extra.
        whereFrom = getIntent().getStringExtra("where");
        if(whereFrom == null)
            whereFrom = "";
    }
}
